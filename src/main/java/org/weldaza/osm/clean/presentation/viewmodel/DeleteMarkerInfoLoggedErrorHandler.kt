/*
 * Handles a marker-info deletion failure by first logging the whole exception, then reporting the
 * generic dialog_error string through the view model.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import android.util.Log
import ru.zalrotix.mc.R

internal class DeleteMarkerInfoLoggedErrorHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        Log.d("LOG_TAG", "deleteAuxiliaryMarkerInfo: exception = $it")
        viewModel.error(viewModel.resourceRepository.getString(R.string.dialog_error))
    }
}
