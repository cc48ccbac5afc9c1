/*
 * Declares loading the participant list for one race and class.
 */
package org.weldaza.osm.clean.domain.repository

import org.weldaza.osm.clean.domain.models.User

interface MapRepository {
    suspend fun getUsers(raceUid: String, classUid: String): List<User>
}
