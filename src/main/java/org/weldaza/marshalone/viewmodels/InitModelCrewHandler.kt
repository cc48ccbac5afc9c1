/*
 * Appends every loaded competitor profile to the view model's mCrew as given, without clearing or
 * removing duplicates first.
 */
package org.weldaza.marshalone.viewmodels

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile

internal class InitModelCrewHandler(private val model: RegistrationViewModel) :
    (ArrayList<CompetitorProfile>) -> Unit {
    override fun invoke(result: ArrayList<CompetitorProfile>) {
        model.mCrew.addAll(result)
    }
}
