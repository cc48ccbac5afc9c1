/*
 * Holds a parcelable competitor record whose fields all default to empty values. Age is fixed at
 * construction, and the birthday check is evaluated on demand. Both use the same fallback when
 * birthDate is empty or "undefined": 31 December of a numeric birthYear, otherwise today. Two
 * field-by-field comparisons exist, and only one of them checks cUid.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import kotlinx.parcelize.Parcelize
import org.joda.time.LocalDate
import org.joda.time.Years
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.utils.isNotNumeric

@Parcelize
data class CompetitorProfile(
        val cUid: String = "",
        val name: String = "",
        val phone : String = "",
        val birthYear : String = "",
        val city : String = "",
        val insuranceNo : String = "",
        val insuranceValidThru : String = "",
        val team : String = "",
        val info: String = "",
        val birthDate : String = "",
        val photo: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE),
        val email : String = "",
        val citizenship : String = "",
        val sportTitle : String = "",
        val gender: Gender = Gender.UNDEFINED,
) : Parcelable {

    /**
     * Declared outside the constructor, so it is left out of the data-class equals, hashCode and
     * copy, and it is derived again each time an instance is built.
     */
    val age : Int

    /*
        note: age calculation and isBirthday() assume that a competitor
        without birthDate may have only the year of birth set, without
        month & day, thus 31 December is used to calculate age & birthday.
     */
    init {
        var tmpBirthDate = birthDate
        if (tmpBirthDate.isEmpty() || tmpBirthDate.lowercase(Locale.getDefault()) == "undefined") {
            // For example, birthYear "1990" becomes "1990-12-31", so the age counts one year less
            // than the plain year difference until 31 December. Falling back to today gives an age
            // of 0.
            tmpBirthDate = if (birthYear.isNotEmpty() && !birthYear.isNotNumeric()) "$birthYear-12-31"
            else LocalDate().toString()
        }
        // Joda's LocalDate.parse throws on a birthDate that is not an ISO date, so such a value
        // makes construction fail.
        age = Years.yearsBetween(LocalDate.parse(tmpBirthDate), LocalDate()).years
    }

    override fun toString(): String {
        return "$name ($city)"
    }

    fun isEqualsExactly(cp: CompetitorProfile): Boolean {
        // photo is compared by its string form and gender by its value, and birthYear is not
        // compared.
        return cUid == cp.cUid && name == cp.name && phone == cp.phone && birthDate == cp.birthDate &&
                city == cp.city && insuranceNo == cp.insuranceNo &&insuranceValidThru == cp.insuranceValidThru &&
                team == cp.team && info == cp.info && photo.toString() == cp.photo.toString() &&
                email == cp.email && citizenship == cp.citizenship && sportTitle == cp.sportTitle &&
                gender.value == cp.gender.value
    }

    fun isEqualsIgnoreUid(cp: CompetitorProfile): Boolean {
        return name == cp.name && phone == cp.phone &&
                birthDate == cp.birthDate && city == cp.city && insuranceNo == cp.insuranceNo &&
                insuranceValidThru == cp.insuranceValidThru && team == cp.team && info == cp.info &&
                photo.toString() == cp.photo.toString() && email == cp.email && citizenship == cp.citizenship &&
                sportTitle == cp.sportTitle && gender.value == cp.gender.value
    }


    fun isBirthday(): Boolean {
        var tmpBirthDate = birthDate
        // As in init, "undefined" in any case is also treated as a missing date.
        if (tmpBirthDate.isEmpty() || tmpBirthDate.lowercase(Locale.getDefault()) == "undefined") {
            // Clearing a non-numeric year makes the next step use today, so the method then
            // returns true.
            tmpBirthDate = if (birthYear.isNotNumeric()) ""
            else birthYear
            tmpBirthDate = if (tmpBirthDate.isEmpty()) LocalDate().toString()
            else "$tmpBirthDate-12-31"
        }
        val birthDateLocalDate = LocalDate.parse(tmpBirthDate)
        // Only the month and day are compared, so a year-only profile matches on 31 December
        // alone.
        return (birthDateLocalDate.monthOfYear == LocalDate().monthOfYear &&
                birthDateLocalDate.dayOfMonth == LocalDate().dayOfMonth)
    }
}
