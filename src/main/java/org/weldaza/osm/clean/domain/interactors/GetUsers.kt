/*
 * A use case that, when invoked like a function, fetches the users of a race and class from
 * MapRepository.
 */
package org.weldaza.osm.clean.domain.interactors

import javax.inject.Inject

import org.weldaza.osm.clean.domain.repository.MapRepository

class GetUsers @Inject constructor(private val mapRepository: MapRepository) {
    suspend operator fun invoke(raceUid: String, classUid: String) =
        mapRepository.getUsers(raceUid, classUid)
}
