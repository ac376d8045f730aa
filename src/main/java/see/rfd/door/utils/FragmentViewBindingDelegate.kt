package see.rfd.door.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Reified T supplies the binding class, so callers write only viewBinding<X>().
 */
inline fun <reified T : ViewBinding> Fragment.viewBinding(): FragmentViewBindingDelegate<T> =
    FragmentViewBindingDelegate(T::class.java, this)

class FragmentViewBindingDelegate<T : ViewBinding>(
    private val bindingClass: Class<T>,
    val fragment: Fragment,
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null // cached instance of binding, valid for one fragment view
    /**
     * The first read calls the static bind(View) on the fragment's view. The result is cached until
     * the view lifecycle is destroyed, so a recreated view gets a fresh binding.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: bindingClass.getMethod("bind", View::class.java)
            .invoke(null, fragment.requireView())
            .let { it as T }
            .also { cache(it) }

    // A read after the view lifecycle ended (e.g. in onDestroyView) is not cached.
    private fun cache(bound: T) {
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        binding = bound
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
    }
}
