// Stand-in for BRV's throttled click (com.drake.brv.listener): a click listener that drops clicks coming
// less than `interval` ms after the last one it let through (the first click always passes).
package com.drake.brv.listener

import android.os.SystemClock
import android.view.View

fun View.throttleClick(interval: Long = 500, block: View.() -> Unit) {
    var passed = false
    var last = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (!passed || now - last >= interval) {
            passed = true
            last = now
            view.block()
        }
    }
}
