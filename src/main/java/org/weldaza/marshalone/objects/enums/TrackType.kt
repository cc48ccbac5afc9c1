/*
 * Four track kinds, each carrying the resource id of the string shown for it.
 */
package org.weldaza.marshalone.objects.enums

import org.weldaza.marshalone.R

enum class TrackType(val stringId: Int) {
    MASTER(R.string.master_track),
    RESCUE(R.string.resque_track),
    SPECTATOR(R.string.spectator_track),
    USER(R.string.user_track)
}
