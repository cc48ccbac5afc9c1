/*
 * Drives a marshals list screen: it loads the marshals of one parent id through the database
 * repository, tracks one edit session, checks the entered fields and saves or deletes marshal
 * profiles. Outcomes are posted to the loadState LiveData as MarshalsListLoadState values.
 * Repository calls run in viewModelScope on the IO dispatcher, and their callbacks post errors or
 * results back. The expected order is marshalsList, then startEdit, checkMarshalProfile and
 * saveMarshalProfile, because the save compares the profile against the number captured by
 * startEdit. mCuid is cleared by marshalsList, startEdit and closeEdit.
 */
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

class MarshalsListViewModel(
    private val db: DatabaseRepositoryContract,
    private val res: ResourcesProviderContract
) : MarshalsListContract.ViewModel() {

    private var mIsEditing = false
    override val loadState = MutableLiveData<MarshalsListLoadState>()
    private var mRuid = ""
    private var mCuid = ""
    /**
     * -1 marks a new marshal with no stored number; otherwise this is the number the edited
     * marshal had when editing started.
     */
    private var mNumber = -1
    private var mRole: Role = Role.SPECTATOR

    override val rUid: String
        get() = mRuid

    override var role: Role
        get() = mRole
        set(role) {
            mRole = role
        }

    override val isEditing: Boolean
        get() = mIsEditing

    override var cUid: String
        get() = mCuid
        set(value) {
            mCuid = value
        }

    override fun marshalsList(rUid: String) {
        // An empty id keeps the previously loaded one, so the list can be reloaded without passing
        // the id again.
        mRuid = if (rUid.isEmpty()) mRuid else rUid
        mCuid = ""
        mIsEditing = false
        // Setting value directly needs the main thread, unlike the postValue calls used everywhere
        // else.
        loadState.value = MarshalsListLoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            db.marshalsList(mRuid,
                { error -> loadState.postValue(MarshalsListLoadState.Error(error)) },
                { marshalsList -> loadState.postValue(MarshalsListLoadState.LoadMarshalsListSuccess(marshalsList)) })
        }
    }

    override fun startEdit(number: String) {
        // An empty number means a new marshal: "12" stores 12 and posts nothing, while "" stores
        // -1 and emits a blank profile for the form.
        mNumber = if (number != "") number.toInt() else -1
        mIsEditing = true
        mCuid = ""
        if (mNumber == -1){
            val newMarshal = MarshalProfile(mRuid, mNumber, "", "", "", GpsPoint())
            loadState.postValue(MarshalsListLoadState.StartEditNew(newMarshal))
        }
    }

    override fun closeEdit() {
        mIsEditing = false
        mCuid = ""
        loadState.postValue(MarshalsListLoadState.CloseEdit)
    }

    override fun checkMarshalProfile(number: String, name: String, phone: String, positionLatLon: GpsPoint) {
        // Only the number is required; name and phone may be empty. The profile built below is not
        // saved here but handed back for saveMarshalProfile.
        if (number == "") loadState.postValue(
            MarshalsListLoadState.CheckMarshalError(
                MarshalFillError(
                    MarshalFillErrors.NUMBER_IS_OBLIGATORY,
                    res.getString(R.string.msg_obligatory_field)
                )
            )
        )
        else {
            // mCuid stays empty unless it was set through cUid after startEdit, since startEdit
            // clears it.
            val marshal = MarshalProfile(mRuid, number.toInt(), mCuid, name, phone, positionLatLon)
            loadState.postValue(MarshalsListLoadState.CheckMarshalSuccess(marshal))
        }
    }

    override fun saveMarshalProfile(marshal: MarshalProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // The number of an existing marshal changed: drop the entry under the old number, then save
            if (marshal.number != mNumber && mNumber != -1) {
                val marshalToDelete = marshal.copy(number = mNumber)
                db.deleteMarshal(marshalToDelete,
                    { error -> loadState.postValue(MarshalsListLoadState.Error(error)) },
                    {
                        // The save starts only from the delete's success callback, so a failed
                        // delete saves nothing. Example: marshal 5 renumbered to 7 deletes entry
                        // 5, saves 7 and reports SaveMarshalSuccess(uid, 5), the number held at
                        // edit start.
                        viewModelScope.launch(Dispatchers.IO) {
                            db.saveMarshal(marshal,
                                { error -> loadState.postValue(MarshalsListLoadState.Error(error)) },
                                { uid ->
                                    loadState.postValue(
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
                { error -> loadState.postValue(MarshalsListLoadState.Error(error)) },
                { uid -> loadState.postValue(MarshalsListLoadState.SaveMarshalSuccess(uid, mNumber)) }
            )
        }
    }

    override fun deleteMarshal(marshal: MarshalProfile) {
        viewModelScope.launch(Dispatchers.IO) {
            // The uid from the success callback is passed on to the view as DeleteMarshalSuccess.
            db.deleteMarshal(marshal,
                { error -> loadState.postValue(MarshalsListLoadState.Error(error)) },
                { uid -> loadState.postValue(MarshalsListLoadState.DeleteMarshalSuccess(uid)) }
            )
        }
    }
}
