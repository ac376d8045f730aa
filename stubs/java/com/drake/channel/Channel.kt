// Stand-in for drake Channel's event bus: sendEvent hands an event
// with an optional tag to every open subscription of _channel; receiveEvent and receiveEventLive
// deliver the events of one type (and of the given tags; none given means any tag) on the main thread
// until the owner is destroyed, receiveEventLive only while the owner is at least STARTED.
package com.drake.channel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/** One sent event and its tag. */
class ChannelEvent<T>(val event: T, val tag: String?)

/** The bus: each subscription gets every event sent after it was opened, until it is cancelled. */
class EventChannel internal constructor() {
    private val subscriptions = CopyOnWriteArraySet<Channel<ChannelEvent<Any>>>()

    fun openSubscription(): ReceiveChannel<ChannelEvent<Any>> =
        Channel<ChannelEvent<Any>>(Channel.UNLIMITED).also { subscription ->
            subscriptions += subscription
            subscription.invokeOnClose { subscriptions -= subscription }
        }

    internal fun send(event: ChannelEvent<Any>) = subscriptions.forEach { it.trySend(event) }
}

val _channel = EventChannel()

fun sendEvent(event: Any, tag: String? = null) = _channel.send(ChannelEvent(event, tag))

inline fun <reified T : Any> LifecycleOwner.receiveEvent(
    vararg tags: String?,
    noinline block: suspend CoroutineScope.(T) -> Unit
): Job = receiveEventOf(T::class.javaObjectType, tags, block = block)

inline fun <reified T : Any> LifecycleOwner.receiveEventLive(
    vararg tags: String?,
    noinline block: suspend CoroutineScope.(T) -> Unit
): Job {
    val scope = ChannelScope(this)
    val live = MutableLiveData<T>()
    live.observe(this, Observer { scope.launch { block(it) } })
    return receiveEventOf(T::class.javaObjectType, tags, scope) { live.value = it }
}

@PublishedApi
internal fun <T : Any> LifecycleOwner.receiveEventOf(
    type: Class<T>,
    tags: Array<out String?>,
    scope: CoroutineScope = ChannelScope(this),
    block: suspend CoroutineScope.(T) -> Unit
): Job = _channel.openSubscription().let { subscription ->
    scope.launch {
        subscription.consumeEach {
            if (type.isInstance(it.event) && (tags.isEmpty() || it.tag in tags)) block(type.cast(it.event))
        }
    }.apply { invokeOnCompletion { subscription.cancel() } }
}
