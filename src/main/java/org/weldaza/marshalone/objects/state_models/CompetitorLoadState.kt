/*
 * Lists the outcomes of loading, checking and saving a competitor profile and of uploading an
 * attachment, as a sealed hierarchy so a `when` over it must cover every case.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.enums.CheckCompetitorFillErrors
import org.weldaza.marshalone.objects.misc.Attachment

sealed class CompetitorLoadState {
    object Loading : CompetitorLoadState()
    data class LoadCompetitorSuccess(val competitorProfile: CompetitorProfile) : CompetitorLoadState()
    /**
     * Keeps the checked profile alongside the failure kind; errorMessage is empty when no text is
     * supplied.
     */
    data class CheckCompetitorError(
        val competitorProfile: CompetitorProfile,
        val errorType: CheckCompetitorFillErrors,
        val errorMessage: String = ""
    ) : CompetitorLoadState()

    data class CheckCompetitorSuccess(val competitorProfile: CompetitorProfile) : CompetitorLoadState()

    data class SaveCompetitorSuccess(val competitorProfile: CompetitorProfile) : CompetitorLoadState()

    /**
     * Carries both the attachment that was submitted and the uploaded one.
     */
    data class Uploaded(val attachment: Attachment, val uploadedAttachment: Attachment) : CompetitorLoadState()

    data class UploadError(val attachment: Attachment, val error: Throwable) : CompetitorLoadState()
    data class Error(val error: Throwable) : CompetitorLoadState()
}
