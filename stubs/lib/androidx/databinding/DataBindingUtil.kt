// Stand-in for the androidx data-binding runtime (not served): inflates a layout and hands the view to the
// binding class made for it, <package>.databinding.<LayoutName>Binding, through that class's bind(View).
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class ViewDataBinding(val root: View) {
    abstract fun executePendingBindings()
}

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, false)
        if (attachToParent) parent?.addView(view)
        val name = inflater.context.resources.getResourceEntryName(layoutId).split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        @Suppress("UNCHECKED_CAST")
        return Class.forName("${inflater.context.packageName}.databinding.${name}Binding").getMethod("bind", View::class.java).invoke(null, view) as T
    }
}
