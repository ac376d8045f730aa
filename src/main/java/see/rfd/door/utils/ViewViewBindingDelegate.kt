/*
 * Extension giving any ViewGroup a delegate bound to itself, using the reified binding class.
 */
package see.rfd.door.utils

import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

inline fun <reified T : ViewBinding> ViewGroup.viewBinding(): ViewBindingDelegate<T> =
    ViewBindingDelegate(T::class.java, this)
