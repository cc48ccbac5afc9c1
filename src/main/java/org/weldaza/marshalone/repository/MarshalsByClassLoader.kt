/*
 * Asks the repository for the class profile of rUid and clUid, sending failures to onError and the
 * profile to FilterMarshalsByCheckpoints, which narrows the given marshal list and reports it
 * through onSuccess.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.MarshalProfile

internal class MarshalsByClassLoader(
    private val repository: DatabaseRepositoryImpl,
    private val rUid: String,
    private val clUid: String,
    private val onError: (exception: Exception) -> Unit,
    private val marshals: ArrayList<MarshalProfile>,
    private val onSuccess: (list: ArrayList<MarshalProfile>) -> Unit
) {

    suspend fun load() {
        repository.classProfile(rUid, clUid,
            MarshalsByClassErrorForwarder(onError),
            FilterMarshalsByCheckpoints(marshals, onSuccess)
        )
    }

}
