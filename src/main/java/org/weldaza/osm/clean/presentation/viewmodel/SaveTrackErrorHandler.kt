/*
 * Reports the exception message through the view model, or the auxiliary track loading error
 * string when the message is null.
 */
package org.weldaza.osm.clean.presentation.viewmodel

class SaveTrackErrorHandler(
    private val model: AuxiliaryTrackViewModel
) : (Exception) -> Unit
{

    override fun invoke(error: Exception)
    {
        model.error(
            (error.message ?: model.resourceRepository.getString(org.weldaza.marshalone.R.string.s_loading_auxiliary_track_error))
        )
    }

}
