/*
 * Edits the DNF reason, DNF comment, penalty and penalty comment of a registration passed as a
 * Parcelable extra, and returns the changed object. The fields start filled from the registration.
 * The reason is picked from a string array and stored as its index. Save writes the fields back
 * and returns RESULT_OK with the object under "registration"; cancel returns RESULT_CANCELED with
 * no data.
 */
package org.weldaza.marshalone.activity

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.ActivityDnfPenaltyBinding
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

class DnfPenaltyActivity : AppCompatActivity() {
    private var _binding: ActivityDnfPenaltyBinding? = null
    private val binding get() = _binding!!
    /**
     * Set only when the extra is present. Without it the save button gets no listener, so this is
     * never read before it is set.
     */
    private lateinit var registrationListElement: RegistrationListElement
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityDnfPenaltyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent.getParcelableExtra<RegistrationListElement>("registration")?.let { registration ->
            registrationListElement = registration
            binding.competitorDataTextView.text = "${registration.number} ${registration.className}\n${registration.competitorName}"
            val dnfReasons = resources.getStringArray(R.array.sa_dnf_reasons)
            binding.dnfAutocompleteTextView.apply {
                setAdapter(ArrayAdapter(this@DnfPenaltyActivity, android.R.layout.simple_spinner_dropdown_item, dnfReasons))
                // dnf is used directly as an index into sa_dnf_reasons; a value outside the array
                // throws here.
                setText(dnfReasons[registration.dnf], false)
                onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    setText(dnfReasons[position], false)
                    // The index changes as soon as an item is picked but reaches the caller only
                    // through save.
                    registrationListElement.dnf = position
                }
            }
            binding.dnfCommentEditText.setText(registration.dnfComment)
            binding.penaltyEditText.setText(registration.penalty.toString())
            binding.penaltyCommentEditText.setText(registration.penaltyComment)
            binding.saveImageButton.setOnClickListener {
                registrationListElement.dnfComment = binding.dnfCommentEditText.text.toString()
                // An empty field means no penalty; non-numeric or out-of-range input keeps the
                // previous penalty.
                registrationListElement.penalty = binding.penaltyEditText.text.toString().ifEmpty { "0" }.toIntOrNull() ?: registrationListElement.penalty
                registrationListElement.penaltyComment = binding.penaltyCommentEditText.text.toString()
                setResult(RESULT_OK, Intent().putExtra("registration", registrationListElement))
                finish()
            }
        }
        // Set whether or not the extra was present, so the screen can always be left.
        binding.cancelImageButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }
}
