/*
 * GpsPoint stores a latitude, longitude and description and passes through Android Parcel. The
 * CREATOR companion reads back the two doubles and the string in the order that writeToParcel
 * writes them. The class also renders comma-separated text and copies itself through a Gson round
 * trip.
 */
package org.weldaza.marshalone.objects.misc

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class GpsPoint(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val description: String = ""
) :
    Parcelable {

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<GpsPoint> {

        override fun createFromParcel(parcel: Parcel): GpsPoint {
            return GpsPoint(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<GpsPoint?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        // GpsPoint(1.5, 2.0, "gate") prints "1.5,2.0,gate", while toLatLonString gives "1.5,2.0".
        return "$latitude,$longitude,$description"
    }

    fun toLatLonString(): String {
        return "$latitude,$longitude"
    }

    fun clone(): GpsPoint = Gson().fromJson(Gson().toJson(this), GpsPoint::class.java)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GpsPoint) return false

        // Coordinates match only when compareTo returns zero for each one.
        if (latitude.compareTo(other.latitude) != 0) return false
        if (longitude.compareTo(other.longitude) != 0) return false
        if (description != other.description) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(description)
    }
}
