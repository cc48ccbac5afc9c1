/*
 * Shows a yes/no dialog from a background thread and hands the chosen answer back to the caller.
 * show() builds the arguments, attaches the custom view, shows the fragment and calls lock().
 * onClick writes the answer into that same arguments bundle, dismisses the dialog and calls
 * unlock(), after which show() reads the answer.
 */
package ru.zalrotix.dialog.fragment

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import ru.zalrotix.mc.R

class QuestionDialogFragment : BaseLockDialogFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = defaultCreateView(R.layout.fragment_question, inflater, container)
        (v.findViewById<View>(R.id.btn_right) as Button).setOnClickListener(this)
        (v.findViewById<View>(R.id.btn_left) as Button).setOnClickListener(this)
        return v
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_right) {
            // The right button maps to true; any other click, the left button included, stores
            // false.
            arguments!!.putBoolean("ARG_RESULT", true)
        } else {
            arguments!!.putBoolean("ARG_RESULT", false)
        }
        dismiss()
        unlock()
    }

    companion object {

        @JvmStatic
        @Throws(InterruptedException::class)
        fun show(fm: FragmentManager, view: View?, message: String? = null): Boolean {

            // A call from the main thread is rejected because show() then waits in lock() on the
            // calling thread.
            if (Looper.getMainLooper() == Looper.myLooper())
                throw IllegalStateException("Диалог должен быть запущен в не UI потоке")

            val bundle = Bundle()
            bundle.putString("ARG_MSG", message)
            bundle.putBoolean("ARG_BACK", false)
            val fragment = QuestionDialogFragment()
            fragment.arguments = bundle
            fragment.customView = view
            fragment.show(fm, fragment.javaClass.name)
            // Wait for the answer before reading the result
            fragment.lock()
            // If ARG_RESULT was never written, getBoolean returns false.
            return fragment.arguments!!.getBoolean("ARG_RESULT")
        }
    }

}
