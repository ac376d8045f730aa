@file:JvmName("DoorAppKt")

package see.rfid.antifake.core

import android.content.Context
import android.content.pm.PackageManager

/**
 * The version name must parse as a float, e.g. "1.5" gives 1.5f. A name like "1.2.3" throws
 * NumberFormatException.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun packageVersion(context: Context) =
    context.packageManager.getPackageInfo(
        context.packageName,
        0
    ).versionName.toFloat()

fun packageVersionName(context: Context) =
    context.packageManager.getPackageInfo(
        context.packageName,
        0
    ).versionName
