package see.rfd.door.models

/**
 * Only ScannerType has a default; the other four must always be given.
 */
data class EquipmentInfo(
    val ScannerName : String ,//打印机名称
    val ScannerNumber :String ,//打印机ID
    val MacAddress : String ,//物理地址
    val FactoryUse :Boolean , //是否正常使用
    val ScannerType :Int = 2 //数据来源（默认为2）
)
