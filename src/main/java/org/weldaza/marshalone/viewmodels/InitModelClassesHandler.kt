/*
 * Appends the loaded class profiles to mClasses in their given order, but puts MEDIA and then ORG
 * last, after any entries already there.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.ClassProfile

internal class InitModelClassesHandler(private val model: RegistrationViewModel) :
    (ArrayList<ClassProfile>) -> Unit {
    override fun invoke(result: ArrayList<ClassProfile>) {
        var org: ClassProfile? = null
        var media: ClassProfile? = null
        // MEDIA and ORG classes are moved to the end of the list
        for (c in result) {
            // For example, [ORG, A, MEDIA, B] gives A, B, MEDIA, ORG; if ORG or MEDIA appears
            // twice, only the later one is kept.
            if (c.clUid == "ORG") org = c
            else if (c.clUid == "MEDIA") media = c
            else model.mClasses.add(c)
        }
        if (media != null) model.mClasses.add(media)
        if (org != null) model.mClasses.add(org)
    }
}
