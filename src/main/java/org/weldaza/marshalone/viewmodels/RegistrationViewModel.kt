/*
 * The view model behind a registration screen holds the race, class, registration and competitor
 * being viewed or edited, and reports progress through three LiveData streams. initModel must run
 * first, because it stores the race, competitor and class ids and the imported data that every
 * later load, check and save reads. Each operation launches a coroutine on the IO dispatcher and
 * passes the database or network repository an error handler and one or more result handlers. Each
 * handler is built around this view model, so results flow back through those handler objects
 * rather than through return values.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.contracts.RegistrationContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.ImportedRegistration
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.CheckCompetitorFillErrors
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RegistrationAction
import org.weldaza.marshalone.objects.enums.RegistrationProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CompetitorLoadState
import org.weldaza.marshalone.objects.state_models.RegistrationLoadState
import org.weldaza.marshalone.viewmodels.checkRegistrationFill as registrationFillCheck

class RegistrationViewModel(
    val db: DatabaseRepositoryContract,
    private val network: NetworkRepositoryContract,
) : RegistrationContract.ViewModel() {

    var mRaceProfile: RaceProfile? = null

    var mClassProfile: ClassProfile? = null

    var mRegistrationProfile: RegistrationProfile? = null

    var mCompetitorProfile: CompetitorProfile? = null

    private var mSaveInstanceStateRegistrationProfile: RegistrationProfile? = null

    private var mSaveInstanceStateCompetitorProfile: CompetitorProfile? = null

    var mIsRegistrationChanged: Boolean = false

    var mIsCompetitorChanged: Boolean = false

    var mImportedData: ImportedRegistration? = null

    override var isRegistrationEditing = false

    override var isCompetitorEditing = false

    override val role: Role
        get() = mRole

    override val classesList: ArrayList<ClassProfile>
        get() = mClasses

    override val raceProfile: RaceProfile?
        get() = mRaceProfile

    override val classProfile: ClassProfile?
        get() = mClassProfile

    override val registrationProfile: RegistrationProfile?
        get() = mRegistrationProfile

    override val competitorProfile: CompetitorProfile?
        get() = mCompetitorProfile

    override val importedData: ImportedRegistration?
        get() = mImportedData

    override val isRegistrationChanged: Boolean
        get() = mIsRegistrationChanged

    override val isCompetitorChanged: Boolean
        get() = mIsCompetitorChanged

    override val registrationAction: RegistrationAction
        get() = mRegistrationAction

    override val registrationLoadState =
        MutableLiveData<RegistrationLoadState>()

    override val competitorLoadState =
        MutableLiveData<CompetitorLoadState>()

    override val navigationAction =
        MutableLiveData<RegistrationProfileNavigationAction>()

    /**
     * Stays SPECTATOR until initModel supplies the real role.
     */
    private var mRole = Role.SPECTATOR

    /**
     * The race, competitor and class ids are empty strings until initModel sets them. The loads
     * and busy checks below send them to the database as they are.
     */
    var mRUid = ""

    var mCUid = ""

    var mClUid = ""

    var mLocalDateFormat: String? = null

    val mClasses = ArrayList<ClassProfile>()

    val mCrew = ArrayList<CompetitorProfile>()

    /**
     * Defaults to VIEW until initModel stores the action the screen was opened with.
     */
    var mRegistrationAction = RegistrationAction.VIEW

    override fun saveInstanceStateRegistrationProfile(
        registrationProfile: RegistrationProfile
    ) {
        mSaveInstanceStateRegistrationProfile = registrationProfile
    }

    override fun saveInstanceStateCompetitorProfile(competitorProfile: CompetitorProfile) {
        mSaveInstanceStateCompetitorProfile = competitorProfile
    }

    override fun initModel(
        role: Role,
        action: RegistrationAction,
        rUid: String,
        clUid: String,
        cUid: String,
        importedData: ImportedRegistration?,
        localDateFormat: String,
    ) {
        mRole = role
        mRegistrationAction = action
        mImportedData = importedData
        mRUid = rUid
        mCUid = cUid
        mClUid = clUid
        mLocalDateFormat = localDateFormat
        // The three requests are issued in one coroutine in this order: race, classes, crew. Only
        // the crew query needs all three ids.
        viewModelScope.launch(Dispatchers.IO) {
            db.raceProfile(rUid, RegistrationInitErrorHandler(this@RegistrationViewModel),
                RaceProfileHandler(this@RegistrationViewModel))
            db.classesList(rUid, InitModelClassesErrorHandler(this@RegistrationViewModel),
                InitModelClassesHandler(this@RegistrationViewModel))
            db.crew(rUid, cUid, clUid, ModelLoadFailure(this@RegistrationViewModel),
                InitModelCrewHandler(this@RegistrationViewModel))
        }
    }

    override fun setNavigationAction(action: RegistrationProfileNavigationAction) {
        // Assigning value rather than posting means this must be called on the main thread.
        navigationAction.value = action
    }

    override fun loadRegistrationData() {
        // Both states are set with value, so this method must be called on the main thread.
        // Loading is shown for registration and competitor before any data is fetched.
        registrationLoadState.value = RegistrationLoadState.Loading
        competitorLoadState.value = CompetitorLoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            // Without imported data, the registration is read from the database. With imported
            // data, the registration is built locally instead. For example, an import with no
            // class name gives a profile whose class name is an empty string.
            with(mImportedData) {
                if (this == null) db.registrationProfile(mRUid, mCUid, mClUid,
                    RegistrationLoadErrorHandler(this@RegistrationViewModel),
                    RegistrationAndCompetitorLoadedHandler(this@RegistrationViewModel))
                else {
                    mRegistrationProfile = RegistrationProfile(
                        mRUid, mCUid, mClUid, this?.className ?: "",
                        this?.number ?: "", info = this?.regInfo ?: ""
                    )
                    // This call runs inside the IO coroutine. That is why loadCompetitorData posts
                    // its state instead of assigning it.
                    loadCompetitorData(mCUid)
                }
            }
        }
    }

    override fun loadCompetitorData(cUid: String) {
        // postValue lets this method be called both from the main thread and from the IO coroutine
        // in loadRegistrationData.
        competitorLoadState.postValue(
            CompetitorLoadState.Loading
        )

        viewModelScope.launch(Dispatchers.IO) {
            // The success handler also gets cUid, because the id requested can differ from the
            // stored mCUid.
            db.competitorProfile(cUid, LoadCompetitorErrorCallback(this@RegistrationViewModel),
                CompetitorProfileLoadedHandler(this@RegistrationViewModel, cUid))
        }
    }

    override fun checkRegistrationFill(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // The import alias makes this call reach the top-level check function instead of
            // recursing into this member of the same name.
            registrationFillCheck(registrationProfile)
        }
    }

    override fun isNfcBusy(nfc: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The race id and the current competitor id scope the NFC check. The third handler
            // receives the checked tag value.
            db.isNfcBusy(mRUid, mCUid, nfc, NfcBusyErrorHandler(this@RegistrationViewModel),
                NfcBusyCheckHandler(this@RegistrationViewModel), NfcBusySuccessHandler(this@RegistrationViewModel, nfc))
        }
    }

    override fun isRfidBusy(rfid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as isNfcBusy, applied to an RFID value.
            db.isRfidBusy(mRUid, mCUid, rfid, RfidBusyErrorHandler(this@RegistrationViewModel),
                RfidBusyProfileHandler(this@RegistrationViewModel), RfidCheckSuccessCallback(this@RegistrationViewModel, rfid))
        }
    }

    override fun isTrackerBusy(gpsTracker: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as isNfcBusy, applied to a GPS tracker id.
            db.isGpsTrackerBusy(mRUid, mCUid, gpsTracker, TrackerBusyErrorCallback(this@RegistrationViewModel),
                TrackerBusyProfileHandler(this@RegistrationViewModel), TrackerCheckSuccessCallback(this@RegistrationViewModel, gpsTracker))
        }
    }

    override fun isClSensorBusy(clSensor: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as isNfcBusy, applied to the clSensor value.
            db.isClSensorBusy(mRUid, mCUid, clSensor, ClSensorBusyErrorHandler(this@RegistrationViewModel),
                ClSensorBusyCheckHandler(this@RegistrationViewModel), ClSensorBusySuccessHandler(this@RegistrationViewModel, clSensor))
        }
    }

    override fun saveRegistration(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            val registrationProfileOld = mRegistrationProfile
            // A class change needs three things: an already loaded profile, a different class uid,
            // and a non-empty old class uid. For example, old clUID "" and new "A" falls through
            // to a plain save. Old "A" and new "B" goes through changeRegistrationClass with both
            // profiles.
            if (registrationProfileOld != null
                && registrationProfileOld.clUID != registrationProfile.clUID
                && registrationProfileOld.clUID.isNotEmpty())
                db.changeRegistrationClass(registrationProfileOld, registrationProfile,
                    RegistrationErrorHandler(this@RegistrationViewModel),
                    RegistrationProfileHandler(this@RegistrationViewModel))
            else
                mSaveRegistration(registrationProfile)
        }
    }

    /**
     * This launches its own coroutine even when called from saveRegistration's coroutine. The
     * success handler keeps the profile that was saved.
     */
    fun mSaveRegistration(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.saveRegistration(registrationProfile, SaveRegistrationErrorHandler(this@RegistrationViewModel),
                SaveRegistrationSuccessHandler(this@RegistrationViewModel, registrationProfile))
        }
    }

    override fun checkCompetitorFill(competitorProfile: CompetitorProfile, isPhoneNumberValid: Boolean) {
        // Several postValue calls made before the main thread runs are merged by LiveData.
        // Observers may therefore see only the final error, not this Loading.
        competitorLoadState.postValue(CompetitorLoadState.Loading)
        // A phone number rejected by the caller ends the check here, with no database query.
        if (!isPhoneNumberValid) {
            competitorLoadState.postValue(
                CompetitorLoadState.CheckCompetitorError(
                    competitorProfile, CheckCompetitorFillErrors.WRONG_PHONE)
            )
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // The phone is checked against the competitor's own cUid. Both the duplicate handler
            // and the validator keep the profile so they can report on it. isPhoneNumberValid is
            // always true by this point.
            db.isPhoneBusy(competitorProfile.cUid, competitorProfile.phone,
                CompetitorFillFailure(this@RegistrationViewModel), DuplicatePhoneHandler(this@RegistrationViewModel, competitorProfile),
                CompetitorFillValidator(competitorProfile, this@RegistrationViewModel, isPhoneNumberValid))
        }
    }

    override fun saveCompetitor(competitorProfile: CompetitorProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // The save request is issued first, in the same coroutine as the photo upload that
            // follows.
            db.saveCompetitor(competitorProfile, SaveCompetitorErrorHandler(this@RegistrationViewModel),
                SaveCompetitorSuccessHandler(this@RegistrationViewModel, competitorProfile))

            // A "/" in the url marks a local file that still has to be uploaded
            with(competitorProfile.photo) {
                // Inside with, this is the photo object, which both upload handlers receive. A url
                // without "/" skips the upload entirely.
                if (url.contains("/")) network.uploadImageToServer(MiscObjectType.COMPETITOR, url,
                    CompetitorPhotoUploadCallback(this@RegistrationViewModel, this),
                    CompetitorPhotoUploadHandler(this, this@RegistrationViewModel))
            }
        }
    }
}
