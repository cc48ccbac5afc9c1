/*
 * Lists the three kinds of auxiliary marker, each paired with the string resource id of its label.
 */
package org.weldaza.osm.clean.presentation.model

import org.weldaza.marshalone.R

enum class AuxiliaryMarkerType(val stringId: Int) {
    MARSHAL_POSITION(R.string.auxiliary_marker_marshal),
    SPECTATOR_POSITION(R.string.auxiliary_marker_spectator),
    MEDIA_POSITION(R.string.auxiliary_marker_media)
}
