/*
 * Lets the user edit one mark (a marshal number, a date and a time) and hands the edited values
 * back to the calling activity as a result. onCreate sets up masked date and time fields. Their
 * validators store the parsed LocalDate or LocalTime in each field's tag, or null when the input
 * is invalid, and the dialogs in dateSelect and timeSelect write the same tags. The marshal
 * dropdown is built from the checkpoint list of the class profile in the launching intent. Saving
 * reads only the tags, so a result is returned only once both fields hold a valid value.
 */
package org.weldaza.marshalone.activity

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.ArrayAdapter
import android.widget.EditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ActivityEditMarkBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.utils.formatTenDigitsWithLocale
import org.weldaza.utils.isNotNumeric
import org.weldaza.utils.setDateInputMask
import org.weldaza.utils.setTimeInputMask
import org.weldaza.utils.toLocaleDate

class EditMarkActivity : AppCompatActivity() {

    companion object {
        const val MARK_DATE: String = "markDate"
        const val MARK_TIME: String = "markTime"

        private const val DATE_PICKER_DIALOG_TAG: String = "DatePickerDialog"
    }

    private var _binding: ActivityEditMarkBinding? = null
    /**
     * Throws once onDestroy has cleared _binding, so it may only be read while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Dropdown entries as strings; this stays empty when the intent carries no class profile, so
     * the dropdown then offers nothing.
     */
    private var marshals: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityEditMarkBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // date mask with material
        binding.markDateEditText.setDateInputMask(
            (DateFormat.getDateFormat(this) as SimpleDateFormat).toLocalizedPattern(),
            LocalDate.parse("2022-01-01"),
            LocalDate.now(),
            error = {
                binding.markDateTextInputLayout.error = getString(R.string.wrong_date)
                binding.markDateEditText.tag = null
            },
            success = {
                binding.markDateTextInputLayout.error = null
                binding.markDateEditText.tag = it
            }
        )
        binding.markDateTextInputLayout.setEndIconOnClickListener {
            // Calendar months are zero-based, so (2022, 0, 1) is 1 January 2022, the same lower
            // bound as the mask above; the upper bound is the current moment.
            dateSelect(
                binding.markDateEditText,
                Calendar.getInstance().apply { set(2022, 0, 1) },
                Calendar.getInstance(),
                true
            )
        }

        // time mask with material
        binding.markTimeEditText.setTimeInputMask(
            error = {
                binding.markTimeTextInputLayout.error = getString(R.string.wrong_time)
                binding.markTimeEditText.tag = null
            },
            success = {
                binding.markTimeTextInputLayout.error = null
                binding.markTimeEditText.tag = it
            }
        )
        binding.markTimeTextInputLayout.setEndIconOnClickListener {
            timeSelect(binding.markTimeEditText)
        }

        intent.getParcelableExtra<RegistrationListClassProfile>("classProfile")?.let { regListClassProfiles ->
            marshals = regListClassProfiles.classProfile.checkpoints.split(", ").toMutableList()
            // если указан маршал промежуточного контроля вида «5-6», то количество виртуальных маршалов увеличивается автоматически
            marshals.toList().forEachIndexed{ i, marshal ->
                marshal.split("[")[0].split("{")[0].split("*")[0].apply {
                    if (this.contains("-")) {
                        marshals[i] = this.split("-")[0]
                        marshals.add(this.split("-")[1])
                    } else {
                        marshals[i] = this
                    }
                }
            }
            // "0" is added to every list built from a profile, and the sort compares strings, so
            // "10" would come before "2".
            marshals.add("0")
            marshals.sort()
        }
        binding.marshalNumberAutocompleteText.setAdapter(ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, marshals))
        binding.marshalNumberAutocompleteText.setOnItemClickListener { _, _, position, _ ->
            binding.marshalNumberAutocompleteText.setText(marshals[position], false)
        }
        val marshalNumber = intent.getIntExtra("marshalNumber", 0)
        // The incoming number is shown only if it matches an entry; with a profile present, the
        // default 0 matches the added "0" entry.
        binding.marshalNumberAutocompleteText.setText(
            if (marshals.indexOf(marshalNumber.toString()) > -1) marshalNumber.toString() else "",
            false
        )
        val lap = intent.getIntExtra("lap", 0)
        binding.markDateEditText.setText(intent.getStringExtra(MARK_DATE))
        binding.markTimeEditText.setText(intent.getStringExtra(MARK_TIME))

        // stop changes
        binding.cancelMaterialButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        // save mark changes
        binding.saveMaterialButton.setOnClickListener {
            // Nothing happens while either tag is null, so invalid input keeps the screen open.
            // The marshal number goes back as text although it arrives as an Int, and the Joda
            // values travel as Serializable extras under the same keys used for input.
            if (binding.markDateEditText.tag != null && binding.markTimeEditText.tag != null) {
                Intent().apply {
                    putExtra("marshalNumber", binding.marshalNumberAutocompleteText.text.toString())
                    putExtra(MARK_DATE, binding.markDateEditText.tag as LocalDate)
                    putExtra(MARK_TIME, binding.markTimeEditText.tag as LocalTime)
                    setResult(RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding releases the view hierarchy, so binding must not be read after this
        // point.
        _binding = null
    }

    /** Выбор даты через календарь */
    private fun dateSelect(v : EditText, minDate : Calendar?, maxDate : Calendar?, showYearPickerFirst: Boolean){
        // The dialog reports zero-based months, so 1 is added for Joda: picking March gives 2,
        // which is stored as month 3.
        val listener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            v.tag = LocalDate(year, monthOfYear + 1, dayOfMonth)
            v.setText(LocalDate(year, monthOfYear + 1, dayOfMonth).formatTenDigitsWithLocale())
        }

        // The starting date is parsed back from the tag's string form by toLocaleDate, falling
        // back to today; monthOfYear - 1 converts it back to the dialog's zero-based month.
        val dpd =
            DatePickerDialog.newInstance(
                listener,
                (v.tag?.toString()?.toLocaleDate() ?: LocalDate.now()).year,
                (v.tag?.toString()?.toLocaleDate() ?: LocalDate.now()).monthOfYear - 1,
                (v.tag?.toString()?.toLocaleDate() ?: LocalDate.now()).dayOfMonth
            ).apply {
                setTitle(v.hint.toString())
                // Each bound is applied only when it is given.
                if (maxDate != null)
                    setMaxDate(maxDate)
                if (minDate != null)
                    setMinDate(minDate)
                showYearPickerFirst(showYearPickerFirst)
            }
        dpd.show(supportFragmentManager, DATE_PICKER_DIALOG_TAG)
    }

    /** Выбор времени */
    private fun timeSelect(v: EditText) {
        // Opens in 24-hour mode at the hour and minute read from the field's text, each replaced
        // by 0 when isNotNumeric holds; "14:30:00" opens at 14:30.
        TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                v.tag = LocalTime.parse("$hourOfDay:$minute:00")
                v.setText("$hourOfDay:$minute:00")
            },
            if (v.text.split(":")[0].isNotNumeric()) 0 else v.text.split(":")[0].toInt(),
            if (v.text.split(":").getOrElse(1) { "" }.isNotNumeric()) 0 else v.text.split(":")[1].toInt(),
            true
        ).show()
    }
}
