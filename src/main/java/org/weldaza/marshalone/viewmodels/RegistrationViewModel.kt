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

/**
 * View model for the registration and competitor screens. Loads and saves run on Dispatchers.IO,
 * and their results come back through callbacks built from this instance.
 */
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

    private var isRegistrationEditing = false

    private var isCompetitorEditing = false

    override fun getRegistrationLoadState() = registrationLoadState

    override fun getCompetitorLoadState() = competitorLoadState

    override fun getNavigationAction() = navigationAction

    override fun isRegistrationEditing(): Boolean = isRegistrationEditing

    override fun setRegistrationEditing(isRegistrationEditing: Boolean) {
        this.isRegistrationEditing = isRegistrationEditing
    }

    override fun isCompetitorEditing(): Boolean = isCompetitorEditing

    override fun setCompetitorEditing(isCompetitorEditing: Boolean) {
        this.isCompetitorEditing = isCompetitorEditing
    }

    override fun getRole(): Role {
        return mRole
    }

    override fun getClassesList(): ArrayList<ClassProfile> {
        return mClasses
    }

    override fun getRaceProfile(): RaceProfile? {
        return mRaceProfile
    }

    override fun getClassProfile(): ClassProfile? {
        return mClassProfile
    }

    override fun getRegistrationProfile(): RegistrationProfile? {
        return mRegistrationProfile
    }

    override fun getCompetitorProfile(): CompetitorProfile? {
        return mCompetitorProfile
    }

    override fun getImportedData(): ImportedRegistration? {
        return mImportedData
    }

    override fun isRegistrationChanged(): Boolean {
        return mIsRegistrationChanged
    }

    override fun isCompetitorChanged(): Boolean {
        return mIsCompetitorChanged
    }

    override fun getRegistrationAction(): RegistrationAction {
        return mRegistrationAction
    }

    private val registrationLoadState =
        MutableLiveData<RegistrationLoadState>()

    private val competitorLoadState =
        MutableLiveData<CompetitorLoadState>()

    private val navigationAction =
        MutableLiveData<RegistrationProfileNavigationAction>()

    /**
     * The role stays SPECTATOR until initModel sets it.
     */
    private var mRole = Role.SPECTATOR

    var mRUid = ""

    var mCUid = ""

    var mClUid = ""

    var mLocalDateFormat: String? = null

    val mClasses = ArrayList<ClassProfile>()

    val mCrew = ArrayList<CompetitorProfile>()

    /**
     * The action stays VIEW until initModel sets it.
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
        localDateFormat: String?,
    ) {
        mRole = role
        mRegistrationAction = action
        mImportedData = importedData
        mRUid = rUid
        mCUid = cUid
        mClUid = clUid
        mLocalDateFormat = localDateFormat
        // The ids are stored before these loads start, because later calls such as
        // loadRegistrationData and the busy checks read mRUid, mCUid and mClUid. The race, the
        // class list and the crew are requested one after another in this order.
        viewModelScope.launch(Dispatchers.IO) {
            db.raceProfile(rUid, raceProfileError(this@RegistrationViewModel),
                raceProfileLoaded(this@RegistrationViewModel))
            db.classesList(rUid, classesListError(this@RegistrationViewModel),
                classesListLoaded(this@RegistrationViewModel))
            db.crew(rUid, cUid, clUid, crewError(this@RegistrationViewModel),
                crewLoaded(this@RegistrationViewModel))
        }
    }

    override fun setNavigationAction(action: RegistrationProfileNavigationAction) {
        navigationAction.value = action
    }

    override fun loadRegistrationData() {
        // setValue must run on the main thread, so loadRegistrationData has to be called from
        // there. loadCompetitorData uses postValue because it is also called from the IO coroutine
        // below.
        getRegistrationLoadState().value = RegistrationLoadState.Loading
        getCompetitorLoadState().value = CompetitorLoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            with(mImportedData) {
                // Without imported data, the registration comes from the database. With it, the
                // profile is built locally, and only the competitor is read.
                if (this == null) db.registrationProfile(mRUid, mCUid, mClUid,
                    registrationProfileError(this@RegistrationViewModel),
                    registrationProfileLoaded(this@RegistrationViewModel))
                else {
                    // Any missing imported field becomes an empty string, so the profile never
                    // holds null class name, number or registration info.
                    mRegistrationProfile = RegistrationProfile(
                        mRUid, mCUid, mClUid, this?.className ?: "",
                        this?.number ?: "", regInfo = this?.regInfo ?: ""
                    )
                    // This runs on the IO dispatcher, which is why loadCompetitorData posts its
                    // state instead of setting it.
                    loadCompetitorData(mCUid)
                }
            }
        }
    }

    override fun loadCompetitorData(cUid: String) {
        getCompetitorLoadState().postValue(
            CompetitorLoadState.Loading
        )

        viewModelScope.launch(Dispatchers.IO) {
            db.competitorProfile(cUid, competitorProfileError(this@RegistrationViewModel),
                competitorProfileLoaded(this@RegistrationViewModel, cUid))
        }
    }

    override fun checkRegistrationFill(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            registrationFillCheck(registrationProfile, this@RegistrationViewModel)
        }
    }

    override fun isNfcBusy(nfc: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The busy check is scoped to the current race and competitor, so it depends on
            // initModel having set mRUid and mCUid.
            db.isNfcBusy(mRUid, mCUid, nfc, nfcBusyError(this@RegistrationViewModel),
                nfcBusyLoaded(this@RegistrationViewModel), nfcBusyAction(this@RegistrationViewModel, nfc))
        }
    }

    override fun isRfidBusy(rfid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            db.isRfidBusy(mRUid, mCUid, rfid, rfidBusyError(this@RegistrationViewModel),
                rfidBusyLoaded(this@RegistrationViewModel), rfidBusyAction(this@RegistrationViewModel, rfid))
        }
    }

    override fun isTrackerBusy(gpsTracker: String) {
        viewModelScope.launch(Dispatchers.IO) {
            db.isGpsTrackerBusy(mRUid, mCUid, gpsTracker, trackerBusyError(this@RegistrationViewModel),
                trackerBusyLoaded(this@RegistrationViewModel), trackerBusyAction(this@RegistrationViewModel, gpsTracker))
        }
    }

    override fun isClSensorBusy(clSensor: String) {
        viewModelScope.launch(Dispatchers.IO) {
            db.isGpsTrackerBusy(mRUid, mCUid, clSensor, clSensorBusyError(this@RegistrationViewModel),
                clSensorBusyLoaded(this@RegistrationViewModel), clSensorBusyAction(this@RegistrationViewModel, clSensor))
        }
    }

    override fun saveRegistration(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            val registrationProfileOld = mRegistrationProfile
            // The class-change path runs only if a registration is already loaded, its class
            // differs and its old class is not empty. A first class assignment goes through a
            // plain save.
            if (registrationProfileOld != null
                && registrationProfileOld.clUID != registrationProfile.clUID
                && registrationProfileOld.clUID.isNotEmpty())
                db.changeRegistrationClass(registrationProfileOld, registrationProfile,
                    saveRegistrationClassError(this@RegistrationViewModel),
                    saveRegistrationClassChanged(this@RegistrationViewModel))
            else
                mSaveRegistration(registrationProfile)
        }
    }

    /**
     * This starts its own coroutine, so callers on any thread do not wait for the save to finish.
     */
    fun mSaveRegistration(registrationProfile: RegistrationProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.saveRegistration(registrationProfile, saveRegistrationError(this@RegistrationViewModel),
                saveRegistrationDone(this@RegistrationViewModel, registrationProfile))
        }
    }

    override fun checkCompetitorFill(competitorProfile: CompetitorProfile, isPhoneNumberValid: Boolean) {
        // Both updates here use postValue. If the error is posted before the main thread handles
        // Loading, observers may only see the error.
        getCompetitorLoadState().postValue(CompetitorLoadState.Loading)
        if (!isPhoneNumberValid) {
            competitorLoadState.postValue(
                CompetitorLoadState.CheckCompetitorError(
                    competitorProfile, CheckCompetitorFillErrors.WRONG_PHONE)
            )
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // isPhoneNumberValid is always true at this point, because the false case returned
            // above.
            db.isPhoneBusy(competitorProfile.cUid, competitorProfile.phone,
                phoneBusyError(this@RegistrationViewModel), phoneBusyLoaded(this@RegistrationViewModel, competitorProfile),
                phoneBusyAction(competitorProfile, this@RegistrationViewModel, isPhoneNumberValid))
        }
    }

    override fun saveCompetitor(competitorProfile: CompetitorProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.saveCompetitor(competitorProfile, saveCompetitorError(this@RegistrationViewModel),
                saveCompetitorDone(this@RegistrationViewModel, competitorProfile))

            // A "/" in the url marks a local file that still has to be uploaded
            with(competitorProfile.photo) {
                // A url without "/" is treated as already on the server, so nothing is uploaded.
                if (url.contains("/")) network.uploadImageToServer(MiscObjectType.COMPETITOR, url,
                    imageUploadError(this@RegistrationViewModel, this),
                    imageUploadDone(this, this@RegistrationViewModel))
            }
        }
    }
}
