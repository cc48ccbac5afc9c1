/*
 * Loads a class profile and then a crew for one registration, keeps the crew in a local list, and
 * reports every outcome as a CrewLoadState posted to loadState. initModel must run first, because
 * it stores the role and the three ids that the add, delete and check methods reuse to build
 * RegistrationProfile values and queries. Each operation runs on the IO dispatcher inside
 * viewModelScope. Results come back only through postValue, never as return values.
 * checkCrewMember tests a candidate against the class's gender and age limits before making two
 * database lookups.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.CrewContract
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.CrewLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

class CrewViewModel(
    val db: DatabaseRepositoryContract,
    val res: ResourcesProviderContract
) : CrewContract.ViewModel() {
    /**
     * Состояние загрузки
     */
    override val loadState = MutableLiveData<CrewLoadState>()
    /**
     * Set only when db.classProfile succeeds in initModel. While it stays null, checkCrewMember
     * posts msg_no_class_name instead of checking.
     */
    var mClassProfile: ClassProfile? = null
    override val classProfile: ClassProfile? get() = mClassProfile
    override val role: Role get() = mRole
    /**
     * Stays SPECTATOR until initModel assigns the caller's role.
     */
    private var mRole: Role = Role.SPECTATOR
    /**
     * These ids stay empty until initModel sets them. The add, delete and check calls read them,
     * so those calls need initModel first.
     */
    var mRUid: String = ""
    var mClUid: String = ""
    private var mCUid: String = ""
    /**
     * Local copy of the crew. It changes only in database success callbacks, so it holds changes
     * the repository has reported as done. initModel uses addAll, so a second call appends to the
     * list instead of replacing it.
     */
    val mCrew = ArrayList<CompetitorProfile>()

    /**
     * The crew query is nested inside the class-profile success callback, so it runs only after
     * the class is known. An error at either step posts Error, and the crew is then never
     * requested.
     */
    override fun initModel(role: Role, rUid: String, clUid: String, cUid: String) {
        mRole = role
        mRUid = rUid
        mClUid = clUid
        mCUid = cUid
        viewModelScope.launch(Dispatchers.IO) {
            db.classProfile(rUid, clUid,
                error = {
                    loadState.postValue(CrewLoadState.Error(it))
                },
                success = { classProfile ->
                    mClassProfile = classProfile
                    viewModelScope.launch(Dispatchers.IO) {
                        // Ids are passed here in the order rUid, cUid, clUid, which differs from
                        // the classProfile call above.
                        db.crew(rUid, cUid, clUid,
                            error = {
                                loadState.postValue(CrewLoadState.Error(it))
                            },
                            success = { crew: ArrayList<CompetitorProfile> ->
                                mCrew.addAll(crew)
                                loadState.postValue(CrewLoadState.LoadCrewSuccess(crew))
                            })
                    }
                })
        }
    }

    /**
     * On success the profile is appended locally and the whole mCrew list is posted. Observers
     * therefore receive the same list instance each time.
     */
    override fun addCrewMember(competitorProfile: CompetitorProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.addCrewMember(RegistrationProfile(mRUid, mCUid, mClUid),
                competitorProfile.cUid,
                error = {
                    loadState.postValue(CrewLoadState.Error(it))
                },
                success = {
                    mCrew.add(competitorProfile)
                    loadState.postValue(CrewLoadState.LoadCrewSuccess(mCrew))
                }
            )
        }
    }

    /**
     * On success the entry with a matching cUid is removed. If no entry matches, the list stays
     * unchanged but a success state is still posted.
     */
    override fun deleteCrewMember(crewMemberUid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteCrewMember(RegistrationProfile(mRUid, mCUid, mClUid),
                crewMemberUid,
                error = {
                    loadState.postValue(CrewLoadState.Error(it))
                },
                success = {
                    mCrew.find { it.cUid == crewMemberUid }?.let { mCrew.remove(it) }
                    loadState.postValue(CrewLoadState.LoadCrewSuccess(mCrew))
                }
            )
        }
    }

    /**
     * Starts one independent deleteCrewMember call per member, so observers may see one state per
     * member.
     */
    override fun deleteCrew() {
        mCrew.forEach {
            deleteCrewMember(it.cUid)
        }
    }

    override fun checkCrewMember(competitorProfile: CompetitorProfile) {
        mClassProfile?.let { classProfile ->
            viewModelScope.launch(Dispatchers.IO) {
                // A gender value of 0 means the gender is unset. For example, with allowedGender
                // 1, gender 2 is rejected, while gender 0 or gender 1 passes.
                if (classProfile.allowedGender.value > 0 && // разрешенный пол задан
                    (competitorProfile.gender.value != 0) && // пол спортсмена задан
                    (competitorProfile.gender.value != classProfile.allowedGender.value)
                ) // и различается
                {
                    loadState.postValue(CrewLoadState.Error(Throwable(res.getString(R.string.msg_wrong_gender))))
                } else if ((classProfile.minAge > 0 && competitorProfile.age < classProfile.minAge) || // возраст меньше мин.
                    (classProfile.maxAge > 0 && competitorProfile.age > classProfile.maxAge)
                ) {// возраст больше  макс.
                    // An age bound of 0 means that bound is not applied. With minAge 12 and maxAge
                    // 0, age 10 fails and age 40 passes.
                    loadState.postValue(CrewLoadState.Error(Throwable(res.getString(R.string.msg_wrong_age))))
                } else {
                    db.registrationProfile(mRUid,
                        competitorProfile.cUid,
                        mClUid,
                        error = {
                            loadState.postValue(CrewLoadState.Error(it))
                        },
                        success = { registrationProfile, _ ->
                            if (registrationProfile.clUID != "") {
                                loadState.postValue(CrewLoadState.Error(Throwable(res.getString(
                                    R.string.msg_member_as_capitan_in_other_crew,
                                    competitorProfile))))
                            } else {
                                viewModelScope.launch(Dispatchers.IO) {
                                    // An error whose message is exactly "not found" means the
                                    // candidate is in no crew, so CheckCrewMemberSuccess is
                                    // posted. This only validates the candidate; adding them is
                                    // left to addCrewMember.
                                    db.findCrewMemberByUid(mRUid,
                                        competitorProfile.cUid,
                                        error = { exception ->
                                            if (exception.message == "not found") {
                                                loadState.postValue(CrewLoadState.CheckCrewMemberSuccess(
                                                    competitorProfile))
                                            } else loadState.postValue(CrewLoadState.Error(exception))
                                        },
                                        success = { crewCapitan: CompetitorProfile, crewMember: CompetitorProfile, classProfile: ClassProfile ->
                                            loadState.postValue(CrewLoadState.Error(Throwable(res.getString(
                                                R.string.msg_member_in_other_crew,
                                                crewMember,
                                                crewCapitan,
                                                classProfile))))
                                        })
                                }
                            }
                        })
                }
            }
        } ?: loadState.postValue(CrewLoadState.Error(Throwable(res.getString(R.string.msg_no_class_name))))
    }
}
