/*
 * Reports a failed marker-info save as the generic dialog_error string, ignoring the exception.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import ru.zalrotix.mc.R

internal class SaveMarkerInfoErrorHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        viewModel.error(viewModel.resourceRepository.getString(R.string.dialog_error))
    }
}
