/*
 * Suspends while reading every event from the channel bus and passes on each KeyEvent whose tag is
 * listed, or any tag when tags is empty. Each one is handed to block on scope, relayed through a
 * one-shot LiveData tied to this owner's lifecycle.
 */
package see.rfid.antifake.ui.main

import android.view.KeyEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.drake.channel.ChannelScope
import com.drake.channel._channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.launch

suspend fun LifecycleOwner.collectKeyEvents(
    tags: Array<String>,
    scope: ChannelScope,
    block: suspend CoroutineScope.(KeyEvent) -> Unit
) {
    _channel.openSubscription().consume { // the subscription is cancelled when the loop ends
        for (bus in this) {
            if (bus.event is KeyEvent) {    //事件类型过滤
                if (tags.isEmpty() || tags.contains(bus.tag)) {  //标签过滤
                    // A new LiveData for each event holds delivery until the owner is at least
                    // started. setValue needs the main thread, so this loop must run there.
                    MutableLiveData<Any?>().apply {
                        observe(this@collectKeyEvents, Observer<Any?> { event ->
                            removeObservers(this@collectKeyEvents) // one event each
                            // block runs in scope, not in this loop, so a slow handler does not
                            // hold up the next event.
                            scope.launch { block(event as KeyEvent) }
                        })
                    }.setValue(bus.event)
                }
            }
        }
    }
}
