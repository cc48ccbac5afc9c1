/*
 * Holds one lap record (timings, penalty, disqualification flag and a list of MarkData) and passes
 * it between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * then the mark count and each mark. CREATOR reads them back in exactly that order, so any field
 * change must be made at the same position in both.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable

import org.weldaza.utils.Service

data class LapData @JvmOverloads constructor(
    val rUid: String,
    val clUid: String,
    val cUid: String,
    val number: Int = 0,
    val time: Long = 0,
    val timeFromStart: Long = 0,
    val gapLeader: Long = 0,
    val penaltyTime: Long = 0,
    val penaltyReason: String = "",
    val dsq: Boolean = false,
    val marks: ArrayList<MarkData> = arrayListOf()
    ) : Parcelable {

    override fun toString(): String {
        return "$number ${Service.formatRaceTimeHHMMSS(time)} $rUid $clUid $cUid"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LapData> {
            override fun createFromParcel(source: Parcel): LapData {
                // The non-null assertion holds for parcels made by writeToParcel, which only
                // writes non-null String properties; a null here throws.
                val rUid: String = source.readString()!!
                val clUid: String = source.readString()!!
                val cUid: String = source.readString()!!
                val number = source.readInt()
                val time = source.readLong()
                val timeFromStart = source.readLong()
                val gapLeader = source.readLong()
                val penaltyTime = source.readLong()
                val penaltyReason = source.readString()!!
                // Decodes the 1/0 int that writeToParcel writes for dsq.
                val dsq = source.readInt() != 0
                val marksSize = source.readInt()
                val marks: ArrayList<MarkData> = arrayListOf()
                // A count of 0 gives an empty range, so marks stays empty; a count of 2 reads two
                // marks.
                for (i in 1..marksSize) {
                    // Each MarkData reads its own fields from the shared parcel, continuing from
                    // where the lap fields ended.
                    marks.add(MarkData.CREATOR.createFromParcel(source))
                }
                return LapData(
                    rUid,
                    clUid,
                    cUid,
                    number,
                    time,
                    timeFromStart,
                    gapLeader,
                    penaltyTime,
                    penaltyReason,
                    dsq,
                    marks
                )
            }

            override fun newArray(size: Int): Array<LapData?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rUid)
        dest.writeString(clUid)
        dest.writeString(cUid)
        dest.writeInt(number)
        dest.writeLong(time)
        dest.writeLong(timeFromStart)
        dest.writeLong(gapLeader)
        dest.writeLong(penaltyTime)
        dest.writeString(penaltyReason)
        dest.writeInt(if (dsq) 1 else 0)
        dest.writeInt(marks.size)
        for (data in marks) {
            data.writeToParcel(dest, flags)
        }
    }
}
