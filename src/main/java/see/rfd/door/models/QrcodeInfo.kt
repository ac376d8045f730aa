/*
 * Mutable string record; ActiveDate's default is recomputed for each construction that omits it.
 */
package see.rfd.door.models

data class QrcodeInfo(
    var Batch:String = "",
    var UID:String = "",
    var ActiveDate:String = getCurrentDateTimeAdd1HourString(),
    var Sig:String = ""
)
