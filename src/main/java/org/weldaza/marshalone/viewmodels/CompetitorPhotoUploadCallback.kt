package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState

internal class CompetitorPhotoUploadCallback(
    private val viewModel: RegistrationViewModel,
    private val attachment: Attachment
) : Function3<String, String, Exception, Unit> {

    /**
     * Ako su imena slika ista, postavlja [CompetitorLoadState.UploadError]; inace pravi prilog sa privremenim imenom
     * slike i obradu greske nastavlja u korutini na IO dispatcheru.
     *
     * @param sourceImageFileName ([String]) ime izvorne slike.
     * @param tempImageFileName ([String]) ime privremene slike.
     * @param e ([Exception]) greska pri uploadovanju slike za takmicara.
     */
    override fun invoke(
        sourceImageFileName: String,
        tempImageFileName: String,
        e: Exception
    ) {
        // Equal names mean the error is posted at once for the original attachment, with no
        // coroutine.
        if (sourceImageFileName == tempImageFileName)
            // postValue works from any thread, so this callback need not run on the main thread.
            viewModel.competitorLoadState.postValue(CompetitorLoadState.UploadError(attachment, e))
        else with(attachment) {
            // The error attachment keeps type and description but carries the temp file name,
            // while the original goes along unchanged.
            val errorAttachment = Attachment(attachmentType, tempImageFileName, description)
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                uploadCompetitorPhoto(viewModel, errorAttachment, attachment, e)
            }
        }
    }
}
