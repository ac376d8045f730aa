/*
 * Adapts an Observer to coroutines: each value passed to onChanged launches block in the given
 * scope, so handlers may overlap.
 */
package see.rfid.antifake.ui.main

import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReceiveEventLiveObserver<T>(
    private val coroutineScope: CoroutineScope,
    private val block: suspend CoroutineScope.(T) -> Unit
) : Observer<T> {

    override fun onChanged(value: T) {
        coroutineScope.launch { block(value) }
    }

}
