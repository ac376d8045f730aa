package see.rfd.door.models

/**
 * label defaults to empty and is the only field changeable later.
 */
data class KeyValueInfo(
    /**
     * 查询key
     */
    val key:String,
    /**
     * 查询结果值
     */
    val value:String,
    /**
     * 查询状态
     */
    val queryState: QueryState,
    /**
     * 查询结果名称
     */
    var label:String = ""
)
