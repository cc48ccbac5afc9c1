/*
 * Describes one track file: its type, its path, whether it is shown, and a position that defaults
 * to -1.
 */
package org.weldaza.osm.clean.presentation.model

import org.weldaza.marshalone.objects.enums.TrackType

data class AuxiliaryTrackInfo(
    val trackType: TrackType,
    var filePath: String,
    var isDisplay: Boolean,
    var position: Int = -1
)
