package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.RegistrationListElement

/**
 * Sealed, so an exhaustive when covers exactly Loading, LoadLapsSuccess and Error, with no else
 * branch.
 */
sealed class CompetitorLapsLoadState {
    /** Шаблон загрузки данных */
    object Loading : CompetitorLapsLoadState()

    /** Данные успешно загружены */
    data class LoadLapsSuccess(
        val registrationListElement: RegistrationListElement,
    ) : CompetitorLapsLoadState()

    /** Ошибка во время загрузки */
    data class Error(val error: Throwable) : CompetitorLapsLoadState()
}
