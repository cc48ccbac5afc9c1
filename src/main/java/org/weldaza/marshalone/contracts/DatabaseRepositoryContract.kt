/*
 * Declares data-access operations for registrations, crews, teams, races, map points, classes,
 * competitors, attachments, GPS tracks and marshals. Nearly every method is a suspend function
 * that returns Unit and passes its outcome to callbacks: an error callback receives an Exception,
 * and a success callback receives the data. The is…Busy checks split success into isBusy, which
 * carries the conflicting record, and isOk. teams and raceTeams are the only methods that are not
 * suspend, and teams is the only one that returns its result directly.
 */
package org.weldaza.marshalone.contracts

import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorListElement
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.osm.clean.domain.models.Gps
import org.weldaza.osm.clean.domain.models.MapPoint

/**
 * Results exist only inside the success callbacks, so a caller that needs a value after the call
 * must capture it there.
 */
interface DatabaseRepositoryContract {

    /* Operations with RegistrationProfile information objects (profiles) */
    suspend fun isRegistrationNumberBusy(
        rUid: String,
        cUid: String,
        number: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    )

    /**
     * Like the other is…Busy checks, the outcome has three branches: error gets an Exception,
     * isBusy gets a RegistrationProfile, and isOk gets nothing. Callers need to handle each
     * branch.
     */
    suspend fun isClSensorBusy(
        rUid: String,
        cUid: String,
        clSensor: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    )

    suspend fun isGpsTrackerBusy(
        rUid: String,
        cUid: String,
        gpsTracker: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    )

    suspend fun isRfidBusy(
        rUid: String,
        cUid: String,
        rfid: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    )

    suspend fun isNfcBusy(
        rUid: String,
        cUid: String,
        nfc: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    )

    /**
     * success delivers a String rather than a Boolean.
     */
    suspend fun isCompetitorInRace(
        rUid: String,
        cUid: String,
        error: (Exception) -> Unit,
        success: (String) -> Unit
    )

    /**
     * Unlike the registration checks, this one takes no rUid, and its isBusy callback receives a
     * CompetitorListElement instead of a RegistrationProfile.
     */
    suspend fun isPhoneBusy(
        cUid: String,
        phone: String,
        error: (Exception) -> Unit,
        isBusy: (CompetitorListElement) -> Unit,
        isOk: () -> Unit
    )

    /**
     * success hands back a RegistrationProfile, so callers can carry on with that object rather
     * than the argument they passed in.
     */
    suspend fun saveRegistration(
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    )

    /**
     * Works on a batch of registrations and returns a list of them through success.
     */
    suspend fun addToRaceTeam(
        registrations: ArrayList<RegistrationListElement>,
        team: TeamProfile,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    )

    /**
     * No team argument is taken, only the registrations to detach.
     */
    suspend fun deleteFromRaceTeam(
        registrations: ArrayList<RegistrationListElement>,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    )

    suspend fun competitorsByName(
        name: String,
        error: (Exception) -> Unit,
        success: (ArrayList<CompetitorListElement>) -> Unit
    )

    suspend fun competitorsByPhone(
        phone: String,
        error: (Exception) -> Unit,
        success: (ArrayList<CompetitorListElement>) -> Unit
    )

    /**
     * success carries an Int count, not the competitors themselves.
     */
    suspend fun competitorsInClass(
        rUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: (Int) -> Unit
    )

    /**
     * Every filter defaults to an empty string and sortBy defaults to RegistrationSortBy.NAME.
     * Because error and success follow those defaulted parameters, skipping the filters means
     * passing error by name, with success given by name or as a trailing lambda.
     */
    suspend fun registrationList(
        rUid: String,
        filterNumber: String = "",
        filterName: String = "",
        filterPhone: String = "",
        filterNfc: String = "",
        filterRfid: String = "",
        filterTracker: String = "",
        sortBy: RegistrationSortBy = RegistrationSortBy.NAME,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    )

    /**
     * success receives two objects in one call: the RegistrationProfile and a CompetitorProfile.
     */
    suspend fun registrationProfile(
        rUid: String,
        cUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: (RegistrationProfile, CompetitorProfile) -> Unit
    )

    //---------------------------------------------------------------

    /* Operations with CrewMemberProfile information objects (profiles) */
    suspend fun crew(
        rUid: String, cUid: String, clUid: String,
        error: (Exception) -> Unit,
        success: (ArrayList<CompetitorProfile>) -> Unit
    )

    /**
     * The member is identified by crewMemberUid against a RegistrationProfile. success carries
     * nothing, so the updated member list comes only from crew.
     */
    suspend fun addCrewMember(
        registrationProfile: RegistrationProfile, crewMemberUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * Mirrors addCrewMember, with the same arguments and an empty success.
     */
    suspend fun deleteCrewMember(
        registrationProfile: RegistrationProfile, crewMemberUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * Takes only the RegistrationProfile, with no member uid, and success carries nothing.
     */
    suspend fun deleteCrew(
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * The three find… methods share this three-profile success shape: crewMemberProfile,
     * competitorProfile and classProfile. They differ only in the search key.
     */
    suspend fun findCrewMemberByPhone(
        rUid: String,
        crewMemberPhone: String,
        error: (Exception) -> Unit,
        success: (
            crewMemberProfile: CompetitorProfile,
            competitorProfile: CompetitorProfile,
            classProfile: ClassProfile
        ) -> Unit
    )

    /**
     * The search key here is crewMemberUid.
     */
    suspend fun findCrewMemberByUid(
        rUid: String,
        crewMemberUid: String,
        error: (Exception) -> Unit,
        success: (
            crewMemberProfile: CompetitorProfile,
            competitorProfile: CompetitorProfile,
            classProfile: ClassProfile
        ) -> Unit
    )

    /**
     * The search key here is crewMemberName.
     */
    suspend fun findCrewMemberByName(
        rUid: String,
        crewMemberName: String,
        error: (Exception) -> Unit,
        success: (
            crewMemberProfile: CompetitorProfile,
            competitorProfile: CompetitorProfile,
            classProfile: ClassProfile
        ) -> Unit
    )

    //---------------------------------------------------------------

    /* Operations with TeamProfile information objects (profiles) */

    suspend fun team(teamUid: String, error: (Exception) -> Unit, success: (TeamProfile) -> Unit)

    /**
     * Unlike saveClassProfile and saveCompetitor, success here returns nothing.
     */
    suspend fun saveTeam(
        team: TeamProfile,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * Takes the whole TeamProfile, and success returns nothing.
     */
    suspend fun deleteTeam(
        team: TeamProfile,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * success gives a count named userRacesCount rather than a Boolean.
     */
    suspend fun isTeamUsedInRaces(
        teamUid: String,
        error: (Exception) -> Unit,
        success: (userRacesCount: Int) -> Unit
    )

    /**
     * Both name and rUid default to empty strings. Failures still go to the error callback, while
     * the result comes back as the return value.
     */
    fun teams(
        name: String = "", rUid: String = "",
        error: (Exception) -> Unit
    ): ArrayList<TeamProfile>

    /**
     * Not suspend, yet it reports through callbacks like the suspend methods.
     */
    fun raceTeams(
        rUid: String, error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with RaceProfile information objects (profiles) */

    suspend fun raceProfile(
        rUid: String, error: (Exception) -> Unit,
        success: (RaceProfile) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with MapPoint information objects (profiles) */
    suspend fun getMapPoints(
        rUid: String,
        error: (Exception) -> Unit,
        success: (List<MapPoint>) -> Unit
    )

    /**
     * success returns a MapPoint, so callers can use the returned instance instead of the
     * argument.
     */
    suspend fun saveMapPoint(
        mapPoint: MapPoint,
        error: (Exception) -> Unit,
        success: (MapPoint) -> Unit
    )

    /**
     * success echoes a MapPoint as well, for example so the caller can remove that point from its
     * own list.
     */
    suspend fun deleteMapPoint(
        mapPoint: MapPoint,
        error: (Exception) -> Unit,
        success: (MapPoint) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with ClassProfile information objects (profiles) */
    suspend fun classesList(
        rUid: String,
        error: (Exception) -> Unit,
        success: (ArrayList<ClassProfile>) -> Unit
    )

    /**
     * A single class is addressed by rUid together with clUid.
     */
    suspend fun classProfile(
        rUid: String, clUid: String,
        error: (Exception) -> Unit,
        success: (ClassProfile) -> Unit
    )

    /**
     * success returns a ClassProfile, so callers can continue with the returned object.
     */
    suspend fun saveClassProfile(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (ClassProfile) -> Unit
    )

    /**
     * Deletion takes rUid and clUid rather than the profile object, unlike deleteTeam and
     * deleteMarshal.
     */
    suspend fun deleteClassProfile(
        rUid: String, clUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * success carries a Boolean named isUnique.
     */
    suspend fun isClassProfileNameUnique(
        classProfile: ClassProfile,
        error: (Exception) -> Unit, success: (isUnique: Boolean) -> Unit
    )

    /**
     * Looks a class up by name within one rUid and returns the full ClassProfile.
     */
    suspend fun findClassProfileByName(
        rUid: String, className: String,
        error: (Exception) -> Unit, success: (ClassProfile) -> Unit
    )

    /**
     * success delivers a String named errorMess rather than a Boolean, so the range check answers
     * with message text.
     */
    suspend fun isClassProfileNumbersRangeUnique(
        classProfile: ClassProfile, error: (Exception) -> Unit,
        success: (errorMess: String) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with CompetitorProfile information objects (profiles) */
    suspend fun competitorProfile(
        cUid: String, error: (Exception) -> Unit,
        success: (CompetitorProfile) -> Unit
    )

    /**
     * success returns a CompetitorProfile, so callers can continue with that object.
     */
    suspend fun saveCompetitor(
        competitorProfile: CompetitorProfile,
        error: (Exception) -> Unit,
        success: (CompetitorProfile) -> Unit
    )

    /**
     * Keyed by cUid, it takes an Attachment and returns one through success.
     */
    suspend fun saveCompetitorPhotoUrl(
        cUid: String, attachment: Attachment,
        error: (Exception) -> Unit,
        success: (Attachment) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with RegistrationListElement lists */
    suspend fun assignNumbersByRegistrationTime(
        registrations: ArrayList<RegistrationListElement>,
        classes: ArrayList<RegistrationListClassProfile>,
        error: (Exception) -> Unit,
        success: () -> Unit
    )

    /**
     * Takes rUid and a list of registrations, and returns a list through success.
     */
    suspend fun resultsByMainMarshal(
        rUid: String, registrationsList: ArrayList<RegistrationListElement>,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    )

    /**
     * This is the only error callback in the contract that receives a list of registrations along
     * with the Exception.
     */
    suspend fun deleteRegistrations(
        registrationsList: ArrayList<RegistrationListElement>,
        error: (ArrayList<RegistrationListElement>, Exception) -> Unit,
        success: (deleteRegistrations: ArrayList<RegistrationListElement>) -> Unit
    )

    /**
     * Takes one RegistrationListElement and returns one through success.
     */
    suspend fun lapMarks(
        registrationsListElement: RegistrationListElement,
        error: (Exception) -> Unit,
        success: (RegistrationListElement) -> Unit
    )

    //---------------------------------------------------------------


    /* Operations with Attachments */
    /**
     * returns list of all attachments of object (object is determined by objectUid)
     */
    suspend fun attachments(
        objectUid: String,
        attachmentType: Attachment.AttachmentTypes,
        error: (Exception) -> Unit,
        success: (ArrayList<Attachment>) -> Unit
    )

    /**
     * Saves an Attachment of the object.
     */
    suspend fun saveAttachment(
        objectType: MiscObjectType,
        objectUid: String,
        attachment: Attachment,
        error: (Exception) -> Unit,
        success: (Attachment) -> Unit
    )

    /**
     * Delete an Attachment.
     */
    suspend fun deleteAttachment(
        objectType: MiscObjectType,
        objectUid: String,
        attachment: Attachment,
        error: (Exception) -> Unit,
        success: (Attachment) -> Unit
    )


    /* Operations with GPS points */
    /**
     * Saves GPS points to the repository.
     */
    suspend fun saveGpsPoints(
        points: List<Gps>,
        uid: String = "",
        error: (Exception) -> Unit,
        success: (Boolean) -> Unit
    )

    /**
     * Returns the GPS track of the given uid starting from the given timestamp.
     */
    suspend fun getCurrentTrack(
        uid: String,
        fromTimestamp: Long = 0L,
        error: (Exception) -> Unit,
        success: (List<Gps>) -> Unit
    )

    /**
     * Clears GPS history older than the given timestamp.
     */
    suspend fun clearGpsHistory(
        olderThanTimestamp: Long,
        error: (Exception) -> Unit,
        success: (Boolean) -> Unit
    )

    /**
     * Marks tracker as returned with specific timestamp.
     */
    suspend fun markTrackerAsReturned(
        rUid: String,
        trackerId: String,
        timeStamp: Long,
        error: (Exception) -> Unit,
        success: (Long) -> Unit
    )

    /* Operations with marshals */
    suspend fun deleteMarshal(
        marshalProfile: MarshalProfile,
        error: (Exception) -> Unit,
        success: (MarshalProfile) -> Unit
    )

    /**
     * success returns a MarshalProfile, matching deleteMarshal above.
     */
    suspend fun saveMarshal(
        marshalProfile: MarshalProfile,
        error: (Exception) -> Unit,
        success: (MarshalProfile) -> Unit
    )


    //---------------------------------------------------------------
    suspend fun changeRegistrationClass(
        registrationProfileOld: RegistrationProfile,
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    )

    //---------------------------------------------------------------

    /* Operations with marshal lists and competitor results */
    suspend fun marshalsList(
        rUid: String,
        error: (Exception) -> Unit,
        success: (ArrayList<MarshalProfile>) -> Unit
    )

    /**
     * Narrows marshalsList by adding clUid to rUid.
     */
    suspend fun marshalsListByClass(
        rUid: String, clUid: String,
        error: (Exception) -> Unit,
        success: (ArrayList<MarshalProfile>) -> Unit
    )

    /**
     * Takes one RegistrationListElement and returns one through success.
     */
    suspend fun setDnf(
        registrationsListElement: RegistrationListElement,
        error: (Exception) -> Unit,
        success: (RegistrationListElement) -> Unit
    )

    /**
     * Same shape as setDnf: one RegistrationListElement in and one back through success.
     */
    suspend fun setPenalty(
        registrationsListElement: RegistrationListElement,
        error: (Exception) -> Unit,
        success: (RegistrationListElement) -> Unit
    )

    //---------------------------------------------------------------
}
