package see.rfid.antifake.ui.main

import android.view.KeyEvent
import kotlinx.coroutines.CoroutineScope

// Key events from the reader need no handling here.
suspend fun CoroutineScope.handleReaderKeyEvent(event: KeyEvent) {
}
