package see.rfid.antifake.ui.main

import com.drake.channel._channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consume
import see.rfd.door.models.RFIDDeivce

/**
 * 快捷的接收Event, 未处理协程异常, 为避免该区域的异常捕获请自行处理
 *
 * @param tags 接受消息的标签, 默认没有任何标签
 * @param block Event消息体
 */
suspend inline fun CoroutineScope.receiveRfidEvents(
    vararg tags: String,
    crossinline block: suspend CoroutineScope.(Any) -> Unit
) = _channel.openSubscription().consume { // the subscription is cancelled when the loop ends
    for (bus in this) {
        // Events of any other type are skipped. An empty tags list accepts every tag. The loop
        // suspends until the subscription closes.
        if (bus.event is RFIDDeivce) {
            if (tags.isEmpty() || tags.contains(bus.tag)) {
                block(bus.event)
            }
        }
    }
}
