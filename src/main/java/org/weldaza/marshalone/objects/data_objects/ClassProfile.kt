/*
 * Describes one competition class as an immutable, parcelable profile and turns its rules into
 * localized text through Android Resources. fullClassDescription chooses a fixed text for the
 * "ORG" and "MEDIA" class ids. For any other id it joins the competitor, finish and number
 * sections and the free-text description with blank lines. equals and hashCode are written by hand
 * over every constructor property. writeToParcel and Creator.createFromParcel must read and write
 * the same fields in the same order with the same primitive types.
 */
package org.weldaza.marshalone.objects.data_objects

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import org.weldaza.marshalone.R
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.utils.Service

data class ClassProfile @JvmOverloads constructor(
    val rUid: String,
    val clUid: String,
    val name: String = "",
    val raceTime: Int = 0,
    val laps: Int = 0,
    val leaderFinish: Boolean = false,
    val minLapTime: Int = 0,
    val finishCloseTime: Int = 0,
    val finishCloseTimeByFirstStart: Boolean = true,
    val firstLapCounts: Boolean = true,
    val checkpoints: String = "",
    val DTStartP : Long = 0,
    val DTFinP : Long = 0,
    val leaderTimeoutMark : Long = 0,
    val showInMarksList: Boolean = true,
    val numbersAssignedByOrg : Boolean = false,
    val fromNumber : Long = 0,
    val toNumber : Long = 0,
    val minAge: Int = 0,
    val maxAge: Int = 0,
    val allowedGender: Gender = Gender.UNDEFINED,
    val crewClass : Boolean = false,
    val minCrewMembers : Int = 2,
    val maxCrewMembers : Int = 2,
    val description: String = ""
) : Parcelable {

    /**
     * Returns only the name, so string templates and any code that calls toString() show the
     * display name instead of the data-class field dump.
     */
    override fun toString(): String {
        return name
    }

    fun fullClassDescription(res: Resources): String {
        // The "ORG" class ignores the description property, "MEDIA" adds it after its fixed text,
        // and every other id gets the full generated rule text.
        return when (clUid) {
            "ORG" -> {
                res.getString(R.string.msg_organizer_class_description)
            }
            "MEDIA" -> {
                res.getString(R.string.msg_media_class_description) + "\n\n" + description
            }
            else -> {
                competitorsRequirementsDescription(res) + "\n\n" +
                        finishConditionsDescription(res) + "\n\n" +
                        numbersAssignmentDescription(res) + "\n\n" +
                        description
            }
        }
    }

    /**
     * Builds up to three lines: an optional crew-size line, then an age line and then a gender
     * line, with no newline after the gender line.
     */
    fun competitorsRequirementsDescription(res: Resources): String {
        var desc = ""
        if (crewClass) {
            // If both crew counts are equal, a single count is shown, so min 2 and max 2 give
            // helper_crew_class with "2". If they differ, the range string is used, so min 2 and
            // max 4 give helper_crew_class_members_range with "2" and "4".
            desc += (if(minCrewMembers == maxCrewMembers)
                res.getString(R.string.helper_crew_class, minCrewMembers.toString())
            else
                res.getString(
                    R.string.helper_crew_class_members_range,
                    minCrewMembers.toString(),
                    maxCrewMembers.toString()
                )) + "\n"
        }
        when {
            // A zero age bound means there is no bound on that side. For example, minAge 18 with
            // maxAge 0 picks the minimum-age text, and 0 with 0 falls to the any-age text.
            this.minAge > 0 && this.maxAge == 0 -> {
                desc += res.getString(
                    R.string.s_permitted_min_age,
                    res.getQuantityString(R.plurals.years_plural, minAge, minAge)
                )
            }
            this.minAge == 0 && this.maxAge > 0 -> {
                desc += res.getString(
                    R.string.s_permitted_max_age,
                    res.getQuantityString(R.plurals.years_plural, maxAge, maxAge)
                )
            }
            this.minAge > 0 && this.maxAge > 0 -> {
                desc += res.getString(
                    R.string.s_permitted_age_range,
                    res.getQuantityString(R.plurals.years_plural, minAge, minAge),
                    res.getQuantityString(R.plurals.years_plural, maxAge, maxAge)
                )
            }
            else -> {
                desc += res.getString(R.string.s_any_age_permitted)
            }
        }
        desc += "\n"

        // This when is used as an expression, so it must cover every Gender constant, and adding a
        // new constant will not compile until it is handled here.
        desc += res.getString(when (allowedGender) {
            Gender.UNDEFINED -> R.string.s_any_gender
            Gender.MALE -> R.string.s_only_male
            Gender.FEMALE -> R.string.s_only_female
        })

        return desc
    }

    /**
     * Always gives a line saying who assigns the numbers, then adds the number range if fromNumber
     * is set.
     */
    fun numbersAssignmentDescription(res: Resources): String {
        var desc = ""

        desc += res.getString(
            if (numbersAssignedByOrg) R.string.s_numbers_assigned_org
            else R.string.s_numbers_choosen_by_competitors
        ) + "\n"

        // Only fromNumber decides whether the range is shown; toNumber is printed as stored, for
        // example "1" and "100".
        if (fromNumber != 0L ) {
            desc += res.getString(
                R.string.helper_numbers_range,
                fromNumber.toString(),
                toNumber.toString()
            )
        }

        return desc
    }

    /**
     * Each rule that is present adds one line. The first line combines the time and lap limits, so
     * raceTime 60 with laps 3 gives the formatted 3600 seconds, then " + ", then the plural form
     * for 3 laps.
     */
    fun finishConditionsDescription(res: Resources):String {
        var desc = ""
        if (raceTime > 0) {
            // raceTime is stored in minutes and the formatter takes seconds, so 90 becomes 5400.
            desc += Service.parseSecondsToHHMMSS(res, raceTime * 60)
            if (laps > 0) {
                desc += " + " + res.getQuantityString(R.plurals.s_laps, laps, laps)
            }
        } else if (laps > 0) {
            desc += res.getQuantityString(R.plurals.s_laps, laps, laps)
        }
        // This newline is added even when there is neither a time nor a lap limit, which leaves
        // the first line empty.
        desc += "\n"
        if (leaderFinish) {
            desc += res.getString(R.string.s_finish_after_leader) + "\n"
        }
        if (minLapTime > 0) {
            // minLapTime goes to the formatter without scaling, so it is treated as seconds,
            // unlike raceTime and finishCloseTime.
            desc += res.getString(R.string.s_minLapTime) + ' ' +
                    Service.parseSecondsToHHMMSS(
                        res,
                        minLapTime
                    ) + "\n"
        }
        if (finishCloseTime > 0) {
            // finishCloseTime is in minutes like raceTime and is multiplied by 60 before
            // formatting, so 15 becomes 900 seconds.
            desc += res.getString(
                R.string.s_fin_close_time_description,
                Service.parseSecondsToHHMMSS(res, finishCloseTime * 60)
            ) + "\n"
        }

        // The checkpoints line is added only when the stored string has at least one character.
        if (!checkpoints.equals("", true)) {
            desc += res.getString(R.string.s_checkpoints_description, checkpointsDescription(checkpoints))
        }
        return desc
    }

    // Comma-joined checkpoint names with any "(", "[" or "{" suffixes cut off
    private fun checkpointsDescription(checkpoints: String): String {
        var res = ""
        // Names are split only on a comma followed by a space, so "A,B" stays one entry. For
        // example, "CP1(3), CP2[x]" becomes "CP1,CP2", joined without the space.
        val checks = checkpoints.split(", ",  ignoreCase = false)
        for (s in checks) {
            // Each cut keeps the text before the first "(", then before the first "[", then before
            // the first "{", whichever of them appear.
            val checkpointName = s.split("(",  ignoreCase = false)[0].split("[", ignoreCase = false)[0].split("{", ignoreCase = false)[0]
            res += checkpointName + ","
        }
        // Removes the comma added after the last name.
        if (res.length > 0) res = res.substring(0, res.length - 1)

        return res
    }

    /**
     * Compares the same properties that hashCode mixes. A new constructor property has to be added
     * to both methods, and to the parcel code, to keep equal objects hashing alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClassProfile) return false
        if (rUid != other.rUid) return false
        if (clUid != other.clUid) return false
        if (name != other.name) return false
        if (raceTime != other.raceTime) return false
        if (laps != other.laps) return false
        if (leaderFinish != other.leaderFinish) return false
        if (minLapTime != other.minLapTime) return false
        if (finishCloseTime != other.finishCloseTime) return false
        if (finishCloseTimeByFirstStart != other.finishCloseTimeByFirstStart) return false
        if (firstLapCounts != other.firstLapCounts) return false
        if (checkpoints != other.checkpoints) return false
        if (DTStartP != other.DTStartP) return false
        if (DTFinP != other.DTFinP) return false
        if (leaderTimeoutMark != other.leaderTimeoutMark) return false
        if (showInMarksList != other.showInMarksList) return false
        if (numbersAssignedByOrg != other.numbersAssignedByOrg) return false
        if (fromNumber != other.fromNumber) return false
        if (toNumber != other.toNumber) return false
        if (minAge != other.minAge) return false
        if (maxAge != other.maxAge) return false
        if (allowedGender != other.allowedGender) return false
        if (crewClass != other.crewClass) return false
        if (minCrewMembers != other.minCrewMembers) return false
        if (maxCrewMembers != other.maxCrewMembers) return false
        if (description != other.description) return false

        return true
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme. Booleans count as 1 or 0, Longs
     * use their own hashCode, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = rUid.hashCode()
        result = 31 * result + clUid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + raceTime
        result = 31 * result + laps
        result = 31 * result + (if (leaderFinish) 1 else 0)
        result = 31 * result + minLapTime
        result = 31 * result + finishCloseTime
        result = 31 * result + (if (finishCloseTimeByFirstStart) 1 else 0)
        result = 31 * result + (if (firstLapCounts) 1 else 0)
        result = 31 * result + checkpoints.hashCode()
        result = 31 * result + DTStartP.hashCode()
        result = 31 * result + DTFinP.hashCode()
        result = 31 * result + leaderTimeoutMark.hashCode()
        result = 31 * result + (if (showInMarksList) 1 else 0)
        result = 31 * result + (if (numbersAssignedByOrg) 1 else 0)
        result = 31 * result + fromNumber.hashCode()
        result = 31 * result + toNumber.hashCode()
        result = 31 * result + minAge
        result = 31 * result + maxAge
        result = 31 * result + allowedGender.hashCode()
        result = 31 * result + (if (crewClass) 1 else 0)
        result = 31 * result + minCrewMembers
        result = 31 * result + maxCrewMembers
        result = 31 * result + description.hashCode()
        return result
    }

    /**
     * Returns 0 because only strings and primitives are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are stored as the ints 1 and 0, and the gender is stored as its enum name. The
     * write order here is the exact order that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rUid)
        parcel.writeString(clUid)
        parcel.writeString(name)
        parcel.writeInt(raceTime)
        parcel.writeInt(laps)
        parcel.writeInt(if (leaderFinish) 1 else 0)
        parcel.writeInt(minLapTime)
        parcel.writeInt(finishCloseTime)
        parcel.writeInt(if (finishCloseTimeByFirstStart) 1 else 0)
        parcel.writeInt(if (firstLapCounts) 1 else 0)
        parcel.writeString(checkpoints)
        parcel.writeLong(DTStartP)
        parcel.writeLong(DTFinP)
        parcel.writeLong(leaderTimeoutMark)
        parcel.writeInt(if (showInMarksList) 1 else 0)
        parcel.writeInt(if (numbersAssignedByOrg) 1 else 0)
        parcel.writeLong(fromNumber)
        parcel.writeLong(toNumber)
        parcel.writeInt(minAge)
        parcel.writeInt(maxAge)
        // Gender.valueOf reads this name back and throws IllegalArgumentException if no constant
        // with that name exists.
        parcel.writeString(allowedGender.name)
        parcel.writeInt(if (crewClass) 1 else 0)
        parcel.writeInt(minCrewMembers)
        parcel.writeInt(maxCrewMembers)
        parcel.writeString(description)
    }

    class Creator : Parcelable.Creator<ClassProfile> {
        /**
         * Reads each field in the order writeToParcel wrote it, and any nonzero int becomes true.
         * The non-null assertions hold because every string property is non-nullable when it is
         * written.
         */
        override fun createFromParcel(parcel: Parcel): ClassProfile {
            return ClassProfile(
                rUid = parcel.readString()!!,
                clUid = parcel.readString()!!,
                name = parcel.readString()!!,
                raceTime = parcel.readInt(),
                laps = parcel.readInt(),
                leaderFinish = parcel.readInt() != 0,
                minLapTime = parcel.readInt(),
                finishCloseTime = parcel.readInt(),
                finishCloseTimeByFirstStart = parcel.readInt() != 0,
                firstLapCounts = parcel.readInt() != 0,
                checkpoints = parcel.readString()!!,
                DTStartP = parcel.readLong(),
                DTFinP = parcel.readLong(),
                leaderTimeoutMark = parcel.readLong(),
                showInMarksList = parcel.readInt() != 0,
                numbersAssignedByOrg = parcel.readInt() != 0,
                fromNumber = parcel.readLong(),
                toNumber = parcel.readLong(),
                minAge = parcel.readInt(),
                maxAge = parcel.readInt(),
                allowedGender = Gender.valueOf(parcel.readString()!!),
                crewClass = parcel.readInt() != 0,
                minCrewMembers = parcel.readInt(),
                maxCrewMembers = parcel.readInt(),
                description = parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator
         * requires.
         */
        override fun newArray(size: Int): Array<ClassProfile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClassProfile> = Creator()
    }
}
