/*
 * Loads the map screen data for a race. initModel reports Loading, then fetches the class list on
 * the IO dispatcher and, once that succeeds, fetches the race profile to keep its name before
 * posting LoadMapSuccess with the classes. If either lookup fails, Error is posted instead.
 * showClassMap turns a chosen class into a ShowClassMap state that carries the stored race name.
 */
package org.weldaza.marshalone.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.contracts.MapContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.Role
import org.weldaza.marshalone.objects.state_models.MapLoadState

class MapViewModel(val db: DatabaseRepositoryContract) : MapContract.ViewModel() {


    override val loadState: MutableLiveData<MapLoadState> = MutableLiveData<MapLoadState>()
    private var mRole: Role = Role.SPECTATOR
    override val role
        get() = mRole
    var mRaceName = ""

    override fun initModel(role: Role, rUid: String) {
        mRole = role
        // This is assigned with value rather than postValue, so initModel must be called on the
        // main thread, and observers see Loading before any lookup starts.
        loadState.value = MapLoadState.Loading
        // load the class list, then the race profile for its name
        viewModelScope.launch(Dispatchers.IO) {
            db.classesList(rUid, {
                loadState.postValue(MapLoadState.Error(it))
            }) { classes ->
                viewModelScope.launch(Dispatchers.IO) {
                    // The lookups are nested so that the race name is stored before LoadMapSuccess
                    // is posted, and the classes from the first lookup are captured for the
                    // second.
                    db.raceProfile(rUid, { loadState.postValue(MapLoadState.Error(it) ) },
                        {
                            mRaceName = it.name
                            loadState.postValue(MapLoadState.LoadMapSuccess(classes))
                        })
                }
            }
        }

    }


    override fun showClassMap(classProfile: ClassProfile) {
        // If this is called before the race profile has loaded, mRaceName still holds its initial
        // value.
        loadState.postValue(MapLoadState.ShowClassMap(classProfile.rUid, classProfile.clUid, mRaceName))
    }

}
