/*
 * Holds one registration entry, combining class, competitor, timing, penalty and list-display
 * fields in a parcelable data class. Identity uses only the rUid, cUid and clUid uids, so the
 * mutable result and UI fields can change without altering equality or hash placement.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import org.weldaza.marshalone.objects.misc.Attachment

/**
 * Parcelize generates the parcel code from every constructor property, so Attachment, Tracker and
 * LapData must be types it can write; JvmOverloads gives Java callers overloads that fall back to
 * these defaults.
 */
@Parcelize
data class RegistrationListElement @JvmOverloads constructor(
    val rUid: String,
    val clUid: String = "",
    val className: String = "",
    val isCrewClass: Boolean = false,
    val number: String = "",
    val cUid: String = "",
    val competitorName: String = "",
    val phone: String = "",
    val city: String = "",
    val age: Int = 0,
    val competitorInfo: String = "",
    val team: String = "",
    val registrationInfo: String = "",
    val registrationTime: Long = 0,
    val photo: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
    val crewMembers: String = "",
    val tracker: Tracker = Tracker(),
    val isStarted: Boolean = false,
    val isPaid: Boolean = false,
    val isConfirmed: Boolean = false,
    val isBirthday: Boolean = false,
    val hasNfc: Boolean = false,
    val hasRfid: Boolean = false,
    val hasClSensor: Boolean = false,
    val teamUid: String = "",
    var position: Int = 0,
    var startTime: Long = 0,
    var finishTime: Long = 0,
    var raceTime: Long = 0,
    var penalty: Int = 0,
    var laps: Int = 0,
    var dnf: Int = 0,
    var dnfComment: String = "",
    var penaltyComment: String = "",
    var techCheckTime: Long = 0,
    var techCheckComment: String = "",
    var orgComment: String = "",
    var gapLeader: Long = 0,
    val lapsData: ArrayList<LapData> = arrayListOf(),
    var isVisible: Boolean = true,
    var isChecked: Boolean = false,
    var showResultsDetails: Boolean = false
) : Parcelable {

    // Two elements are equal when registration, competitor and class uids match
    override fun equals(other: Any?): Boolean {
        // The safe cast yields null for null or foreign types, which then fall through to false.
        if (other as? RegistrationListElement != null) {
            return (other.rUid == this.rUid && other.cUid == this.cUid && other.clUid == this.clUid)
        }
        return false
    }

    /**
     * Mixes the same three uids as equals with the multiplier 31, so equal elements always hash
     * alike; change both methods together.
     */
    override fun hashCode(): Int {
        var result = rUid.hashCode()
        result = 31 * result + cUid.hashCode()
        result = 31 * result + clUid.hashCode()
        return result
    }
}
