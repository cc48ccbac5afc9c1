/*
 * Success callback for loading classes. It rebuilds the view model's mClasses by wrapping each
 * ClassProfile in a RegistrationListClassProfile.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile

internal class ClassesListUpdate(private val viewModel: RegistrationListViewModel) : ((ArrayList<ClassProfile>) -> Unit) {
    override fun invoke(it: ArrayList<ClassProfile>) {
        viewModel.mClasses.clear()
        for (classProfile in it) {
            viewModel.mClasses.add(RegistrationListClassProfile(classProfile))
        }
        // The flag is reset before the scan, so it is true only if some class in this load has
        // crewClass set. An empty list leaves it false.
        viewModel.mHasCrewClasses = false
        for (classProfile in it) {
            if (classProfile.crewClass) viewModel.mHasCrewClasses = true
        }
    }
}
