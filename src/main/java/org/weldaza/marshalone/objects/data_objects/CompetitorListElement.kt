package org.weldaza.marshalone.objects.data_objects

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize still writes all four properties, not just cUid.
 */
@Parcelize
data class CompetitorListElement @JvmOverloads constructor(
    val cUid: String = "",
    val name: String = "",
    val city: String = "",
    val birthYear: String = ""
) : Parcelable {

    // Objects are equals if they have identical cUid
    override fun equals(other: Any?): Boolean {
        // Name, city and birthYear are ignored, so entries sharing a cUid collapse in sets and map
        // keys.
        return other is CompetitorListElement && other.cUid == cUid
    }

    // Must match equals, which only compares cUid
    override fun hashCode(): Int {
        return cUid.hashCode()
    }
}
