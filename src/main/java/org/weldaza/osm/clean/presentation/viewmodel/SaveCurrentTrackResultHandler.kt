package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log

class SaveCurrentTrackResultHandler(
    // Runs the base ViewModel.onCleared() of the view model, not its own override
    private val superOnCleared: () -> Unit
) : (Boolean) -> Unit
{

    override fun invoke(success: Boolean)
    {
        Log.d("LOG_TAG", "saveCurrentTrack: success $success")

        // Runs for both true and false, so clearing waits for the save result.
        superOnCleared()
    }

}
