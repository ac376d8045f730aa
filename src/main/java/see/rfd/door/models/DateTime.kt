package see.rfd.door.models

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Now plus one hour, as "yyyy-MM-dd HH:mm:ss" in the default time zone.
 */
fun getCurrentDateTimeAdd1HourString(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        .format(Date(System.currentTimeMillis() + 60 * 60 * 1000))
