/*
 * Wraps raw reader commands as Reader extensions that read and set output power, read and set the
 * flag for sending TID with collected tags, and read user data from one tag. Each function fills a
 * parameter object, passes it to UHF_CMD with a numeric command code, and treats a false return as
 * failure. Failure gives -1, or an empty string for the data read.
 */
package see.rfid.antifake.ui.device

import com.example.z_android_sdk.Reader
import uhf.api.EPCAndTID
import uhf.api.Power
import uhf.api.ShareData
import uhf.api.Tags_data

//获取读写器功率
internal fun Reader.getPower(): Int {
    val power = Power()
    // 12: GET_POWER
    power.com_type = 12u
    power.loop = 0
    power.read = 0
    power.write = 0
    // The returned value is whatever power.read holds after the call, so the zero set above only
    // remains if the command leaves it unchanged.
    val b = UHF_CMD(12.toByte(), power)

    return if (b) {
        power.read
    } else {
        -1
    }
}

//设置读写器功率
internal fun Reader.setPower(read: Int): Int {
    // 0: SET_POWER
    val power = Power().apply {
        // Read and write power are always set to the same value.
        com_type = 0u
        loop = 0
        this.read = read
        write = read
    }
    if (UHF_CMD(0.toByte(), power)) {
        // On success this returns the requested value, not a value read back from the reader.
        return read
    }
    return -1
}

/**
 * 获取标签是否需要上传tid
 * @return -1 获取失败 ,0 → 待采集标签不需要上传tid, 1 → 待采集标签需要上传tid
 */
internal fun Reader.handleGetTID(): Int {
    val tid = EPCAndTID()
    // 83: 获取EPCAndTID
    EPCAndTID.com_type = 83u
    // The command type and state are set on EPCAndTID itself, not on the tid instance, and the
    // result is read back from there.
    EPCAndTID.state = 0
    return if (UHF_CMD(83.toByte(), tid)) {
        EPCAndTID.state
    } else {
        -1
    }
}

/**
 * 设置标签是否需要上传tid
 * @param need 0 → 设置待采集标签不需要上传tid，1 → 设置待采集标签需要上传tid
 * @return -1 设置失败,0 → 待采集标签不需要上传tid, 1 → 待采集标签需要上传tid
 */
internal fun Reader.handleSetTID(need: Boolean): Int {
    val tid = EPCAndTID()
    // 82: 设置EPCAndTID
    EPCAndTID.com_type = 82u
    // True maps to 1 and false to 0, matching the return values.
    EPCAndTID.state = if (need) 1 else 0
    return if (UHF_CMD(82.toByte(), tid)) {
        EPCAndTID.state
    } else {
        -1
    }
}

internal fun Reader.readUser(tid: String, password: String): String{
    val tags_data = Tags_data().apply {
        this.password = password
        mem_bank = 3
        start_addr = 0
        data_len = 2
    }
    val arr = mutableListOf<String>()
    // Splits the tid into two-character pairs; the list is only used for its count, so "E2003412"
    // gives 4 pairs and a 4-byte filter, and an odd-length tid throws at tid[i+1].
    for (i in 0 until tid.length step 2) {
        arr.add(tid[i] + "${tid[i+1]}")
    }
    val arrChar = ByteArray(arr.size)
    // The filter is attached only if the conversion succeeds; otherwise the read runs with no
    // filter.
    if (ShareData.StringToChar(tid, arrChar, arr.size)) {
        tags_data.filterData_len = arr.size
        tags_data.filterData = arrChar
        tags_data.FMB = 1
    }
    // 25: READ_TAGS_DATA
    val b = UHF_CMD(25.toByte(), tags_data)
    return if(b) {
        if (tags_data.data != null) {
            val s = ShareData.CharToString(tags_data.data, tags_data.data.size)
            // Spaces that CharToString puts into the result are removed.
            s.replace(" ", "")
        } else {
            ""
        }
    }else {
        ""
    }
}
