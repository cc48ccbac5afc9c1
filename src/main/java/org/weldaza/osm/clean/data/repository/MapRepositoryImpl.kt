/*
 * Fulfils the domain MapRepository by passing user lookups for a race and class straight to
 * MapService.
 */
package org.weldaza.osm.clean.data.repository

import javax.inject.Inject

import org.weldaza.osm.clean.domain.repository.MapRepository

class MapRepositoryImpl @Inject constructor(private val service: MapService): MapRepository {

    override suspend fun getUsers(raceUid: String, classUid: String) = service.listUsers(raceUid, classUid)

}
