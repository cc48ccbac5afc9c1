/*
 * Parcelable pairing of a class profile with a mutable first start time that defaults to zero.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RegistrationListClassProfile @JvmOverloads constructor(
    val classProfile: ClassProfile,
    var firstStartTime: Long = 0
): Parcelable {

    /**
     * Renders as the class name only, hiding the start time.
     */
    override fun toString(): String {
        return classProfile.name
    }

}
