/*
 * Models the stages of loading and importing registrations as a closed set of cases, so a when
 * over them can be exhaustive. Loading carries no data; the rest carry a race profile,
 * registrations or an error.
 */
package org.weldaza.marshalone.objects.state_models

import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.data_objects.RaceProfile

sealed class ImportRegistrationsLoadState {
    object Loading : ImportRegistrationsLoadState()
    data class LoadRaceProfileSuccess(val raceProfile: RaceProfile) : ImportRegistrationsLoadState()
    data class LoadRegistrationsFromFileSuccess(val registrations: ArrayList<ImportedRegistration>) :
        ImportRegistrationsLoadState()
    data class StartImport(val registrations: ArrayList<ImportedRegistration>) : ImportRegistrationsLoadState()
    data class DeleteRegistrationsSuccess(val registrations: ArrayList<ImportedRegistration>) :
        ImportRegistrationsLoadState()
    data class ChangedRegistration(val importedRegistration: ImportedRegistration) : ImportRegistrationsLoadState()
    /**
     * Holds the Throwable itself, so its type and cause stay available.
     */
    data class Error(val error: Throwable) : ImportRegistrationsLoadState()
}
