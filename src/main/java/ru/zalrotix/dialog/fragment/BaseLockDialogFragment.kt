/*
 * Provides a full-screen dialog fragment that a background thread can block on until the dialog
 * closes. lock() waits on a one-shot latch that unlock() releases, so subclasses must call
 * unlock() on every path that closes the dialog. The body shows either customView or the HTML
 * message from the arguments.
 */
package ru.zalrotix.dialog.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.concurrent.CountDownLatch
import ru.zalrotix.mc.R

open class BaseLockDialogFragment : DialogFragment() {

    /**
     * With a count of one, the first unlock() releases every waiter and later calls do nothing;
     * the latch cannot be reset, so each instance serves one showing.
     */
    private val countDownLatch: CountDownLatch = CountDownLatch(1)

    var customView: View? = null

    @Throws(InterruptedException::class)
    fun lock() {
        countDownLatch.await()
    }

    fun unlock() = countDownLatch.countDown()


    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the window exists by then; both dimensions are stretched so the
        // dialog fills the screen.
        dialog?.window?.run {
            setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // Кнопка Назад закрывает диалог только при ARG_BACK
                if (this@BaseLockDialogFragment.arguments!!.getBoolean(ARG_BACK, false)) {
                    super.onBackPressed()
                    // Releases any thread blocked in lock() once the dialog is closed.
                    unlock()
                }
            }
        }
    }

    fun defaultCreateView(
        layout: Int,
        inflater: LayoutInflater?,
        container: ViewGroup?
    ): View {

        // The layout must contain R.id.frame, and R.id.textView inside it when customView is null.
        val v = inflater?.inflate(layout, container, false)
        val frameLayout: FrameLayout = v!!.findViewById(R.id.frame)
        if (customView != null) {
            frameLayout.removeAllViewsInLayout()
            frameLayout.addView(customView)
        } else {
            val textView: TextView = frameLayout.findViewById(R.id.textView)
            // A missing ARG_MSG becomes an empty string, so fromHtml never receives null.
            textView.text = Html.fromHtml(arguments!!.getString(ARG_MSG) ?: "")
        }

        return v
    }

    companion object {
        const val ARG_MSG = "ARG_MSG"
        const val ARG_BACK = "ARG_BACK"
        const val ARG_RESULT = "ARG_RESULT"
    }
}
