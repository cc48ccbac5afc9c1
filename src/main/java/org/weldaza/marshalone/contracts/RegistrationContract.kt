/*
 * Declares the view model for the registration and competitor screens as an abstract AndroidX
 * ViewModel. initModel takes the role, action, ids, optional imported data and a date format
 * string. Views then observe the three LiveData streams and call the load, check, save and
 * busy-check actions.
 */
package org.weldaza.marshalone.contracts

import androidx.lifecycle.LiveData
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState

class RegistrationContract {
    abstract class ViewModel : androidx.lifecycle.ViewModel() {
        /**
         * importedData is the only nullable parameter; every id arrives as a plain String.
         */
        abstract fun initModel(role: Role,
                               action: RegistrationAction,
                               rUid: String,
                               clUid: String,
                               cUid: String,
                               importedData: ImportedRegistration?,
                               localDateFormat:String)
        /**
         * role and registrationAction are read-only to callers, so their values can only come in
         * through initModel or the implementation.
         */
        abstract val role: Role
        abstract val registrationAction: RegistrationAction

        //бизнес-логика
        abstract val classesList: ArrayList<ClassProfile>

        //стейты
        abstract val registrationLoadState: LiveData<RegistrationLoadState>
        /**
         * Typed as LiveData rather than MutableLiveData, so callers holding this type cannot post
         * values.
         */
        abstract val competitorLoadState: LiveData<CompetitorLoadState>
        abstract val navigationAction: LiveData<RegistrationProfileNavigationAction>

        /**
         * The editing flags are var and writable from the view, while the changed flags below are
         * val and read-only.
         */
        abstract var isRegistrationEditing: Boolean
        abstract var isCompetitorEditing: Boolean
        abstract val isRegistrationChanged: Boolean
        abstract val isCompetitorChanged: Boolean

        abstract fun setNavigationAction(action: RegistrationProfileNavigationAction)

        abstract fun loadCompetitorData(cUid: String)
        abstract fun loadRegistrationData()

        abstract fun saveCompetitor(competitorProfile: CompetitorProfile)
        abstract fun saveRegistration(registrationProfile: RegistrationProfile)

        abstract fun checkRegistrationFill(registrationProfile: RegistrationProfile)
        /**
         * The phone number's validity comes in as a separate flag from the caller rather than from
         * competitorProfile.
         */
        abstract fun checkCompetitorFill(competitorProfile: CompetitorProfile, isPhoneNumberValid: Boolean)

        /**
         * These four checks return Unit, so a caller gets no answer from the call itself.
         */
        abstract fun isTrackerBusy(gpsTracker: String)
        abstract fun isNfcBusy(nfc: String)
        abstract fun isRfidBusy(rfid: String)
        abstract fun isClSensorBusy(clSensor: String)

        abstract fun saveInstanceStateCompetitorProfile(competitorProfile : CompetitorProfile)
        abstract fun saveInstanceStateRegistrationProfile(registrationProfile: RegistrationProfile)

        /**
         * Each of these may be null, so readers must check before use.
         */
        abstract val competitorProfile: CompetitorProfile?
        abstract val registrationProfile: RegistrationProfile?
        abstract val classProfile: ClassProfile?
        abstract val importedData: ImportedRegistration?
        abstract val raceProfile: RaceProfile?
    }
}
