/*
 * A point on a race map. Leaving out uid gives each instance a fresh random UUID.
 */
package org.weldaza.osm.clean.domain.models

import java.util.UUID

data class MapPoint(
    val rUid: String,
    val uid: String = UUID.randomUUID().toString(),
    val latitude: Double,
    val longitude: Double,
    val description: String,
    val link: String
)
