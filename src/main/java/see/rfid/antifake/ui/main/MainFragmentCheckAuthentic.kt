/*
 * Shows a loading state with an authenticity-check message, plays sound 3 and stops reading.
 */
package see.rfid.antifake.ui.main

import see.rfid.antifake.MainActivity

fun MainFragment.checkAuthentic() {
    binding.state.showLoading("检查真伪中...");
    MainActivity.instance.playSound(3)
    stopRead()
}
