/*
 * Reports a failure to load marker infos as the generic dialog_error string through the view
 * model.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import ru.zalrotix.mc.R

internal class GetMarkerInfosErrorHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        viewModel.error(viewModel.resourceRepository.getString(R.string.dialog_error))
    }
}
