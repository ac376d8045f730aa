// Stand-in for drake Net's configuration: the base address (NetConfig.host), initNet with its
// settings block, and the log switch. It configures the Kalle stand-in that does the requests.
package com.drake.net

import com.yanzhenjie.kalle.KalleConfig
import com.yanzhenjie.kalle.simple.Converter

object NetConfig {
    /** Base address that Post and the app's own requests put in front of their paths. */
    var host: String = ""

    /** Logs one line per request (method, address, status). */
    fun setLogEnabled(enabled: Boolean) = KalleConfig.setLogEnabled(enabled)
}

/** Receiver of initNet's block. */
class NetSetup internal constructor() {
    /** Every response goes through this converter. */
    fun converter(converter: Converter) = KalleConfig.setConverter(converter)

    /** Records each response text in the log (Response.setLog). */
    fun setLogRecord(record: Boolean) = KalleConfig.setLogRecord(record)
}

/** Sets the base address; the block's settings start from "no log recording" on each call. */
fun initNet(host: String, config: NetSetup.() -> Unit) {
    NetConfig.host = host
    KalleConfig.setLogRecord(false)
    NetSetup().config()
}
