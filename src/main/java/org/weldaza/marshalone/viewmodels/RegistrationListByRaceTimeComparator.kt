/*
 * Orders pairs ascending by second value after toLong, so 1.2 and 1.9 tie.
 */
package org.weldaza.marshalone.viewmodels

class RegistrationListByRaceTimeComparator<T>: Comparator<Pair<*, Number>> {
    override fun compare(a: Pair<*, Number>, b: Pair<*, Number>): Int {
        return compareValues(a.second.toLong(), b.second.toLong())
    }
}
