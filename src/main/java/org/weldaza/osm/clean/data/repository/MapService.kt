/*
 * A Retrofit API with one GET call that returns users' positions for a race and class.
 */
package org.weldaza.osm.clean.data.repository

import org.weldaza.osm.clean.domain.models.User

import retrofit2.http.GET
import retrofit2.http.Query

interface MapService {

    @GET("map/gps_pos")
    suspend fun listUsers(@Query("raceUID") raceUid: String, @Query("classUID") classUid: String): List<User>

}
