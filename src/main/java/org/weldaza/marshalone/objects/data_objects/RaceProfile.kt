/*
 * Holds one race's settings and display data as an immutable value; every field except rUID has a
 * default, so a profile can be built from the identifier alone.
 */
package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.misc.GpsPoint

data class RaceProfile @JvmOverloads constructor(
    val rUID: String,
    val date: String = "",
    val name: String = "",
    val city: String = "",
    val timezone: Int = 0,
    val timezoneId: String = "",
    val privateRace: Boolean = false,
    val partialLapCountMethod: Int = 0,
    val totalsCountBy: Int = 0,
    val showOnlyConfirmed: Int = 0,
    val useNfc: Boolean = false,
    val useRfid: Boolean = false,
    val useTrackers: Boolean = false,
    val useCurrentLoop: Boolean = false,
    val description: String = "",
    val location: GpsPoint = GpsPoint(),
    val logo: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
    val titlePicture: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
    val rating: Float = 0F,
    val sportType: String = "",
    val infoFieldName: String = "",
    val organizerTeamName: String = "",
    val competitorsCount: Int = 0,
    val hasTeamStandings: Boolean = false,
    val raceState: RaceState = RaceState.REGISTRATION_OPENED
)
