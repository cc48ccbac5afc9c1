/*
 * Immutable row data for one race in a list, where only id, date and name must be given and the
 * rest have defaults.
 */
package org.weldaza.marshalone.objects.data_objects

import org.weldaza.marshalone.objects.misc.Attachment

data class RaceListElement @JvmOverloads constructor(
    val rUID: String,
    val date: String,
    val name: String,
    val city: String = "",
    val privateRace: Boolean = false,
    val logo: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
    val titlePicture: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
    val rating: Float = 0f,
    val sportType: String = "",
    val organizerTeamName: String = "",
    val competitorsCount: Int = 0
)
