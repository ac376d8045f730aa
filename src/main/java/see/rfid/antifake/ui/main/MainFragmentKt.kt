package see.rfid.antifake.ui.main

import see.rfd.door.models.Chip

/**
 * Needs both the prefix and fewer than 40 characters.
 */
fun Chip.isPaperChip(): Boolean {
    return this.EPC.length < 40 && this.EPC.startsWith("2424")
}

fun Chip.isMetalChipLength(): Boolean {
    return this.EPC.length == 24
}

/**
 * Anything without the "2424" prefix, including "2323" chips.
 */
fun Chip.isMetalChip(): Boolean {
    return !this.EPC.startsWith("2424")
}

fun Chip.isMetalChip2(): Boolean {
    return this.EPC.startsWith("2323")
}
