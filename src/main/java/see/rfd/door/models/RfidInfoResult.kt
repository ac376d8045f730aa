/*
 * Immutable response shape with integer Code, Message text and string Data.
 */
package see.rfd.door.models

data class RfidInfoResult(
    val Code:Int,
    val Message:String,
    val Data:String
)
