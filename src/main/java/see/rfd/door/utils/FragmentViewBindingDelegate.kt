package see.rfd.door.utils

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Reified T supplies the binding class, so callers write only viewBinding<X>().
 */
inline fun <reified T : ViewBinding> Fragment.viewBinding(): FragmentViewBindingDelegate<T> =
    FragmentViewBindingDelegate(T::class.java, this)
