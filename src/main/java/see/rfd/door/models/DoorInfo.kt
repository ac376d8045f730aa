/*
 * Five required string fields with Chinese identifiers, compared by value.
 */
package see.rfd.door.models

data class DoorInfo(
    val 客户名称:String,
    val 批次号:String,
    val 序列号:String,
    val 生产工厂:String,
    val 生产日期:String
)
