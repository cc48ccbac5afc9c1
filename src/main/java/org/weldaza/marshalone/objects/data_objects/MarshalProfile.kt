/*
 * Describes a marshal by number, name, phone and GpsPoint position, tied to an rUid and a cUid,
 * and makes it Parcelable. The position is written inline by GpsPoint's own writeToParcel after
 * the five scalar fields. It is read back through GpsPoint.CREATOR at the same point, so both rely
 * on GpsPoint reading exactly what it writes.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcel
import android.os.Parcelable

import org.weldaza.marshalone.objects.misc.GpsPoint

data class MarshalProfile(
    val rUid: String,
    val number: Int,
    val cUid: String,
    val name: String,
    val phone: String,
    val positionLatLon: GpsPoint,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rUid)
        parcel.writeInt(number)
        parcel.writeString(cUid)
        parcel.writeString(name)
        parcel.writeString(phone)
        positionLatLon.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MarshalProfile> {
            override fun createFromParcel(parcel: Parcel): MarshalProfile {
                // Strings are read in write order, and `!!` throws if any reads back as null.
                return MarshalProfile(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    GpsPoint.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<MarshalProfile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
