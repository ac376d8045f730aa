/*
 * Lazily builds a ViewBinding for a ViewGroup by reflectively calling the binding class's static
 * inflate(LayoutInflater, ViewGroup), then caches it.
 */
package see.rfd.door.utils

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingDelegate<T : ViewBinding>(
    private val bindingClass: Class<T>,
    val fragment: ViewGroup,
) : ReadOnlyProperty<ViewGroup, T> {
    private var binding: T? = null // cached instance of binding
    /**
     * Uses thisRef, not the fragment field, as parent; getMethod throws if that two-argument
     * inflate is absent, and the cache is never cleared.
     */
    override fun getValue(thisRef: ViewGroup, property: KProperty<*>): T =
        binding ?: bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
            .invoke(null, LayoutInflater.from(thisRef.context), thisRef)
            .let { it as T }
            .also { binding = it }
}
