package org.weldaza.marshalone.repository

import android.content.Context
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.utils.Service
import org.weldaza.utils.database.DataCursor

// Repository queries for races, classes and registrations, which read rows through the
// database service and report results or errors through callbacks.
class DatabaseRepositoryImpl(private val context: Context): DatabaseRepositoryContract {

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private fun escapeSql(value: String): String = value.replace("'", "''")

    override suspend fun raceProfile(rUid: String, error: (Exception) -> Unit, success: (RaceProfile) -> Unit) {
        try {
            val c: DataCursor? = Service.querySQL(context, "SELECT * FROM Race WHERE rUID = '${escapeSql(rUid)}';")
            if (c != null && c.moveToFirst()) {
                // Participants in the ORG and MEDIA classes are not counted as competitors.
                val cCount: DataCursor = Service.querySQL(context, "SELECT COUNT(*) FROM Registration WHERE rUID = '${escapeSql(rUid)}' AND clUID != 'ORG' AND clUID != 'MEDIA';")
                var competitorsCount: Int = if (cCount.moveToFirst()) { cCount.getInt(0) } else { 0 }
                // Crew members of non-ORG/MEDIA registrations are added on top of the registration
                // count. For example, 4 registrations with 3 crew rows give 7.
                val cCountCrew: DataCursor = Service.querySQL(context, "SELECT COUNT(*) FROM Crew,Registration WHERE Crew.rUID = '${escapeSql(rUid)}' AND Crew.rUID = Registration.rUID AND Crew.cUID = Registration.cUID AND Registration.clUID != 'ORG' AND Registration.clUID != 'MEDIA'")
                if(cCountCrew.moveToFirst()) { competitorsCount += cCountCrew.getInt(0) }
                val orgName: DataCursor = Service.querySQL(context, "SELECT Registration.cUID,Competitors.cUID,Competitors.Team FROM Registration,Competitors " +
                        "WHERE Registration.rUID =  '${escapeSql(rUid)}' AND Registration.clUID = 'ORG' " +
                        "AND Registration.RegistrationInfo LIKE '${context.getString(R.string.main_organizer)}' " +
                        "AND Registration.cUID = Competitors.cUID " +
                        "LIMIT 1;")
                // The organizer name stays empty when no ORG registration matches the
                // main-organizer info.
                var oName = if (orgName.moveToFirst()) orgName.getString("Team") else ""
                // RaceRules is a "$"-separated list. Fields 0–2 are integers and fields 4–8 are
                // flags that count as true only when equal to "1". Field 3 is never read. For
                // example, "10$5$3$x$1" gives 10, 5, 3 and a true flag at index 4. A non-numeric
                // integer field throws, which is reported through error.
                val racePointsArr = c.getString("RaceRules").split("$")
                var raceState = RaceState.REGISTRATION_OPENED
                // RaceState is stored 1-based, so a stored 1 maps to values()[0]. A missing, zero
                // or out-of-range value leaves REGISTRATION_OPENED in place instead of failing the
                // whole profile.
                try { raceState = RaceState.values()[c.getInt("RaceState")-1] } catch(ignore: Exception) {}
                success(RaceProfile(rUid,
                    c.getString("Date"), c.getString("Name"), c.getString("City"), c.getInt("Timezone"), c.getString("TimezoneID"), c.getBoolean("PrivateRace"),
                    if (racePointsArr.isEmpty() || racePointsArr[0] == "") 0 else racePointsArr[0].toInt(),
                    if (racePointsArr.size > 1 && racePointsArr[1] != "") racePointsArr[1].toInt() else 0,
                    if (racePointsArr.size > 2 && racePointsArr[2] != "") racePointsArr[2].toInt() else 0,
                    racePointsArr.size > 4 && racePointsArr[4] != "" && racePointsArr[4] == "1",
                    racePointsArr.size > 5 && racePointsArr[5] != "" && racePointsArr[5] == "1",
                    racePointsArr.size > 6 && racePointsArr[6] != "" && racePointsArr[6] == "1",
                    racePointsArr.size > 7 && racePointsArr[7] != "" && racePointsArr[7] == "1",
                    c.getString("Description"), Service.getLocation(c.getString("Location")),
                    Attachment.parseFromString(Attachment.AttachmentTypes.IMAGE, c.getString("Logo")), Attachment.parseFromString(Attachment.AttachmentTypes.IMAGE, c.getString("TitlePicture")), 0f,
                    c.getString("SportType"), c.getString("RaceInfoFieldName"), oName, competitorsCount, racePointsArr.size > 8 && racePointsArr[8] != "" && racePointsArr[8] == "1", raceState
                ))
            } else {
                error(Exception(context.getString(R.string.msg_no_race_found_by_uid, rUid)))
            }
        } catch(e: Exception) { error(e) }
    }

    override suspend fun classesList(rUid: String, error: (Exception) -> Unit, success: (ArrayList<ClassProfile>) -> Unit) {
        try {
            val c: DataCursor = Service.querySQL(context, "SELECT * FROM Classes WHERE rUID = '${escapeSql(rUid)}' ORDER BY Name")
            val classesProfiles = arrayListOf<ClassProfile>()
            if (c.moveToFirst()) {
                var orgId: ClassProfile? = null
                var mediaId: ClassProfile? = null
                do {
                    when (c.getString("clUID")) {
                        "ORG" -> {orgId = fillClassData(c)}
                        "MEDIA" -> { mediaId = fillClassData(c) }
                        else -> {
                            classesProfiles.add(fillClassData(c))
                        }
                    }
                } while(c.moveToNext())
                // ORG and MEDIA are held back from the name-ordered list so they always come last,
                // ORG before MEDIA.
                if(orgId != null) classesProfiles.add(orgId); if(mediaId != null) classesProfiles.add(mediaId)
            }
            // An unknown race yields an empty list rather than an error.
            success(classesProfiles)
        } catch(e: Exception) { error(e) }
    }

    override suspend fun classProfile(rUid: String, clUid: String, error: (Exception) -> Unit, success: (ClassProfile) -> Unit) {
        try {
            val c: DataCursor = Service.querySQL(context, "SELECT * FROM Classes WHERE clUID =  '${escapeSql(clUid)}' AND rUID = '${escapeSql(rUid)}'")
            if (c.moveToFirst()) {
                // A missing class is not an error. A default profile built from the two ids is
                // returned instead.
                success(fillClassData(c))
            } else { success(ClassProfile(rUid, clUid)) }
        } catch(e: Exception) { error(e) }
    }

    override suspend fun registrationProfile(
        rUid: String, cUid: String, clUid: String,
        error: (Exception) -> Unit, success: (RegistrationProfile, CompetitorProfile) -> Unit
    ) {
        try {
            val registration = Registration.getFromDB(context, rUid, cUid, clUid)
            if (registration != null) {
                // success fires only after the crew list loads. Crew errors are forwarded
                // unchanged.
                crew(rUid, cUid, clUid,
                    { e -> error(e) },
                    { crewList: ArrayList<CompetitorProfile> ->
                        success(Registration.convertToRegistrationProfile(registration, crewList), Registration.convertToCompetitorProfile(registration))
                    })
            } else {
                // A missing registration yields empty profiles rather than an error.
                success(RegistrationProfile(rUid), CompetitorProfile())
            }
        } catch(e: Exception) { error(e) }
    }

    override suspend fun isRegistrationNumberBusy(
        rUid: String,
        cUid: String,
        number: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        // An empty number is never considered taken, and no query is run.
        if (number.isEmpty()) {
            isOk.invoke()
            return
        }
        try {
            val list = Race.getRegistrationsList(context, rUid, "", "", number, 0L, -2, null, null)
            for(registration in list) {
                // Registrations held by the same competitor do not make the number busy. Only the
                // first conflicting registration is reported.
                if (registration.competitor.cUID != cUid) {
                    isBusy.invoke(Registration.convertToRegistrationProfile(registration))
                    return
                }
            }
            isOk.invoke()
        } catch (e: Exception) { error(e) }
    }

    override suspend fun isNfcBusy(
        rUid: String, cUid: String, nfc: String,
        error: (Exception) -> Unit, isBusy: (RegistrationProfile) -> Unit, isOk: () -> Unit
    ) {
        // An empty NFC tag is never considered taken, and no query is run.
        if (nfc.isEmpty()) {
            isOk.invoke()
            return
        }
        try {
            val list = Registration.getRegistrationListByNFC(context, rUid, nfc)
            for(registration in list) {
                // Only a registration of a different competitor counts as a clash, and only the
                // first one is reported.
                if (registration.competitor.cUID != cUid) {
                    isBusy.invoke(Registration.convertToRegistrationProfile(registration))
                    return
                }
            }
            isOk.invoke()
        } catch (e: Exception) { error(e) }
    }
}
