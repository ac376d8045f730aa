package see.rfd.door.models

/**
 * type is the numeric code for each kind, from 0 to 2.
 */
enum class ChipType(val type:Int) {
    Metal(0), //金属芯片
    Paper(1), //扣卡
    Forklift(2)//叉车
}
