/*
 * Four race states, each carrying the resource id of its display string; ordinal follows the
 * declaration order.
 */
package org.weldaza.marshalone.objects.enums

import org.weldaza.marshalone.R

enum class RaceState(val stringId: Int) {
    REGISTRATION_OPENED(R.string.registration_opened),
    REGISTRATION_CLOSED(R.string.registration_closed),
    RACE_STARTED(R.string.race_started),
    RACE_CLOSED(R.string.race_closed)
}
