/*
 * Backs the screen for viewing, creating, editing and deleting one race class. It keeps the
 * current ClassProfile plus a set of option flags, and asks the repository for loading, saving,
 * deleting and validation. Every result goes back to the screen through loadState: the state is
 * set directly before work starts and is posted from the IO coroutines once it ends. initModel
 * must run first, because it fills in the ids and the profile that every other method reads. Raw
 * form strings are turned into a profile by makeClassProfile, which both validation and change
 * detection use.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.ClassContract
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassFillError
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.ClassFillErrors
import org.weldaza.marshalone.objects.enums.ClassProfileNavigationAction
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.ClassLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

/**
 * db does all persistence and lookups through error-first, success-second callbacks, and res turns
 * string resource ids into user-facing messages.
 */
class ClassViewModel(val db: DatabaseRepositoryContract,
                    val res: ResourcesProviderContract) : ClassContract.ViewModel() {


    override var isClassProfileEditing: Boolean = false

    /**
     * A single stream carries Loading, the Error states and every success or check result, so the
     * screen tells operations apart only by the ClassLoadState subtype.
     */
    override val loadState: MutableLiveData<ClassLoadState> = MutableLiveData()
    override val navigationAction: MutableLiveData<ClassProfileNavigationAction> = MutableLiveData()

    override val role: Role
        get() = mRole

    override val classProfile: ClassProfile
        get() = mClassProfile


    private var mRole: Role = Role.SPECTATOR
    private var rUid: String = ""
    private var clUid: String = ""
    private var mCrewClass = false
    /**
     * Each flag setter marks the profile as changed only when the new value differs, so setting
     * the same value again does nothing. Nothing in this class clears mClassProfileChanged
     * afterwards, so toggling a flag on and then off still counts as a change.
     */
    override var isCrewClass: Boolean
        get() = mCrewClass
        set(value) {
            if (mCrewClass != value) mClassProfileChanged = true
            mCrewClass = value
        }

    private var mClassProfileChanged = false
    /**
     * Set to true after a successful save and also after a successful delete, and read back
     * through isClassProfileSaved.
     */
    var mClassProfileSaved = false


    private var mAllowedGender: Gender = Gender.UNDEFINED
    override var allowedGender: Gender
        get() = mAllowedGender
        set(value) {
            if (mAllowedGender != value) mClassProfileChanged = true
            mAllowedGender = value
        }


    private var mLeaderFinish: Boolean = false
    override var isLeaderFinish: Boolean
        get() = mLeaderFinish
        set(value) {
            if (mLeaderFinish != value) mClassProfileChanged = true
            mLeaderFinish = value
        }


    private var mFinishCloseTimeByFirstStart: Boolean = true
    override var isFinishCloseTimeByFirstStart: Boolean
        get() = mFinishCloseTimeByFirstStart
        set(value) {
            if (mFinishCloseTimeByFirstStart != value) mClassProfileChanged = true
            mFinishCloseTimeByFirstStart = value
        }


    private var mNumbersAssignedByOrg: Boolean = false
    override var isNumbersAssignedByOrg: Boolean
        get() = mNumbersAssignedByOrg
        set(value) {
            if (mNumbersAssignedByOrg != value) mClassProfileChanged = true
            mNumbersAssignedByOrg = value
        }


    /**
     * Built while rUid and clUid are still empty, so this default holds empty ids.
     * makeClassProfile later replaces them with the current field values. The only non-zero
     * default given here is minLapTime = 30.
     */
    private var mClassProfile: ClassProfile = ClassProfile(rUid, clUid, minLapTime = 30)
    override val isClassProfileSaved: Boolean
        get() = mClassProfileSaved


    /**
     * The empty check below reads the parameter, not the field, so an empty id takes the new-class
     * branch even though the field already holds a generated UUID. For example, initModel(role,
     * "r1", "") stores a random clUid and posts the default profile.
     */
    override fun initModel(role: Role, rUid: String, clUid: String) {
        mRole = role
        this.rUid = rUid
        // A missing (empty) class id is replaced by a random UUID, so a new class already has an id
        // before its first save.
        this.clUid = clUid.ifEmpty { UUID.randomUUID().toString() }

        // Set with value, not postValue, so this call belongs on the main thread, as LiveData
        // requires for setValue.
        loadState.value = ClassLoadState.Loading

        if (clUid.isNullOrEmpty()) {

            loadState.postValue(ClassLoadState.LoadClassProfileSuccess(mClassProfile))

        } else {

            viewModelScope.launch(Dispatchers.IO) {
                db.classProfile(rUid, clUid, {
                    loadState.postValue(ClassLoadState.Error(it))
                }, {
                    // The loaded flags are written to the backing fields and not through the
                    // setters, so a fresh load does not mark the profile as changed.
                    mClassProfile = it
                    mCrewClass = it.crewClass
                    mAllowedGender = it.allowedGender
                    mLeaderFinish = it.leaderFinish
                    mFinishCloseTimeByFirstStart = it.finishCloseTimeByFirstStart
                    mNumbersAssignedByOrg = it.numbersAssignedByOrg
                    loadState.postValue(ClassLoadState.LoadClassProfileSuccess(it))
                })
            }

        }

    }


    /**
     * Uses setValue, so the caller must be on the main thread.
     */
    override fun setNavigationAction(navigationAction: ClassProfileNavigationAction) {
        this.navigationAction.value = navigationAction
    }


    /**
     * Re-posts whatever profile is held now, with no repository call.
     */
    override fun loadClassProfile() {
        loadState.postValue(ClassLoadState.LoadClassProfileSuccess(mClassProfile))
    }


    /**
     * Saves the profile passed in, not mClassProfile. On success the profile the repository
     * returns becomes the new baseline, so later isClassProfileChanged calls compare against it.
     * mClassProfileChanged is not reset here.
     */
    override fun saveClassProfile(classProfile: ClassProfile) {
        loadState.value = ClassLoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            db.saveClassProfile(classProfile, {
                loadState.postValue(ClassLoadState.Error(it))
            }, {
                mClassProfileSaved = true
                mClassProfile = it
                loadState.postValue(ClassLoadState.SaveClassSuccess(it))
            })
        }
    }


    /**
     * Deletes nothing itself. It fetches the competitors of the held class and hands that result
     * to the screen in CheckDeleteClassSuccess, so the screen can decide whether to go on and call
     * deleteClassProfile.
     */
    override fun requestDeleteClassProfile() {
        viewModelScope.launch(Dispatchers.IO) {
            db.competitorsInClass(mClassProfile.rUid, mClassProfile.clUid, {
                loadState.postValue(ClassLoadState.Error(it))
            }, {
                loadState.postValue(ClassLoadState.CheckDeleteClassSuccess(it))
            })
        }
    }


    /**
     * Marks the profile as saved on success too, so isClassProfileSaved is also true after a
     * deletion.
     */
    override fun deleteClassProfile() {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteClassProfile(mClassProfile.rUid, mClassProfile.clUid, {
                loadState.postValue(ClassLoadState.Error(it))
            }, {
                mClassProfileSaved = true
                loadState.postValue(ClassLoadState.DeleteClassSuccess)
            })
        }
    }


    /**
     * Builds a candidate profile from the form, then runs the checks in this order: name, name
     * uniqueness, race time or laps, number range, crew size, age range. All errors found go into
     * one list, and a single CheckClassError or CheckClassSuccess is posted at the end, carrying
     * the candidate profile.
     */
    override fun checkClassProfileFill(name: String,
                                        description: String,
                                        minAgeString: String,
                                        maxAgeString: String,
                                        minCrewMembersString: String,
                                        maxCrewMembersString: String,
                                        raceTimeString: String,
                                        lapsString: String,
                                        minLapTimeString: String,
                                        finishCloseTimeString: String,
                                        checkpoints: String,
                                        fromNumberString: String,
                                        toNumberString: String) {

        val fillErrors: ArrayList<ClassFillError> = arrayListOf()
        val classProfile = makeClassProfile(
            name, description, minAgeString, maxAgeString, minCrewMembersString, maxCrewMembersString,
            raceTimeString, lapsString, minLapTimeString, finishCloseTimeString, checkpoints,
            fromNumberString, toNumberString
        )

        viewModelScope.launch(Dispatchers.IO) {

            // Trimming makes a name made only of spaces count as empty.
            if (name.trim().isBlank()) {

                fillErrors.add(ClassFillError(
                    ClassFillErrors.EMPTY_NAME,
                    res.getString(R.string.msg_no_class_name))
                )
            }
            // The uniqueness lookup runs even when the name is blank, so a blank name can add this
            // error as well.
            db.isClassProfileNameUnique(classProfile, {
                loadState.postValue(ClassLoadState.Error(it))
            }, {
                if (!it) {
                    fillErrors.add(ClassFillError(
                        ClassFillErrors.NAME_ALREADY_EXISTS,
                        res.getString(R.string.class_name_busy))
                    )
                }
            })


            // По времени или кругам
            if (classProfile.raceTime == 0 && classProfile.laps == 0) {
                // Fields that don't parse count as 0, so leaving both fields empty or typing
                // non-digits into both gives this error.
                fillErrors.add(ClassFillError(
                    ClassFillErrors.AT_LEAST_RACE_TIME_OR_LAPS,
                    res.getString(R.string.race_time_or_laps_should_be_filled))
                )
            }


            // От и до номера
            if (classProfile.fromNumber > 0 && classProfile.toNumber == 0L) {

                // For example, from "100" with an empty to field gives fromNumber 100 and toNumber
                // 0, which adds EMPTY_TO_NUMBER. When both are 0, no number check runs at all.
                fillErrors.add(ClassFillError(
                    ClassFillErrors.EMPTY_TO_NUMBER,
                    res.getString(R.string.msg_obligatory_field))
                )

            } else if (classProfile.fromNumber == 0L && classProfile.toNumber > 0) {

                fillErrors.add(ClassFillError(
                    ClassFillErrors.EMPTY_FROM_NUMBER,
                    res.getString(R.string.msg_obligatory_field))
                )

            } else if (classProfile.fromNumber > 0 && classProfile.toNumber > 0) {

                // Equal bounds are rejected too: 100 to 100 gives WRONG_NUMBERS_RANGE.
                if (classProfile.toNumber <= classProfile.fromNumber) {
                    fillErrors.add(ClassFillError(
                        ClassFillErrors.WRONG_NUMBERS_RANGE,
                        res.getString(R.string.msg_wrong_numbers_range))
                    )

                } else {
                    // Only a valid rising range is checked against other classes. A non-empty
                    // result is put into the message text as its format argument.
                    db.isClassProfileNumbersRangeUnique(classProfile, {
                        loadState.postValue(ClassLoadState.Error(it))
                    }, {
                        if (it.isNotEmpty()) {
                            fillErrors.add(ClassFillError(
                                ClassFillErrors.INTERSECTS_NUMBERS_RANGE,
                                res.getString(R.string.numbers_range_interception, it))
                            )
                        }
                    })
                }
            }


            // Checked only for crew classes. The minimum must be at least 2 and not above the
            // maximum. For example, min 3 with max 2 fails, and so does an empty min, which counts
            // as 0.
            if (classProfile.crewClass && (
                    classProfile.minCrewMembers < 2 ||
                    classProfile.minCrewMembers > classProfile.maxCrewMembers)) {

                fillErrors.add(ClassFillError(
                    ClassFillErrors.WRONG_CREW_MEMBERS_RANGE,
                    res.getString(R.string.wrong_crew_members_range))
                )
            }


            // Both bounds must be above 0 for this check to run, so an empty bound acts as no
            // limit. For example, min 18 with an empty max passes.
            if (classProfile.minAge > 0 && classProfile.maxAge > 0 &&
                classProfile.minAge > classProfile.maxAge) {

                fillErrors.add(ClassFillError(
                    ClassFillErrors.WRONG_AGE_RANGE,
                    res.getString(R.string.wrong_age_range))
                )
            }


            if (fillErrors.size > 0) {
                loadState.postValue(ClassLoadState.CheckClassError(classProfile, fillErrors))
            } else {
                loadState.postValue(ClassLoadState.CheckClassSuccess(classProfile))
            }

        }

    }


    /**
     * Compares each form field with the held profile. The option flags are not compared here;
     * their changes show up only through mClassProfileChanged. A profile rebuilt from unchanged
     * fields returns false unless a flag setter has fired.
     */
    override fun isClassProfileChanged(name: String,
                                       description: String,
                                       minAgeString: String,
                                       maxAgeString: String,
                                       minCrewMembersString: String,
                                       maxCrewMembersString: String,
                                       raceTimeString: String,
                                       lapsString: String,
                                       minLapTimeString: String,
                                       finishCloseTimeString: String,
                                       checkpoints: String,
                                       fromNumberString: String,
                                       toNumberString: String): Boolean {

        val classProfile = makeClassProfile(
            name, description, minAgeString, maxAgeString, minCrewMembersString, maxCrewMembersString,
            raceTimeString, lapsString, minLapTimeString, finishCloseTimeString, checkpoints,
            fromNumberString, toNumberString
        )

        return classProfile.name != mClassProfile.name ||
                classProfile.description != mClassProfile.description ||
                classProfile.raceTime != mClassProfile.raceTime ||
                classProfile.laps != mClassProfile.laps ||
                classProfile.minLapTime != mClassProfile.minLapTime ||
                classProfile.finishCloseTime != mClassProfile.finishCloseTime ||
                classProfile.checkpoints != mClassProfile.checkpoints ||
                classProfile.fromNumber != mClassProfile.fromNumber ||
                classProfile.toNumber != mClassProfile.toNumber ||
                classProfile.minAge != mClassProfile.minAge ||
                classProfile.maxAge != mClassProfile.maxAge ||
                classProfile.minCrewMembers != mClassProfile.minCrewMembers ||
                classProfile.maxCrewMembers != mClassProfile.maxCrewMembers ||
                mClassProfileChanged

    }


    /**
     * Copies the held profile, so fields the form does not cover keep their values. Numeric text
     * is parsed strictly, and text that is empty or unparsable becomes 0: "12a" gives 0, and " 5"
     * with a leading space also gives 0. The ids come from the fields, so a new class gets the
     * UUID made in initModel.
     */
    private fun makeClassProfile(name: String,
                                 description: String,
                                 minAgeString: String,
                                 maxAgeString: String,
                                 minCrewMembersString: String,
                                 maxCrewMembersString: String,
                                 raceTimeString: String,
                                 lapsString: String,
                                 minLapTimeString: String,
                                 finishCloseTimeString: String,
                                 checkpoints: String,
                                 fromNumberString: String,
                                 toNumberString: String): ClassProfile {

        return mClassProfile.copy(
            rUid = rUid,
            clUid = clUid,
            crewClass = mCrewClass,
            minCrewMembers = minCrewMembersString.toIntOrNull() ?: 0,
            maxCrewMembers = maxCrewMembersString.toIntOrNull() ?: 0,
            name = name,
            description = description,
            raceTime = raceTimeString.toIntOrNull() ?: 0,
            laps = lapsString.toIntOrNull() ?: 0,
            minLapTime = minLapTimeString.toIntOrNull() ?: 0,
            finishCloseTime = finishCloseTimeString.toIntOrNull() ?: 0,
            checkpoints = checkpoints,
            minAge = minAgeString.toIntOrNull() ?: 0,
            maxAge = maxAgeString.toIntOrNull() ?: 0,
            leaderFinish = mLeaderFinish,
            finishCloseTimeByFirstStart = mFinishCloseTimeByFirstStart,
            numbersAssignedByOrg = mNumbersAssignedByOrg,
            fromNumber = fromNumberString.toLongOrNull() ?: 0,
            toNumber = toNumberString.toLongOrNull() ?: 0,
            allowedGender = mAllowedGender
        )

    }

}
