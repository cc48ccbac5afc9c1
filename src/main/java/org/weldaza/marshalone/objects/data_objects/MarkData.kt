/*
 * Holds one mark for a marshal, keyed by three string ids, with its time and several derived time
 * values, and lets Android pass it between components as a Parcelable. writeToParcel writes the
 * fields in declaration order and CREATOR reads them back in that same order. Reordering or adding
 * a field on one side only would shift every later value.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable

import org.weldaza.utils.Service

data class MarkData @JvmOverloads constructor(
    val rUid: String,
    val clUid: String,
    val cUid: String,
    val marshal: Int = 0,
    val time: Long = 0,
    val timeFromPreviousMark: Long = 0,
    val timeFromLapStart: Long = 0,
    val timeFromRaceStart: Long = 0,
    val gapLeader: Long = 0,
    val timebar: Long = 0,
    val obligatory: Boolean = false,
    val joker: Boolean = false,
    val manualEdit: String = ""
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rUid)
        parcel.writeString(clUid)
        parcel.writeString(cUid)
        parcel.writeInt(marshal)
        parcel.writeLong(time)
        parcel.writeLong(timeFromPreviousMark)
        parcel.writeLong(timeFromLapStart)
        parcel.writeLong(timeFromRaceStart)
        parcel.writeLong(gapLeader)
        parcel.writeLong(timebar)
        // Parcel has no boolean slot here, so each flag is written as 1 or 0, and createFromParcel
        // reads any nonzero value as true.
        parcel.writeInt(if (obligatory) 1 else 0)
        parcel.writeInt(if (joker) 1 else 0)
        parcel.writeString(manualEdit)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // Prints the marshal number first, then the time formatted by Service, then the three ids.
        return "$marshal ${Service.formatTime(time)} $rUid $clUid $cUid"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarkData> {
            override fun createFromParcel(parcel: Parcel): MarkData {
                // Each read must follow the write order exactly, and `!!` throws if a string slot
                // reads back as null.
                return MarkData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MarkData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
