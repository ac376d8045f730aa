// Stand-in for the reader vendor's uhf.api.EPCAndTID: the mask of the set (82) and get (83) TID upload commands;
// its state is static. Kotlin, because callers assign an unsigned literal (EPCAndTID.com_type = 83u).
package uhf.api

class EPCAndTID {
    companion object {
        var com_type: UByte = 0u
        @JvmField var state = 0
    }
}
