package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.MarshalsListContract
import org.weldaza.marshalone.objects.data_objects.MarshalFillError
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.enums.MarshalFillErrors
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.misc.GpsPoint
import org.weldaza.marshalone.objects.state_models.MarshalsListLoadState
import org.weldaza.utils.resources.ResourcesProviderContract

/**
 * Holds list and edit state for marshals; database results arrive on IO threads and reach the UI
 * only through loadState.
 */
class MarshalsListViewModel(
    private val db: DatabaseRepositoryContract,
    private val res: ResourcesProviderContract
) : MarshalsListContract.ViewModel() {

    private var mIsEditing = false
    private val loadState = MutableLiveData<MarshalsListLoadState>()
    private var mRuid = ""
    private var mCuid = ""
    /**
     * -1 means no existing marshal is being edited, i.e. a new one.
     */
    private var mNumber = -1
    private var mRole: Role = Role.SPECTATOR

    override fun getLoadState(): MutableLiveData<MarshalsListLoadState> {
        return loadState
    }

    override fun getRUid(): String {
        return mRuid
    }

    override fun getRole(): Role {
        return mRole
    }

    override fun isEditing(): Boolean {
        return mIsEditing
    }

    override fun getCUid(): String {
        return mCuid
    }

    override fun setCUid(value: String) {
        mCuid = value
    }

    override fun setRole(role: Role) {
        mRole = role
    }

    override fun marshalsList(rUid: String) {
        // An empty rUid keeps the previously stored value, so profiles built later from mRuid
        // still carry it.
        mRuid = if (rUid.isEmpty()) mRuid else rUid
        mCuid = ""
        mIsEditing = false
        // Set synchronously so Loading shows at once; the IO callbacks must use postValue instead.
        getLoadState().value = MarshalsListLoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            db.marshalsList(rUid,
                { error -> getLoadState().postValue(MarshalsListLoadState.Error(error)) },
                { marshalsList -> getLoadState().postValue(MarshalsListLoadState.LoadMarshalsListSuccess(marshalsList)) })
        }
    }

    override fun startEdit(number: String) {
        // A non-numeric number throws here; an empty one starts a new marshal.
        mNumber = if (number != "") number.toInt() else -1
        mIsEditing = true
        mCuid = ""
        // Only a new marshal emits StartEditNew; editing an existing one emits nothing here.
        if (mNumber == -1){
            val newMarshal = MarshalProfile(mRuid, mNumber, "", "", "", GpsPoint())
            getLoadState().postValue(MarshalsListLoadState.StartEditNew(newMarshal))
        }
    }

    override fun closeEdit() {
        mIsEditing = false
        mCuid = ""
        getLoadState().postValue(MarshalsListLoadState.CloseEdit)
    }

    override fun checkMarshalProfile(number: String, name: String, phone: String, positionLatLon: GpsPoint) {
        if (number == "") getLoadState().postValue(
            MarshalsListLoadState.CheckMarshalError(
                MarshalFillError(
                    MarshalFillErrors.NUMBER_IS_OBLIGATORY,
                    res.getString(R.string.msg_obligatory_field)
                )
            )
        )
        else {
            // A non-numeric number throws here; mCuid is empty unless setCUid was called since the
            // last reset.
            val marshal = MarshalProfile(mRuid, number.toInt(), mCuid, name, phone, positionLatLon)
            getLoadState().postValue(MarshalsListLoadState.CheckMarshalSuccess(marshal))
        }
    }

    override fun saveMarshalProfile(marshal: MarshalProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // The number of an existing marshal changed: drop the entry under the old number, then save
            if (marshal.number != mNumber && mNumber != -1) {
                // Same profile under the old number, e.g. editing 5 to 7 deletes entry 5.
                val marshalToDelete = marshal.copy(number = mNumber)
                db.deleteMarshal(marshalToDelete,
                    { error -> getLoadState().postValue(MarshalsListLoadState.Error(error)) },
                    {
                        // Saving runs only after the delete succeeds; if the delete fails, nothing
                        // is saved. Success reports mNumber, the number editing started with.
                        viewModelScope.launch(Dispatchers.IO) {
                            db.saveMarshal(marshal,
                                { error -> getLoadState().postValue(MarshalsListLoadState.Error(error)) },
                                { uid ->
                                    getLoadState().postValue(
                                        MarshalsListLoadState.SaveMarshalSuccess(
                                            uid,
                                            mNumber
                                        )
                                    )
                                }
                            )
                        }
                    }
                )
            }
            else db.saveMarshal(marshal,
                { error -> getLoadState().postValue(MarshalsListLoadState.Error(error)) },
                { uid -> getLoadState().postValue(MarshalsListLoadState.SaveMarshalSuccess(uid, mNumber)) }
            )
        }
    }

    override fun deleteMarshal(marshal: MarshalProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            db.deleteMarshal(marshal,
                { error -> getLoadState().postValue(MarshalsListLoadState.Error(error)) },
                { uid -> getLoadState().postValue(MarshalsListLoadState.DeleteMarshalSuccess(uid)) }
            )
        }
    }
}
