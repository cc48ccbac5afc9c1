/*
 * Holds one FragmentManager and forwards each call to the matching static show() of the box,
 * question or toast dialog, so callers need not pass the manager each time. Box calls made off the
 * main thread block until the dialog closes.
 */
package ru.zalrotix.dialog.fragment

import android.view.View
import androidx.fragment.app.FragmentManager

class DialogManager(private val fragmentManager: FragmentManager) {

    @Throws(InterruptedException::class)
    fun box(message: String) =
            BoxDialogFragment.show(fragmentManager, null, message)

    @Throws(InterruptedException::class)
    fun box(view: View) =
            BoxDialogFragment.show(fragmentManager, view)

    @Throws(InterruptedException::class)
    fun question(message: String) =
            QuestionDialogFragment.show(fragmentManager, null, message)

    @Throws(InterruptedException::class)
    fun question(view: View) =
            QuestionDialogFragment.show(fragmentManager, view)

    @Throws(InterruptedException::class)
    fun toast(message: String) =
            ToastDialogFragment.show(fragmentManager, null, message)

    @Throws(InterruptedException::class)
    fun toast(message: String, time: Int) =
            ToastDialogFragment.show(fragmentManager, null, message, time)

    @Throws(InterruptedException::class)
    fun toast(view: View) =
            ToastDialogFragment.show(fragmentManager, view)

    /**
     * Returns a new manager over the same FragmentManager; no other state exists to copy.
     */
    fun builder(): DialogManager = DialogManager(fragmentManager)
}
