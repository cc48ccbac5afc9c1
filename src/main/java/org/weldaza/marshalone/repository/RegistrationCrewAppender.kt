/*
 * Builds one registration list element from the captured cursor, the crew list it receives and
 * raceTeams through the repository, and appends it to the shared registrations list each time it
 * is invoked.
 */
package org.weldaza.marshalone.repository

import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.utils.database.DataCursor

internal class RegistrationCrewAppender(
    private val registrations: ArrayList<RegistrationListElement>,
    private val repository: DatabaseRepositoryImpl,
    private val cursor: DataCursor,
    private val raceTeams: ArrayList<RegistrationListElement>
): (ArrayList<CompetitorProfile>) -> Unit {

    override fun invoke(crewList: ArrayList<CompetitorProfile>) {
        registrations.add(repository.fillRegistrationListElement(cursor, crewList, raceTeams))
    }

}
