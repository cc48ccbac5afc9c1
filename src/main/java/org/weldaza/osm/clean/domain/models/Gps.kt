package org.weldaza.osm.clean.domain.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A position fix. Gson fills the fields by their names lat, lon and time. writeToParcel and
 * createFromParcel handle the fields in the same order.
 */
class Gps(latitude: Double, longitude: Double, var time: Long) : Parcelable {
    val lat: Double = latitude
    val lon: Double = longitude

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Gps> {
        override fun createFromParcel(parcel: Parcel): Gps {
            return Gps(parcel.readDouble(), parcel.readDouble(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<Gps?> {
            return arrayOfNulls(size)
        }
    }
}
