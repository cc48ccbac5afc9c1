/*
 * Shows a message dialog that dismisses itself after a number of seconds and can keep the caller
 * waiting until then. show() stores the message and duration in the arguments. onCreateView
 * schedules a delayed dismiss() plus unlock() on the view, which releases a caller waiting in
 * lock().
 */
package ru.zalrotix.dialog.fragment

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import ru.zalrotix.mc.R

class ToastDialogFragment : BaseLockDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = defaultCreateView(R.layout.fragment_toast, inflater, container)

        // Falls back to 2 seconds if ARG_TIME is absent, though show() always sets it; the short
        // overload passes 3, giving a 3000 ms delay.
        val time = arguments!!.getInt(ARG_TIME, 2)
        v.postDelayed({
            dismiss()
            unlock()
        }, (time * 1000).toLong())
        return v
    }

    companion object {
        private const val ARG_TIME = "ARG_TIME"

        @JvmStatic
        @Throws(InterruptedException::class)
        fun show(fm: FragmentManager, view: View?, message: String? = null) {
            show(fm, view, message, 3)
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun show(fm: FragmentManager, view: View?, message: String?, time: Int) {
            val bundle = Bundle()
            bundle.putString("ARG_MSG", message)
            bundle.putInt(ARG_TIME, time)
            bundle.putBoolean("ARG_BACK", false)
            val fragment = ToastDialogFragment()
            fragment.arguments = bundle
            fragment.customView = view
            fragment.show(fm, fragment.javaClass.name)
            // Only block when not called from the UI thread
            if (Looper.getMainLooper() != Looper.myLooper()) {
                fragment.lock()
            }
        }
    }
}
