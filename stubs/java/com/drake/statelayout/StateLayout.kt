// Stand-in for drake StateLayout (com.drake.statelayout): a FrameLayout whose XML child is the content and
// which shows one of the layouts named by app:loading_layout, app:empty_layout, app:error_layout instead.
package com.drake.statelayout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Layouts and their views, indexed LOADING, EMPTY, ERROR. */
    private val layouts: IntArray
    private val stateViews = arrayOfNulls<View>(3)
    private var content: View? = null
    private var loadingBlock: (View.(tag: Any?) -> Unit)? = null

    init {
        val ids = arrayOf("loading_layout", "empty_layout", "error_layout")
            .map { resources.getIdentifier(it, "attr", context.packageName) }
        val sorted = ids.sorted().toIntArray() // obtainStyledAttributes wants ascending ids
        val a = context.obtainStyledAttributes(attrs, sorted)
        layouts = IntArray(3) { a.getResourceId(sorted.indexOf(ids[it]), 0) }
        a.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = getChildAt(0)
    }

    /** Runs each time the loading view shows, with that view as receiver and the tag given to showLoading. */
    fun onLoading(block: View.(tag: Any?) -> Unit) {
        loadingBlock = block
    }

    fun showLoading(tag: Any? = null) = show(LOADING) { loadingBlock?.invoke(it, tag) }

    fun showEmpty() = show(EMPTY)

    fun showError() = show(ERROR)

    fun showContent() = show(CONTENT)

    private fun show(state: Int, shown: (View) -> Unit = {}) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(state, shown) }
            return
        }
        content?.visibility = if (state == CONTENT) VISIBLE else GONE
        for (i in stateViews.indices) {
            if (i == state) {
                val view = stateViews[i]
                    ?: LayoutInflater.from(context).inflate(layouts[i], this, false).also {
                        addView(it)
                        stateViews[i] = it
                    }
                view.visibility = VISIBLE
                shown(view)
            } else {
                stateViews[i]?.visibility = GONE
            }
        }
    }

    private companion object {
        const val CONTENT = -1
        const val LOADING = 0
        const val EMPTY = 1
        const val ERROR = 2
    }
}
