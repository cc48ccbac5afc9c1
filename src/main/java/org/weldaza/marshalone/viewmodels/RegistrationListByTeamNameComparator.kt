/*
 * Orders registration list elements ascending by team uid, with a null uid sorting before any
 * value.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

class RegistrationListByTeamNameComparator<T>: Comparator<RegistrationListElement> {
    override fun compare(a: RegistrationListElement, b: RegistrationListElement): Int {
        return compareValues(a.teamUid, b.teamUid)
    }
}
