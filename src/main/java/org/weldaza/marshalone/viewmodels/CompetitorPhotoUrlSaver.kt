package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.misc.Attachment

/**
 * Cuva URL uplodovane slike za takmicara u bazu koristeci [CompetitorPhotoUrlSuccessHandler] za
 * slucaj uspeha i [CompetitorPhotoUrlFailureHandler] za slucaj greske.
 *
 * @param viewModel ([RegistrationViewModel]) za koji se poziva, i iz kojeg se delegira poziv ka
 * [org.weldaza.marshalone.contracts.DatabaseRepositoryContract].
 * @param uploadedAttachment ([Attachment]) koji ce biti sacuvan na udaljenoj bazi.
 * @param attachment ([Attachment]) izvorni prilog slike.
 */
internal class CompetitorPhotoUrlSaver(
    private val viewModel: RegistrationViewModel,
    private val uploadedAttachment: Attachment,
    private val attachment: Attachment
) {
    /**
     * The outcome reaches competitorLoadState through the two handlers, not through a return
     * value.
     */
    suspend fun save() {
        // mCUid selects the competitor, failure is reported against the original attachment, and
        // success gets both.
        viewModel.db.saveCompetitorPhotoUrl(
            viewModel.mCUid,
            uploadedAttachment,
            CompetitorPhotoUrlFailureHandler(viewModel, attachment),
            CompetitorPhotoUrlSuccessHandler(viewModel, attachment, uploadedAttachment)
        )
    }
}
