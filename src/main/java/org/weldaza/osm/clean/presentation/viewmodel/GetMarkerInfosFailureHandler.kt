/*
 * Reports a failure while loading marker infos as the generic dialog_error string, discarding the
 * exception.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import ru.zalrotix.mc.R

internal class GetMarkerInfosFailureHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (Exception) -> Unit {
    override operator fun invoke(it: Exception) {
        viewModel.error(viewModel.resourceRepository.getString(R.string.dialog_error))
    }
}
