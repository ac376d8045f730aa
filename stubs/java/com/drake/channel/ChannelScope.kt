// Stand-in for drake Channel's ChannelScope: a main-thread coroutine scope that is cancelled when the
// owner's lifecycle is destroyed. Make it on the main thread.
package com.drake.channel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class ChannelScope(owner: LifecycleOwner) : CoroutineScope {
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    init {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) cancel()
        else owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) cancel()
        })
    }
}
