/*
 * Loads a race profile, then turns text read from a GPS tracker into either a registration lookup
 * by tracker id or stored track points, reporting every outcome through loadState. initModel has
 * to finish first, since registrationByTracker does nothing while mRaceProfile is null.
 * parseDataFromTracker branches on lastRequest. For "ID" it pulls out the tracker id. Otherwise it
 * splits the raw text into sentences, saves each valid GNRMC fix as signed decimal degrees with a
 * UTC epoch time, and keeps the earliest and latest fix dates. The firstDate and lastDate fields
 * outlive a single call, so a date that was already reported produces an empty message instead of
 * a repeated one.
 */
package org.weldaza.marshalone.viewmodels

import android.text.SpannableStringBuilder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.TrackerDataContract
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.marshalone.objects.state_models.TrackerDataLoadState
import org.weldaza.utils.fromDefaultDateFormatStringToLocaleDate
import org.weldaza.osm.clean.domain.models.Gps
import org.weldaza.utils.resources.ResourcesProviderContract

class TrackerDataViewModel(private val db: DatabaseRepositoryContract, private val res: ResourcesProviderContract) : TrackerDataContract.ViewModel() {

    private var mDeviceId: Int = 0
    private var mPortNum: Int = 0
    private var mTrackerId: String = ""
    var mRaceProfile: RaceProfile? = null
    /**
     * Last reported first and last fix dates, compared against each parse result to decide whether
     * anything new is appended.
     */
    var firstDate: LocalDate? = null
    var lastDate: LocalDate? = null

    override val deviceId: Int
        get() = mDeviceId
    override val portNum: Int
        get() = mPortNum
    override val raceProfile: RaceProfile?
        get() = mRaceProfile
    override val trackerId: String
        get() = mTrackerId

    override var isConnected: Boolean = false
    /**
     * Set by the caller before parseDataFromTracker. Except for "ID", the text after the first
     * colon chooses the reply mode.
     */
    override var lastRequest = ""
    override val loadState = MutableLiveData<TrackerDataLoadState>()

    override fun initModel(deviceId: Int, portNum: Int, rUid: String) {
        this.mDeviceId = deviceId
        this.mPortNum = portNum

        // The repository runs on the IO dispatcher, so results go out with postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {
            db.raceProfile(rUid = rUid, error = { loadState.postValue(TrackerDataLoadState.Error(it)) }, success = { race ->
                mRaceProfile = race
                loadState.postValue(TrackerDataLoadState.InitSuccess)
            })
        }
    }

    override fun registrationByTracker(trackerId: String) {
        this.mTrackerId = trackerId
        // The tracker id is stored even when the profile has not loaded yet, so saveGpsPoint still
        // files points under it.
        mRaceProfile?.let { race ->
            viewModelScope.launch(Dispatchers.IO) {
                // A failed lookup is posted as an empty registration list, so observers see the
                // same state type for failure and for no matches.
                db.registrationList(
                  rUid = race.rUID,
                  filterTracker = trackerId,
                  error = { loadState.postValue(TrackerDataLoadState.RegistrationsByTrackerSuccess(arrayListOf())) },
                  success = { regList ->
                      loadState.postValue(TrackerDataLoadState.RegistrationsByTrackerSuccess(regList))
                  }
                )
            }
        }
    }

    override fun parseDataFromTracker(rawData: String) {
        if (lastRequest == "ID") {
            // Takes the text between the id marker and the next dash run, e.g. "---GPSID1234----"
            // gives "1234".
            val trackIdString = rawData.split("---GPSID")[1].split("----")[0]
            registrationByTracker(trackIdString)
        } else {
            // Sentences are split on "$". Only rows that carry a "*" checksum marker and the GNRMC
            // tag are parsed.
            val pack = rawData.split("$")
            var tmpDate: LocalDate?
            var firstDate = LocalDate(3000, 1, 1)
            var lastDate = LocalDate(1970, 1, 1)
            for (row in pack) {
                if (row.contains("*") && row.contains("GNRMC")) {
                    val rowSplit = row.split(",")
                    try {
                        // Status "A" marks a valid fix. For the time, date "150623" plus time
                        // "123519" becomes "150623123519", parsed as UTC milliseconds.
                        if (rowSplit[2] == "A") {
                            tmpDate = rowSplit[9].fromDefaultDateFormatStringToLocaleDate("ddMMyy")
                            tmpDate?.let {
                                if (it < firstDate) firstDate = it
                                if (it > lastDate) lastDate = it
                            }
                            // fields 3-6: latitude ddmm.mmmm N/S, longitude dddmm.mmmm E/W; field 1 the UTC time hhmmss
                            saveGpsPoint(GpsPoint(nmeaDegrees(rowSplit[3], rowSplit[4]), nmeaDegrees(rowSplit[5], rowSplit[6])),
                                DateTimeFormat.forPattern("ddMMyyHHmmss").withZoneUTC().parseMillis(rowSplit[9] + rowSplit[1].take(6)))
                        }
                    } catch (e: Exception) {
                        // A bad row posts an Error, but the loop goes on with the next row.
                        loadState.postValue(TrackerDataLoadState.Error(e))
                    }
                }
            }

            // Mode "0" reports only the first date and sends the reply command "R:65535". Any
            // other mode reports the date range with an empty command.
            if (lastRequest.split(":")[1] == "0") {
                val spn = SpannableStringBuilder().apply {
                    if (firstDate.year != 3000) {
                        // When the first date matches the stored one, an empty text is still
                        // posted.
                        if (this@TrackerDataViewModel.firstDate != firstDate) {
                            this@TrackerDataViewModel.firstDate = firstDate
                            append(lastRequest)
                                .append("  ")
                                .append(this@TrackerDataViewModel.firstDate?.toString("dd-MM-yyyy"))
                                .append("\n")
                        }
                    }
                }
                loadState.postValue(TrackerDataLoadState.DataReceiveSuccess(spn, "R:65535"))
            } else {
                val spn = SpannableStringBuilder().apply {
                    if (lastDate.year != 1970) {
                        if (this@TrackerDataViewModel.lastDate != lastDate) {
                            this@TrackerDataViewModel.lastDate = lastDate
                            append(lastRequest)
                                .append("  ")
                                .append(this@TrackerDataViewModel.firstDate?.toString("dd-MM-yyyy"))
                                .append(" - ")
                                .append(this@TrackerDataViewModel.lastDate?.toString("dd-MM-yyyy"))
                                .append("\n")
                        }
                    }
                }
                loadState.postValue(TrackerDataLoadState.DataReceiveSuccess(spn, ""))

                if (this.firstDate != null && this.lastDate != null) {
                    // The date range is checked, but the result is not used yet
                    !this.lastDate!!.isBefore(this.firstDate!!) && this.lastDate!!.isAfter(this.firstDate!!)
                } else {
                    // Whenever either stored date is null, the same no-data error is posted.
                    if (this.lastDate != null) {
                        if (this.firstDate == null) {
                            loadState.postValue(TrackerDataLoadState.Error(Throwable(res.getString(R.string.usb_no_data_at_tracker))))
                        }
                    } else {
                        loadState.postValue(TrackerDataLoadState.Error(Throwable(res.getString(R.string.usb_no_data_at_tracker))))
                    }
                }
            }
        }
    }

    /** Stores a point of the tracker's track under its id, at the time of the fix. */
    override fun saveGpsPoint(point: GpsPoint, time: Long) {
        // Each point gets its own coroutine and database call, and its own success post.
        viewModelScope.launch(Dispatchers.IO) {
            db.saveGpsPoints(listOf(Gps(point.latitude, point.longitude, time)), mTrackerId,
                error = { loadState.postValue(TrackerDataLoadState.Error(it)) },
                success = { loadState.postValue(TrackerDataLoadState.SavePointToDbSuccess) })
        }
    }

    /**
     * Converts NMEA ddmm.mmmm into degrees. For example, "4807.038" gives 48 degrees plus
     * 7.038/60, about 48.1173, and "S" or "W" makes the result negative.
     */
    private fun nmeaDegrees(value: String, hemisphere: String): Double {
        val raw = value.toDouble()
        val degrees = Math.floor(raw / 100)
        val result = degrees + (raw - degrees * 100) / 60
        return if (hemisphere == "S" || hemisphere == "W") -result else result
    }
}
