/*
 * Attachment holds a typed url and description and passes through Android Parcel. Its Creator
 * reads the fields back in the same order that writeToParcel writes them. It also converts to and
 * from a "url$description" string and copies itself through a Gson JSON round trip.
 */
package org.weldaza.marshalone.objects.misc

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class Attachment @JvmOverloads constructor(
    val attachmentType: AttachmentTypes,
    val url: String = "",
    val description: String = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Attachment> = Creator()

        /**
         * Builds a new list that holds a clone of each element, so adding to or removing from
         * either list leaves the other unchanged.
         */
        fun cloneAttachmentList(attachmentList: ArrayList<Attachment>): ArrayList<Attachment> {
            val cloneAttached: ArrayList<Attachment> = ArrayList()
            for (attached in attachmentList)
                cloneAttached.add(attached.clone())
            return cloneAttached
        }

        // Parses the "url$description" form produced by toString()
        fun parseFromString(attachmentType: AttachmentTypes, attachmentInfo: String): Attachment {
            // Text before the first "$" becomes the url and text up to the second "$" becomes the
            // description; "a$b" gives url "a" and description "b", while "a" gives an empty
            // description.
            return Attachment(
                attachmentType,
                attachmentInfo.split("$")[0],
                if (attachmentInfo.split("$").size > 1)
                    attachmentInfo.split("$")[1]
                else ""
            )
        }
    }

    class Creator : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            // Reads the type name, url and description in write order; valueOf throws on an
            // unknown name, and !! throws if a string is null.
            return Attachment(
                AttachmentTypes.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }

    enum class AttachmentTypes {
        IMAGE, FILE, LINK, TRACK
    }

    fun clone(): Attachment = Gson().fromJson(Gson().toJson(this), Attachment::class.java)

    override fun toString(): String {
        // The doubled dollar emits a literal "$" between the fields, which is the separator
        // parseFromString splits on.
        return "$url$$description"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Attachment) return false

        if (attachmentType != other.attachmentType) return false
        if (url != other.url) return false
        if (description != other.description) return false

        return true
    }


    override fun hashCode(): Int {
        var result = attachmentType.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(attachmentType.name)
        parcel.writeString(url)
        parcel.writeString(description)
    }
}
