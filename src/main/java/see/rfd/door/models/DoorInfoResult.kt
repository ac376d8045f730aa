/*
 * Pairs an integer code with an untyped message that callers must cast.
 */
package see.rfd.door.models

data class DoorInfoResult(
    val code: Int,
    val message: Any
)
