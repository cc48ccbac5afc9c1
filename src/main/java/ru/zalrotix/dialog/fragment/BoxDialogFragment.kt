/*
 * Shows a message box with one OK button and, when called off the main thread, blocks the caller
 * until the button is pressed. The static show() fills the arguments and customView, shows the
 * fragment, then waits on the base latch. Pressing the button dismisses the dialog and unlocks the
 * latch. Back presses are disabled, so the button is the only way out.
 */
package ru.zalrotix.dialog.fragment

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlin.jvm.JvmStatic
import ru.zalrotix.mc.R

class BoxDialogFragment : BaseLockDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Besides frame and textView, the layout must also contain btn_ok.
        val v = defaultCreateView(R.layout.fragment_box, inflater, container)

        val btn = v!!.findViewById<Button>(R.id.btn_ok)
        // A null button text keeps the label defined in the layout.
        arguments!!.getString(ARG_TEXT_BTN)?.let { btn.text = it }
        btn.setOnClickListener {
            // Dismissal is requested before unlocking, so the waiting thread resumes with the
            // dialog already on its way out.
            dismiss()
            unlock()
        }

        return v
    }

    companion object {
        private const val ARG_TEXT_BTN = "ARG_TEXT_BTN"
        /**
         * @param fm fragmentManager
         * @param view view для вывода в диалог
         * @param message сообщение
         * @throws InterruptedException
         */
        @Throws(InterruptedException::class)
        @JvmStatic
        fun show(
                fm: FragmentManager,
                view: View? = null,
                message: String? = null
        ) {
            // Passes no button text, leaving the layout's default label.
            show(fm, view, message, null)
        }
        /**
         * @param fm fragmentManager
         * @param view view для вывода в диалог
         * @param message сообщение
         * @throws InterruptedException
         */
        @Throws(InterruptedException::class)
        @JvmStatic
        fun show(
            fm: FragmentManager,
            view: View? = null,
            message: String? = null,
            textButton: String? = null
        ) {
            val dialog: DialogFragment = BoxDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MSG, message)
                    // False makes the back key do nothing, as handled in the base onBackPressed.
                    putBoolean(ARG_BACK, false)
                    putString(ARG_TEXT_BTN, textButton)
                }
                // customView is kept only on this instance, not in the arguments, so a fragment
                // recreated by the system shows the message instead.
                customView = view
            }
            dialog.show(fm, dialog.javaClass.name)
            // ожидание закрытия только вне потока UI
            if (Looper.getMainLooper() != Looper.myLooper())
                (dialog as BaseLockDialogFragment).lock()
        }

    }
}
