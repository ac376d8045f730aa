// Stand-in for BRV's BindingAdapter (com.drake.brv): a RecyclerView.Adapter with one layout per model class
// (addType), one bind block (onBind) and click blocks per view id (onClick, addClickable, Int.onClick).
package com.drake.brv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BindingAdapter : ModelsAdapter<BindingAdapter.BindingViewHolder>() {

    /** Model class -> item layout; the layout id is also the view type. */
    @PublishedApi
    internal val typeLayouts = LinkedHashMap<Class<*>, Int>()
    private var bindBlock: (BindingViewHolder.() -> Unit)? = null

    /** Clickable view id -> its own block, or null to use the block given to onClick without ids. */
    private val clickBlocks = LinkedHashMap<Int, (BindingViewHolder.(viewId: Int) -> Unit)?>()
    private var clickBlock: (BindingViewHolder.(viewId: Int) -> Unit)? = null

    inline fun <reified M> addType(layout: Int) {
        typeLayouts[M::class.java] = layout
    }

    /** The last block set is the one used. */
    fun onBind(block: BindingViewHolder.() -> Unit) {
        bindBlock = block
    }

    /** With ids, clicks on those views run block; without ids, block serves the ids made clickable by addClickable. */
    fun onClick(vararg ids: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        if (ids.isEmpty()) clickBlock = block else ids.forEach { clickBlocks[it] = block }
    }

    fun addClickable(vararg ids: Int) {
        ids.forEach { if (it !in clickBlocks) clickBlocks[it] = null }
    }

    fun Int.onClick(block: BindingViewHolder.(viewId: Int) -> Unit) {
        this@BindingAdapter.onClick(this, block = block)
    }

    override fun getItemViewType(position: Int): Int {
        val model = models[position]
        return typeLayouts.entries.firstOrNull { it.key.isInstance(model) }?.value
            ?: throw IllegalStateException("no addType for ${model?.javaClass?.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        clickBlocks.keys.forEach { id ->
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                (clickBlocks[id] ?: clickBlock)?.invoke(holder, id)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = models[position]
        bindBlock?.invoke(holder)
    }

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var model: Any? = null

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = model as M

        fun <V : View> findView(id: Int): V = itemView.findViewById<V>(id)!!
    }
}
