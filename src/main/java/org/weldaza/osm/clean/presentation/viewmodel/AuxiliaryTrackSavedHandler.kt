/*
 * Handles a saved auxiliary track. It records the track under the constructor's type and file
 * path, not the path passed to invoke, and then republishes the display names.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import java.io.File

import org.weldaza.marshalone.objects.enums.TrackType
import org.weldaza.osm.clean.presentation.model.AuxiliaryTrackInfo

class AuxiliaryTrackSavedHandler(
    private val model: AuxiliaryTrackViewModel,
    private val trackType: TrackType,
    private val file: File
) : (File) -> Unit
{

    override fun invoke(savedFile: File)
    {
        model.auxiliaryTracks.add(
            AuxiliaryTrackInfo(trackType, file.absolutePath, false)
        )

        // Posts the names for every stored track, not just the new one; for example, with two
        // tracks the observer receives a two-name list.
        model.auxiliaryTracksLiveData.postValue(
            model.auxiliaryTracks.map {
                model.resourceRepository.getString(it.trackType.stringId)
            }
        )
    }

}
