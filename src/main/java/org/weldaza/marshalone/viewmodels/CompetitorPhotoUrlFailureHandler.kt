package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

/**
 * Postavlja [CompetitorLoadState.UploadError] do kojeg dolazi u slucaju greske pri cuvanju URL-a uplodovane slike za
 * takmicara.
 *
 * @param viewModel ([RegistrationViewModel]) za koji se poziva.
 * @param attachment ([Attachment]) koji opisuje koja slika ima problem u uplodovanju.
 */
internal class CompetitorPhotoUrlFailureHandler(
    private val viewModel: RegistrationViewModel,
    private val attachment: Attachment
) : Function1<Exception, Unit> {

    /**
     * postValue lets the database callback arrive on any thread, including the IO coroutine
     * started by the upload handler.
     */
    override fun invoke(error: Exception) {
        viewModel.competitorLoadState.postValue(CompetitorLoadState.UploadError(attachment, error))
    }
}
