/*
 * Lets the user pick a marker type, fill in the fields that type uses and confirm one auxiliary
 * marker at a fixed coordinate. Builder collects the values and passes them to the private
 * constructor, which packs them into the fragment arguments. onCreate copies the arguments into
 * the fields, and onViewCreated fills the views from them. The type dropdown calls changeView to
 * show or hide fields, and OK checks the fields the type needs, builds an AuxiliaryMarkerInfo and
 * passes it to handleResult before dismissing.
 */
package org.weldaza.osm.clean.presentation.view.dialogs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import org.weldaza.marshalone.R
import org.weldaza.marshalone.databinding.FragmentAuxiliaryMarkerDialogBinding
import org.weldaza.osm.clean.domain.models.AuxiliaryMarkerInfo
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType.MARSHAL_POSITION
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType.MEDIA_POSITION
import org.weldaza.osm.clean.presentation.model.AuxiliaryMarkerType.SPECTATOR_POSITION
import org.weldaza.utils.crossFadeIn
import org.weldaza.utils.crossFadeOut
import org.weldaza.utils.validate

class AuxiliaryMarkerDialog() : CommonDialog<AuxiliaryMarkerInfo>() {

    /**
     * Set in onCreateView, so changeView and every listener assume the view exists and must not
     * run before it.
     */
    lateinit var binding: FragmentAuxiliaryMarkerDialogBinding

    private var markerType = MARSHAL_POSITION
    private var description: String = ""
    private var mediaLink: String = ""
    /**
     * -1 means no marshal number, and onViewCreated shows it as an empty field.
     */
    private var marshalNumber: Int = -1
    private var marshalPhone: String = ""
    private var latitude: Double? = null
    private var longitude: Double? = null

    /**
     * Private, so arguments reach the dialog only through Builder. They are kept in the
     * fragment's arguments, so a dialog the system rebuilds reads them back in onCreate. A dialog
     * made with the no-argument constructor keeps null coordinates and the defaults above.
     */
    private constructor(
        latitude: Double,
        longitude: Double,
        description: String = "",
        mediaLink: String = "",
        marshalNumber: Int = -1,
        marshalPhone: String = "",
        markerType: AuxiliaryMarkerType = MARSHAL_POSITION
    ) : this() {
        arguments = bundleOf(
            "latitude" to latitude,
            "longitude" to longitude,
            "description" to description,
            "mediaLink" to mediaLink,
            "marshalNumber" to marshalNumber,
            "marshalPhone" to marshalPhone,
            "markerType" to markerType
        )
    }

    /**
     * Every setter returns the same Builder, so calls chain. Coordinates that are never set are
     * built as 0.0, 0.0.
     */
    class Builder {
        private var latitude: Double = 0.0
        private var longitude: Double = 0.0
        private var markerType = MARSHAL_POSITION
        private var description: String = ""
        private var mediaLink: String = ""
        private var marshalNumber: Int = -1
        private var marshalPhone: String = ""

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun markerType(markerType: AuxiliaryMarkerType) = apply { this.markerType = markerType }
        fun description(description: String) = apply { this.description = description }
        fun mediaLink(mediaLink: String) = apply { this.mediaLink = mediaLink }
        fun marshalNumber(marshalNumber: Int) = apply { this.marshalNumber = marshalNumber }
        fun marshalPhone(marshalPhone: String) = apply { this.marshalPhone = marshalPhone }

        fun build(): AuxiliaryMarkerDialog {
            return AuxiliaryMarkerDialog(
                latitude,
                longitude,
                description,
                mediaLink,
                marshalNumber,
                marshalPhone,
                markerType
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when there are no arguments, so the fields keep their defaults and both
        // coordinates stay null. Builder always writes every key, so a dialog built that way finds
        // each value present.
        arguments?.run {
            latitude = getDouble("latitude")
            longitude = getDouble("longitude")
            description = getString("description", "")
            mediaLink = getString("mediaLink", "")
            marshalNumber = getInt("marshalNumber")
            marshalPhone = getString("marshalPhone", "")
            markerType = getSerializable("markerType") as AuxiliaryMarkerType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("LOG_TAG", "onCreateView: AuxiliaryMarkerDialog")
        binding = FragmentAuxiliaryMarkerDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.actvAuxiliaryMarkerType.setText(getString(markerType.stringId))
        binding.actvAuxiliaryMarkerType.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_dropdown_item_1line,
                AuxiliaryMarkerType.values().map {
                    getString(it.stringId)
                }
            )
        )
        // The position i indexes AuxiliaryMarkerType.values(), the same order used to build the
        // adapter's labels, so a label maps back to its type.
        binding.actvAuxiliaryMarkerType.setOnItemClickListener { adapterView, itemView, i, l ->
            Log.d("LOG_TAG", "onViewCreated: ${AuxiliaryMarkerType.values()[i]}")
            markerType = AuxiliaryMarkerType.values()[i]
            // Kept with the other values, so a rebuilt dialog shows and saves the chosen type.
            arguments?.putSerializable("markerType", markerType)
            changeView()
        }

        // Runs once before any choice is made, so the first layout matches the type read from the
        // arguments.
        changeView()

        binding.tvAuxiliaryMarkerCoordinates.setText(
            getString(
                R.string.auxiliary_marker_coordinates_pattern,
                latitude.toString(),
                longitude.toString()
            )
        )

        binding.btnAuxiliaryMarkerOk.setOnClickListener {
            when (markerType) {
                // The non-short-circuit `and` calls both validate() checks even when the first
                // fails. SPECTATOR_POSITION falls to the empty branch and needs no check.
                MARSHAL_POSITION -> if (!(binding.tilMarshalNumber.validate() and binding.tilMarshalPhone.validate())) return@setOnClickListener

                MEDIA_POSITION -> if (!binding.tilMediaLink.validate()) return@setOnClickListener
                else -> {}
            }

            // Reads every field whatever the type, which is why changeView clears the fields it
            // hides. An empty number field gives 0, not -1.
            val markerInfo = AuxiliaryMarkerInfo(
                description = binding.etMarshalDescription.text.toString(),
                mediaLink = binding.etMediaLink.text.toString(),
                marshalNumber = binding.etMarshalNumber.text.toString()
                    .run { if (isNotEmpty()) toInt() else 0 },
                marshalPhone = binding.etMarshalPhone.text.toString(),
                latitude = latitude ?: 0.0,
                longitude = longitude ?: 0.0,
                markerType = markerType
            )

            close(markerInfo)
        }

        // Dismisses without calling handleResult, so a cancel passes no result.
        binding.btnAuxiliaryMarkerCancel.setOnClickListener {
            dismiss()
        }

        // Runs after the first changeView, so that call's clearing cannot wipe the passed values.
        // A Builder default of -1 shows an empty field, and 42 shows "42".
        binding.etMarshalNumber.setText(if (marshalNumber == -1) "" else marshalNumber.toString())
        binding.etMarshalDescription.setText(description)
        binding.etMarshalPhone.setText(marshalPhone)
        binding.etMediaLink.setText(mediaLink)
    }

    /**
     * Each branch empties the text of the fields it hides. Otherwise, switching from marshal to
     * media would still send the typed number and phone in the result.
     */
    private fun changeView() {
        when (markerType) {
            MARSHAL_POSITION -> {
                binding.tilMediaLink.crossFadeOut(0)

                binding.tilMarshalNumber.crossFadeIn(0)
                binding.tilMarshalPhone.crossFadeIn(0)

                binding.etMediaLink.setText("")
            }
            MEDIA_POSITION -> {
                binding.tilMarshalNumber.crossFadeOut()
                binding.tilMarshalPhone.crossFadeOut()
                binding.tilMediaLink.crossFadeIn()

                binding.etMarshalNumber.setText("")
                binding.etMarshalPhone.setText("")
            }
            SPECTATOR_POSITION -> {
                binding.tilMarshalNumber.crossFadeOut()
                binding.tilMarshalPhone.crossFadeOut()
                binding.tilMediaLink.crossFadeOut()

                binding.etMediaLink.setText("")
                binding.etMarshalNumber.setText("")
                binding.etMarshalPhone.setText("")
            }
        }
    }

    /**
     * Passes the result to handleResult first and only then dismisses the dialog.
     */
    private fun close(value: AuxiliaryMarkerInfo) {
        handleResult(value)
        dismiss()
    }
}
