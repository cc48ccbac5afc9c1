/*
 * Turns a marker-info deletion failure into the generic dialog_error message on the view model,
 * ignoring the exception itself.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import ru.zalrotix.mc.R

internal class DeleteMarkerInfoErrorHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        viewModel.error(viewModel.resourceRepository.getString(R.string.dialog_error))
    }
}
