package see.rfid.antifake.ui.main

/**
 * A product row of item_product. code 0 marks a read in progress, 200 an unaltered tag, any other
 * code an abnormal one. image is a local uri or file path; empty means no image.
 */
data class Product(
    val code: Int = 0,
    val productName: String = "",
    val pid: String = "",
    val introduction: String = "",
    val description: String = "",
    val image: String = ""
)
