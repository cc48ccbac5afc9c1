package org.weldaza.marshalone.objects.data_objects

import android.os.Parcelable

import java.util.UUID

import kotlinx.parcelize.Parcelize

/**
 * One row of an imported registrations file. The file's home station, rank and group columns stand
 * for the competitor's city, sport titles and the registration info; the file has no start number
 * or gender column, so those stay empty. uid tells rows apart while they are checked and edited;
 * cUid and clUid are filled when an existing competitor and class are found, and importState holds
 * the messages of the checks ("" when the row can be imported).
 */
@Parcelize
data class ImportedRegistration(
    val surname: String = "",
    val phone: String = "",
    val group: String = "",
    val className: String = "",
    val name: String = "",
    val rank: String = "",
    val birthYear: String = "",
    val team: String = "",
    val homeStation: String = "",
    val email: String = "",
    val birthDate: String = "",
    val number: String = "",
    val gender: String = "",
    val city: String = homeStation,
    val sportTitles: String = rank,
    val regInfo: String = group,
    val uid: String = UUID.randomUUID().toString(),
    var cUid: String = "",
    var clUid: String = "",
    var importState: String = "",
    var isChecked: Boolean = false
) : Parcelable
