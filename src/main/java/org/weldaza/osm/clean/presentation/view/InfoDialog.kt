/*
 * Shows a full-width dialog card for one race competitor, built from a User and an organiser flag
 * that instance packs into the fragment arguments. onViewCreated reads those arguments back, fills
 * every labelled row, and wires clicks that open the photo viewer, dial the phone, copy
 * coordinates, open the hall of fame, or pass the user back to the host through callBack.
 * Organiser mode shows the phone and GPS tracker rows, which are hidden otherwise. Photo loading
 * reports failures back through onError, which shows a short toast.
 */
package org.weldaza.osm.clean.presentation.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.joda.time.LocalDate
import org.joda.time.Years
import org.weldaza.marshalone.R
import org.weldaza.marshalone.activity.ShowImageDialog
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.osm.clean.domain.models.User
import org.weldaza.utils.ErrorHandler
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.toLocaleDate

class InfoDialog : DialogFragment(), ErrorHandler {

    companion object {
        private const val ARG_USER = "ARG_USER"
        private const val ARG_ORG = "ARG_ORG"

        /**
         * Use this factory rather than the bare constructor: onViewCreated returns before filling
         * any view or wiring any click when the user argument is missing.
         */
        fun instance(user: User, isOrg: Boolean): InfoDialog = InfoDialog().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_USER, user)
                putBoolean(ARG_ORG, isOrg)
            }
        }
    }

    /**
     * The callback lives only in this field. The arguments bundle holds just the user and the
     * organiser flag, so a dialog the system rebuilds has no callback until its host sets it again.
     */
    var callBack: ((FragmentActivity, User, Boolean) -> Unit)? = null

    /**
     * Stores the callback and then delegates to DialogFragment.show. Passing null clears any
     * earlier callback, so both track buttons would then only dismiss.
     */
    fun show(
        fragmentManager: FragmentManager,
        tag: String? = null,
        callBack: ((FragmentActivity, User, Boolean) -> Unit)? = null
    ) {
        this.callBack = callBack
        show(fragmentManager, tag)
    }

    /**
     * The dialog's window exists by the time the fragment starts, so the width is forced here to
     * match the parent while the height follows the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing user leaves the inflated layout with its default texts and with no click
        // handlers.
        val user : User = arguments?.getParcelable(ARG_USER) ?: return
        // getBoolean yields false when the key is absent, so a missing flag means the
        // non-organiser view.
        val isOrg = arguments?.getBoolean(ARG_ORG) ?: false
        val dist = user.distance

        // A positive distance selects the hide label, and zero or less selects the show label. The
        // click handler below is the same in both cases.
        requireView()
            .findViewById<Button>(R.id.showTrackButton)
            .text = getString(if (dist > 0.0) R.string.s_hide_track else R.string.s_show_track)

        // 0 Номер
        requireView().findViewById<TextView>(R.id.numberTextView).text = user.number

        // 1 ФИО
        requireView().findViewById<TextView>(R.id.nameTextView).text = user.name

        // 2 Город
        requireView().findViewById<TextView>(R.id.cityTextView).text = user.city

        // 3 Клуб/команда
        requireView().findViewById<TextView>(R.id.teamTextView).text = user.team

        // 4 Возраст
        val age = try {
            // yearsBetween counts only whole years, so someone whose birthday falls tomorrow gets
            // one year less than the plain difference of calendar years. An unparseable birthDate
            // throws, age becomes null, and the age view keeps its layout text.
            Years.yearsBetween(LocalDate.parse(user.birthDate), LocalDate()).years
        } catch (e: IllegalArgumentException) {
            null
        }
        if (age != null) {
            // The quantity picks the plural form, and the same age is also formatted into the
            // string.
            requireView().findViewById<TextView>(R.id.ageTextView).text =
                resources.getQuantityString(R.plurals.years_plural, age, age)
        }

        // Only month and day are compared, so the icon shows on every anniversary. If toLocaleDate
        // returns null, both comparisons are false and the icon is hidden.
        requireView().findViewById<ImageView>(R.id.birthdayImageView).visibility =
            if (user.birthDate.toLocaleDate()?.monthOfYear == LocalDate().monthOfYear &&
                user.birthDate.toLocaleDate()?.dayOfMonth == LocalDate().dayOfMonth
            ) View.VISIBLE
            else View.GONE

        // 5 Фото
        if (user.photoUid.isNotEmpty()) {
            // Only the text before the first '$' in photoUid goes into the file URL, while the
            // whole photoUid goes into the Attachment below. Passing this as the error handler
            // routes load failures to onError.
            Service.loadImageIntoView(
                ServerAddress.url("http://race-server.example:6571") + "/files/" + "competitor" + "/uid/" + user.photoUid.split("\$")[0],
                requireView().findViewById(R.id.photoImageView),
                this
            )
            // Named references let the click lambdas call the fragment's own methods explicitly.
            val dialog = this
            // The image viewer receives readOnly equal to the organiser flag.
            val readOnly = isOrg
            requireView().findViewById<ImageView>(R.id.photoImageView).setOnClickListener {
                val intent = Intent(dialog.requireContext(), ShowImageDialog::class.java)
                intent.putExtra("objectUid", user.cUID)
                intent.putExtra("objectType", "COMPETITOR")
                intent.putExtra("readOnly", readOnly)
                intent.putExtra("attachment", Attachment(Attachment.AttachmentTypes.IMAGE, user.photoUid))
                dialog.startActivity(intent)
            }
        }

        // 6 Телефон и GPS-track
        if (isOrg) {
            requireView().findViewById<TextView>(R.id.phoneTextView).text = user.phone
            // The click handler is attached only for a non-empty phone. The stored number gets a
            // '+' prefix, so "123" dials "tel:+123".
            if (user.phone.isNotEmpty()) {
                val dialog = this
                requireView().findViewById<TextView>(R.id.phoneTextView).setOnClickListener {
                    val intent = Intent(Intent.ACTION_DIAL).apply {
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        data = Uri.parse("tel:+${user.phone}")
                    }
                    dialog.startActivity(intent)
                }
            }
            requireView().findViewById<TextView>(R.id.gpsTrackerTextView).text =
                user.GPSTracker
        } else {
            // Both the icon and the text are hidden so that no empty row is left in the card.
            requireView().findViewById<ImageView>(R.id.phoneImageView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.phoneTextView).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.gpsTrackerImageView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.gpsTrackerTextView).visibility = View.GONE
        }

        // 7 Доп. информация
        requireView().findViewById<TextView>(R.id.registrationInfoTextView).text = user.regInfo

        // 8 Результаты
        requireView().findViewById<TextView>(R.id.infoTextView).text =
            getString(
                R.string.msg_competitor_race_info,
                if (user.startTime > 0) Service.formatTime(user.startTime) else " - ",
                if (user.finTime > 0) Service.formatTime(user.finTime) else " - ",
                user.lap.toString(),
                Service.formatTime((user.time + Service.getDayLong() + user.penalty)) +
                        (if (user.penalty > 0) getString(R.string.msg_competitor_race_penalty, user.penalty.toString()) else ""),
                if (user.lastMarkTime > 0) Service.formatTime(user.lastMarkTime) else " - ",
                if (user.lastMark > -1) user.lastMark.toString() else " - ",
                getGpsString(user.GPS.time),
                if (user.distance == 0.0)
                    getString(R.string.msg_competitor_race_distance_undef)
                else
                    if (user.distance >= 2000)
                        getString(R.string.msg_competitor_race_distance_km, String.format("%.3f", user.distance / 1000))
                    else
                        getString(R.string.msg_competitor_race_distance_m, String.format("%.0f", user.distance))
            ) +
                    (if (user.DNF > 0) "\n${getString(R.string.msg_competitor_race_dnf, user.DNFComment)}" else "")

        // 9 Координаты GPS
        requireView().findViewById<TextView>(R.id.lastGpsPositionTextView).text =
            "${user.GPS.lat},${user.GPS.lon}"
        requireView().findViewById<TextView>(R.id.lapsInfoTextView).text =
            user.lapsTimes
        // Shared by the three click handlers below.
        val dialog = this
        requireView().findViewById<ImageButton>(R.id.copyLastGpsPositionImageButton)
            .setOnClickListener {
                // If the clipboard service is unavailable, the click does nothing. The copied text
                // is what the view currently shows, in the form "lat,lon".
                val clipboard: ClipboardManager? =
                    ContextCompat.getSystemService(dialog.requireContext(), ClipboardManager::class.java)
                clipboard?.setPrimaryClip(
                    ClipData.newPlainText(
                        "GPS position",
                        dialog.requireView().findViewById<TextView>(R.id.lastGpsPositionTextView)
                            .text.toString()
                    )
                )
            }

        // n-1 Зал Славы
        requireView().findViewById<Button>(R.id.hallOfFameButton).setOnClickListener {
            try {
                // Any exception from the database lookup or from showing the hall of fame becomes
                // a long toast with the exception text, and the stack trace is printed.
                Service.showHOF(dialog.requireActivity(), Competitor.getFromDB(dialog.requireActivity(), user.cUID))
            } catch (e: Exception) {
                Toast.makeText(
                    dialog.requireActivity(),
                    dialog.getString(R.string.alert_db_error, e.toString()),
                    Toast.LENGTH_LONG
                ).show()
                e.printStackTrace()
            }
        }

        // n показать трэк
        requireView().findViewById<Button>(R.id.showTrackButton).setOnClickListener {
            // If the fragment is no longer attached to an activity, the click does nothing. The
            // activity is captured before dismiss, so the callback still receives it. The false
            // flag here means show, and the save button below passes true.
            dialog.activity?.run {
                dialog.dismiss()
                dialog.callBack?.invoke(this, user, false)
            }
        }

        // n+1 сохранить трэк
        requireView().findViewById<Button>(R.id.saveTrackButton).setOnClickListener {
            dialog.activity?.run {
                dialog.dismiss()
                dialog.callBack?.invoke(this, user, true)
            }
        }
    }

    /**
     * A date prefix appears only when the fix is not from today, then comes the time, then an age
     * bucket. For a fix 125 s old, timeDiff is 125, which gives 2 min 5 sec. Exactly 86400 s falls
     * into the more-than-an-hour bucket because the day check is a strict greater-than.
     */
    private fun getGpsString(gpsTime: Long): String {

        var result = ""
        if (Service.formatDate(gpsTime) != Service.formatDate(Service.getNow())) {
            result = "${Service.formatDate(gpsTime)} "
        }
        result += "${Service.formatTime(gpsTime)} "
        val timeDiff = ((Service.getNow() - gpsTime) / 1000).toInt()
        if (timeDiff > 24 * 60 * 60) {
            result += getString(R.string.s_more_than_day)
        } else if (timeDiff >= 60 * 60) {
            result += getString(R.string.s_more_than_hour)
        } else if (timeDiff >= 60) {
            result += getString(
                R.string.s_min_sec_ago,
                (timeDiff / 60).toString(),
                (timeDiff % 60).toString()
            )
        } else {
            result += getString(R.string.s_sec_ago, timeDiff.toString())
        }

        return result
    }

    /**
     * The message is used when present, otherwise the exception's string form. requireContext
     * throws if the fragment has already detached when the image load fails, and the catch then
     * drops the toast.
     */
    override fun onError(exception: Exception?) {
        try {
            Toast.makeText(
                requireContext(),
                getString(
                    R.string.msg_load_image_error,
                    exception?.message ?: exception.toString()
                ), Toast.LENGTH_SHORT
            ).show()
        } catch (ignored: Exception) {
        }
    }
}
