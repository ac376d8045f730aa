/*
 * Tag reading with EPC, rssi text and PC fixed, but TID reassignable afterwards.
 */
package see.rfd.door.models

data class Chip(
    val EPC: String,
    var TID: String,
    val rssi: String,
    val PC: Int
)
