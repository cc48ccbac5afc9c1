/*
 * Declares the view model for importing registrations. initModel binds an rUid, and
 * parseImportedData reads an InputStream. The remaining methods import entries, delete entries,
 * mark one as imported by phone, or drop entries already registered, and progress is observed
 * through loadState. raceProfile is nullable, and isChecking is a writable flag.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.state_models.ImportRegistrationsLoadState
import java.io.InputStream

interface ImportRegistrationsContract {

    abstract class ViewModel: androidx.lifecycle.ViewModel(){
        abstract var isChecking: Boolean
        abstract fun initModel(rUid: String)
        abstract fun parseImportedData(input: InputStream)
        abstract fun importRegistrations()
        abstract fun deleteImportedRegistrations(registrations: ArrayList<ImportedRegistration>)
        abstract fun markImported(phone: String)
        abstract fun deleteAlreadyRegistered()

        abstract val loadState: LiveData<ImportRegistrationsLoadState>
        abstract val rUid: String
        abstract val raceProfile: RaceProfile?
    }

}
