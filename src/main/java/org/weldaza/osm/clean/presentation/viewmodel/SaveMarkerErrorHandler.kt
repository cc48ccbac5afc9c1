/*
 * Shows the same generic dialog_error string through the view model, whatever the exception.
 */
package org.weldaza.osm.clean.presentation.viewmodel

class SaveMarkerErrorHandler(private val model: AuxiliaryTrackViewModel) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        model.error(model.resourceRepository.getString(ru.zalrotix.mc.R.string.dialog_error))
    }
}
