// Stand-in for the reader vendor's uhf.api.Power: the mask of the get (12) and set (0) power commands.
// Kotlin, because callers assign an unsigned literal to com_type (power.com_type = 12u).
package uhf.api

class Power {
    var com_type: UByte = 0u
    @JvmField var loop = 0
    @JvmField var read = 0
    @JvmField var write = 0
}
