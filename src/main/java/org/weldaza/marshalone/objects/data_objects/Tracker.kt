/*
 * Holds a tracker's id plus status fields that start at -1, "-" or false to mean not yet set; the
 * mutable fields are filled in after construction.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable

class Tracker(val id: String = "") : Parcelable {
    var checked = false
    var lastDataAt = -1L
    var battery = -1
    var networkState = -1
    var returnedAt = -1L
    var version: String = "-"

    override fun describeContents() = 0

    /**
     * Only id is written to the parcel, so a tracker rebuilt from a Parcel has every other field
     * back at its default.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<Tracker> {
        /**
         * If readString() gives null, the !! throws instead of building a tracker.
         */
        override fun createFromParcel(parcel: Parcel) = Tracker(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Tracker?>(size)
    }
}
