package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

/**
 * Postavlja [CompetitorLoadState.Uploaded] koji signalizira da je cuvanje URL-a uplodovane slike za takmicara proslo
 * uspesno.
 *
 * @param viewModel ([RegistrationViewModel]) za koji se poziva.
 * @param attachment ([Attachment]) izvorni prilog slike.
 * @param uploadedAttachment ([Attachment]) uplodovani prilog slike.
 */
internal class CompetitorPhotoUrlSuccessHandler(
    private val viewModel: RegistrationViewModel,
    private val attachment: Attachment,
    private val uploadedAttachment: Attachment
) : Function1<Attachment, Unit> {

    /**
     * The argument from the database call is ignored, and the state is built only from the two
     * attachments captured at construction.
     */
    override fun invoke(it: Attachment) {
        viewModel.competitorLoadState.postValue(
            CompetitorLoadState.Uploaded(
                attachment,
                uploadedAttachment
            )
        )
    }
}
