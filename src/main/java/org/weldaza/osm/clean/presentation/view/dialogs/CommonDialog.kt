package org.weldaza.osm.clean.presentation.view.dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog that hands its result to the callback given to show. A dialog the system rebuilds comes
 * back without the callback, until its host sets onResult again.
 */
abstract class CommonDialog<T> : DialogFragment() {

    var onResult: ((T) -> Unit)? = null

    fun show(fm: FragmentManager, tag: String = javaClass.simpleName, onResult: (T) -> Unit) {
        this.onResult = onResult
        show(fm, tag)
    }

    protected fun handleResult(result: T) {
        onResult?.invoke(result)
    }
}
