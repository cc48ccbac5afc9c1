/*
 * Converts loaded MarshalProfile objects into AuxiliaryMarkerInfo entries and appends them to the
 * view model's shared list.
 */
package org.weldaza.osm.clean.presentation.viewmodel

import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.toAuxiliaryMarkerInfo

internal class GetMarkerInfosProfilesHandler(private val viewModel: AuxiliaryTrackViewModel) :
    (ArrayList<MarshalProfile>) -> Unit {
    override operator fun invoke(it: ArrayList<MarshalProfile>) {
        // Entries already present stay, and the new ones follow in the input order.
        viewModel.auxiliaryMarkerInfos.addAll(it.map { profile -> profile.toAuxiliaryMarkerInfo() })
    }
}
