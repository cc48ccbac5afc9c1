/*
 * Collects a date, fractional or integer value through an on-screen keypad and hands it back to a
 * blocked background thread. show() refuses the main thread, shows the fragment, waits on the base
 * latch, then reads ARG_RESULT from the same arguments Bundle that check() writes on success.
 * Cancel unlocks without writing, so the caller gets null. The input type is stored as an enum
 * ordinal, and every handler decodes it again from the arguments.
 */
package ru.zalrotix.dialog.fragment

import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic
import ru.zalrotix.mc.R

class InputDialogFragment : BaseLockDialogFragment(), View.OnClickListener {

    private lateinit var editText: EditText
    /**
     * This is the EditText's own text, so edits made through it appear in the field at once.
     */
    private lateinit var editable: Editable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller waits on this instance, so it is kept across configuration changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Digit and dot keys append their tag text, so each key's tag must hold the character it
        // inserts.
        val v = inflater.inflate(R.layout.activity_keyboard, container, false)
        v.findViewById<Button>(R.id.btn_0).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_1).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_2).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_3).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_4).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_5).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_6).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_7).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_8).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_9).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_dot).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_clear).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_enter).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_backspace).setOnClickListener(this)

        editText = v.findViewById(R.id.keyboard_edit)
        editable = editText.text
        val firstMessageView = v.findViewById<TextView>(R.id.keyboard_message)
        val secondMessageView = v.findViewById<TextView>(R.id.keyboard_dop_message)

        val firstMessage = arguments!!.getString(ARG_FIRST_MESSAGE)
        val secondMessage = arguments!!.getString(ARG_SECOND_MESSAGE)
        val type = InputType.values()[arguments!!.getInt(ARG_TYPE)]
        firstMessageView.text = firstMessage
        secondMessageView.text = secondMessage

        // Only fractional and date input accept a dot; integer input disables the key.
        v.findViewById<Button>(R.id.btn_dot).isEnabled =
            type == InputType.FRACTIONAL || type == InputType.DATE
        return v
    }

    override fun onClick(v: View) {
        val type = InputType.values()[arguments!!.getInt(ARG_TYPE)]
        when (v.id) {
            R.id.btn_clear -> editable.clear()
            R.id.btn_backspace -> {
                if (editable.isEmpty()) return
                editable.delete(editable.length - 1, editable.length)
            }
            R.id.btn_enter -> {
                // An empty entry is ignored rather than returned.
                if (editable.isEmpty()) return
                check(editable.toString())
            }
            R.id.btn_cancel -> {
                // Cancel leaves ARG_RESULT unset, so show() returns null.
                dismiss()
                unlock()
            }
            R.id.btn_dot -> {
                // A dot never directly follows another dot, and fractional input allows only one
                // dot in total, while dates may hold several. In an empty fractional field a zero
                // is inserted first, so the first dot gives "0.".
                if (editable.isNotEmpty()) {
                    if (editable.last() == '.') return
                    else if (type == InputType.FRACTIONAL) {
                        if (editable.contains(".")) return
                    }
                } else {
                    if (type == InputType.FRACTIONAL) editable.append("0")
                }
                editable.append(v.tag.toString())
            }
            else -> {
                // Any key not matched above, meaning the digit keys, appends its tag.
                editable.append(v.tag.toString())
                if (type == InputType.DATE) {
                    // For dates, a dot is appended after the day and after the month: typing
                    // 1,2,0,5,2,4 gives "12." at length 2, "12.05." at length 5, then "12.05.24".
                    if (editable.length == 2 || editable.length == 5) {
                        editable.append(".")
                    } else return
                }
            }

        }
    }

    /**
     * Dates must parse as dd.MM.yy, so "31.02.24" shows a toast and the dialog stays open;
     * fractional and integer values are accepted as typed.
     */
    fun check(value: String) {
        val type = InputType.values()[arguments!!.getInt(ARG_TYPE)]
        if (type == InputType.DATE) {
            val sdf = SimpleDateFormat("dd.MM.yy", Locale.getDefault())
            try {
                // With leniency off, out-of-range fields such as month 13 fail instead of rolling
                // over into the next year.
                sdf.isLenient = false
                sdf.parse(value)
            } catch (e: Exception) {
                Toast.makeText(context, getString(R.string.error_set_date_time), Toast.LENGTH_LONG)
                    .show()
                return
            }

        }

        // Written into the shared arguments Bundle, which show() reads once lock() returns.
        arguments!!.putString(ARG_RESULT, value)
        dismiss()
        unlock()
    }

    enum class InputType {
        DATE, FRACTIONAL, INTEGER
    }

    companion object {
        private const val ARG_FIRST_MESSAGE = "ARG_FIRST_MESSAGE"
        private const val ARG_SECOND_MESSAGE = "ARG_SECOND_MESSAGE"
        private const val ARG_TYPE = "ARG_TYPE"

        /**
         * @return null значит операция отменена
         *
         * @throws InterruptedException
         * @throws IllegalStateException если диалог запускается в UI потоке
         */
        @Throws(InterruptedException::class)
        @JvmStatic
        fun show(fm: FragmentManager, firstMessage: String?, inputType: InputType): String? {
            return show(fm, firstMessage, null, inputType)
        }

        /**
         * @param inputType тип ввода
         * @return null значит операция отменена
         *
         * @throws InterruptedException
         * @throws IllegalStateException если диалог запускается в UI потоке
         */
        @Throws(InterruptedException::class)
        @JvmStatic
        fun show(
            fm: FragmentManager,
            firstMessage: String?,
            secondMessage: String?,
            inputType: InputType
        ): String? {

            // Blocking the main thread would freeze the UI that must deliver the key presses, so
            // this case throws instead.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw IllegalStateException("Диалог должен быть запущен в не UI потоке")
            }

            // No ARG_BACK is stored, so it reads as false and the back key is ignored; only cancel
            // or a valid enter ends the wait.
            val dialog = InputDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FIRST_MESSAGE, firstMessage)
                    putString(ARG_SECOND_MESSAGE, secondMessage)
                    // Each handler decodes this ordinal with InputType.values().
                    putInt(ARG_TYPE, inputType.ordinal)
                }
            }
            dialog.show(fm, dialog.javaClass.name)
            // Blocks until cancel or a valid enter releases the latch.
            dialog.lock()
            // Null means cancelled, since only check() sets this key.
            return dialog.arguments!!.getString(ARG_RESULT)
        }
    }
}
