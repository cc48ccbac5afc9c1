/*
 * Holds one race participant's data and lets Android pass it between components as a Parcelable.
 * writeToParcel writes every constructor field in declaration order, with the nested Gps writing
 * its own fields inline. CREATOR rebuilds the object by reading values back by position only,
 * because a parcel carries no field names. Adding, removing or reordering a field on one side
 * without the other shifts every later read onto the wrong value or type.
 */
package org.weldaza.osm.clean.domain.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Only color, GPSTracker and distance are var; distance defaults to 0.0 but is still parcelled, so
 * a restored User keeps whatever value was set.
 */
class User(
    val name: String,
    val number: String,
    val GPS: Gps,
    val city: String,
    val onStart: Long,
    val startTime: Long,
    val team: String,
    val cUID: String,
    var color: Int,
    var GPSTracker: String,
    val startGPStime: Long,
    val finGPStime: Long,
    val lastMark: Int,
    val lastMarkTime: Long,
    val regInfo: String,
    val birthDate: String,
    val citizenship: String,
    val phone: String,
    val photoUid: String,
    val finTime: Long,
    val penalty: Long,
    val DNF: Int,
    val DNFComment: String,
    val lap: Int,
    val lapsTimes: String,
    val time: Long,
    var distance: Double=0.0,
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(number)
            // Gps is written straight into this parcel, not as a nested parcelable, so
            // createFromParcel must call Gps.CREATOR at exactly this position.
            GPS.writeToParcel(parcel, flags)
            writeString(city)
            writeLong(onStart)
            writeLong(startTime)
            writeString(team)
            writeString(cUID)
            writeInt(color)
            writeString(GPSTracker)
            writeLong(startGPStime)
            writeLong(finGPStime)
            writeInt(lastMark)
            writeLong(lastMarkTime)
            writeString(regInfo)
            writeString(birthDate)
            writeString(citizenship)
            writeString(phone)
            writeString(photoUid)
            writeLong(finTime)
            writeLong(penalty                     )
            writeInt(DNF              )
            writeString(DNFComment              )
            writeInt(lap              )
            writeString(lapsTimes              )
            writeLong(time              )
            writeDouble(distance              )
        }
    }

    /**
     * Returns 0 because the flattened content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        // Reads fields in the same order as writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): User {
            // Each readString is forced with !!, so a null where a string is expected throws
            // NullPointerException during unparcelling.
            return User(
                parcel.readString()!!,
                parcel.readString()!!,
                Gps.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readDouble()
            )
        }

        /**
         * Returns an all-null array of the requested size, which Parcelable.Creator needs for
         * typed arrays.
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
