package org.weldaza.osm.clean.presentation.view.dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog that hands its result to the callback given to show.
 */
abstract class CommonDialog<T> : DialogFragment() {

    private var onResult: ((T) -> Unit)? = null

    fun show(fm: FragmentManager, onResult: (T) -> Unit) {
        this.onResult = onResult
        show(fm, javaClass.simpleName)
    }

    protected fun handleResult(result: T) {
        onResult?.invoke(result)
    }
}
