// Stand-in for drake Net's lifecycle scopes: scopeNetLife and scopeDialog run a block on the main
// thread, cancel it when the owner's lifecycle is destroyed, hand its exceptions (other than
// cancellations) to catch, and run finally at the end in every case.
package com.drake.net.utils

import android.app.Dialog
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * The scope a block runs in. catch and finally may be chained right after the scope is made: the
 * block starts on the main thread's next turn, and they are read when it ends.
 */
class NetScope internal constructor(private val lifecycle: Lifecycle) : CoroutineScope {
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    @Volatile private var onError: (NetScope.(Throwable) -> Unit)? = null
    @Volatile private var onFinally: (NetScope.(Throwable?) -> Unit)? = null

    fun catch(block: NetScope.(Throwable) -> Unit): NetScope = apply { onError = block }

    fun finally(block: NetScope.(Throwable?) -> Unit): NetScope = apply { onFinally = block }

    internal fun start(onStart: () -> Unit = {}, onEnd: () -> Unit = {}, block: suspend CoroutineScope.() -> Unit) =
        apply {
            launch {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) cancel()
                }
                var failure: Throwable? = null
                try {
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) cancel()
                    ensureActive()
                    lifecycle.addObserver(observer)
                    onStart()
                    block()
                } catch (e: Throwable) {
                    failure = e
                    if (e !is CancellationException) {
                        onError?.invoke(this@NetScope, e) ?: Log.e("Net", "Uncaught in scope", e)
                    }
                } finally {
                    lifecycle.removeObserver(observer)
                    onEnd()
                    onFinally?.invoke(this@NetScope, failure)
                }
            }
        }
}

/** Runs block on the main thread, bound to this owner's lifecycle (a fragment's own, not its view's). */
fun LifecycleOwner.scopeNetLife(block: suspend CoroutineScope.() -> Unit): NetScope =
    NetScope(lifecycle).start(block = block)

/** Like scopeNetLife, with a plain loading dialog (spinner and "加载中...") shown while block runs. */
fun Fragment.scopeDialog(block: suspend CoroutineScope.() -> Unit): NetScope {
    val dialog = Dialog(requireActivity()).apply {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(TextView(context).apply { text = "加载中..."; setPadding(32, 0, 0, 0) })
        })
    }
    return NetScope(lifecycle).start({ dialog.show() }, { dialog.dismiss() }, block)
}
