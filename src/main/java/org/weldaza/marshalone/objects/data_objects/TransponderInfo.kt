/*
 * Pairs a transponder number with a timestamp, prints them as the number followed by a date and a
 * time, and carries both through a Parcel.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable
import org.weldaza.utils.Service

data class TransponderInfo(val number: Short, val timestamp: Long) : Parcelable {
    override fun toString() = "$number ${Service.formatDate(timestamp)} ${Service.formatTime(timestamp)}"

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is TransponderInfo)
            return false

        if (number != other.number)
            return false
        if (timestamp != other.timestamp)
            return false

        return true
    }

    /**
     * Both fields feed the hash, so equal objects get equal codes. Example: number 3 and timestamp
     * 10 give 31 * 3 + 10 = 103.
     */
    override fun hashCode(): Int {
        var result = number.toInt()
        result = 31 * result + timestamp.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Short is widened to Int here and narrowed back with toShort() on read;
        // createFromParcel must read in this same order, Int then Long.
        dest.writeInt(number.toInt())
        dest.writeLong(timestamp)
    }

    companion object CREATOR : Parcelable.Creator<TransponderInfo> {
        override fun createFromParcel(parcel: Parcel) = TransponderInfo(
            parcel.readInt().toShort(),
            parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<TransponderInfo?>(size)
    }
}
