/*
 * Parcelable team profile where every field has a default, so a team can be created empty.
 */
package org.weldaza.marshalone.objects.data_objects

import android.os.Parcelable
import java.util.UUID
import kotlinx.parcelize.Parcelize
import org.weldaza.marshalone.objects.misc.Attachment

@Parcelize
data class TeamProfile @JvmOverloads constructor(
    val tUid: String = UUID.randomUUID().toString(),
    val name: String = "",
    val motto: String = "",
    val logo: Attachment = Attachment(Attachment.AttachmentTypes.IMAGE)
) : Parcelable{

    /**
     * Text form is just the team name.
     */
    override fun toString(): String {
        return name
    }

}
