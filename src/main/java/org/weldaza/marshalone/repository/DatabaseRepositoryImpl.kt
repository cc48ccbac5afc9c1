/*
 * Implements DatabaseRepositoryContract on a local SQL database reached through Service.querySQL
 * and Service.executeSQL. It covers races, classes, registrations, crews, competitors,
 * attachments, marshals, results, teams, GPS points and map points. Each method builds SQL text,
 * runs it, and passes either the mapped result to success or the caught exception to error instead
 * of throwing; most also call Service.closeDB in finally. Most write methods run the SQL locally,
 * then queue the same SQL plus a pipe-separated record with a route such as "putRegNew^MARSHONE"
 * through ExchangeService.addExchange. Cursor rows become profile objects through the private fill
 * helpers, which decode '$'-separated rule strings by position.
 */
package org.weldaza.marshalone.repository

import android.content.Context
import android.database.DatabaseUtils
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.joda.time.Years
import org.weldaza.marshalone.App
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorListElement
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.LapData
import org.weldaza.marshalone.objects.data_objects.MarkData
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.RaceProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.race.Race
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.osm.clean.domain.models.MapPoint
import org.weldaza.utils.Service
import org.weldaza.utils.database.DBHelper
import org.weldaza.utils.database.DataCursor
import org.weldaza.utils.isNotNumeric
import org.weldaza.utils.toLocaleDate
import org.weldaza.utils.Service.closeDB
import org.weldaza.utils.Service.executeSQL
import org.weldaza.utils.Service.getLocation
import org.weldaza.utils.Service.getNow
import org.weldaza.utils.Service.querySQL

// Repository queries for races, classes and registrations, which read rows through the
// database service and report results or errors through callbacks.
class DatabaseRepositoryImpl(private val context: Context): DatabaseRepositoryContract {

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private fun escapeSql(value: String): String = value.replace("'", "''")

    /**
     * Looks up one race row and, when it exists, runs three more queries: the competitor count,
     * the crew count and the organizer name. It then builds the RaceProfile. A missing row goes to
     * error with msg_no_race_found_by_uid, and any exception from a query or a number parse also
     * goes to error.
     */
    override suspend fun raceProfile(rUid: String, error: (Exception) -> Unit, success: (RaceProfile) -> Unit) {
        try {
            val c: DataCursor? = Service.querySQL(context, "SELECT * FROM Race WHERE rUID = '${escapeSql(rUid)}';")
            if (c != null && c.moveToFirst()) {
                // Counts registrations outside the ORG and MEDIA service classes; an empty cursor
                // gives 0.
                val cCount: DataCursor = Service.querySQL(context, "SELECT COUNT(*) FROM Registration WHERE rUID = '${escapeSql(rUid)}' AND clUID != 'ORG' AND clUID != 'MEDIA';")
                var competitorsCount: Int = if (cCount.moveToFirst()) { cCount.getInt(0) } else { 0 }
                // Adds the crew members attached to those same non-service registrations, so 5
                // registrations carrying 3 crew members in total give a count of 8.
                val cCountCrew: DataCursor = Service.querySQL(context, "SELECT COUNT(*) FROM Crew,Registration WHERE Crew.rUID = '${escapeSql(rUid)}' AND Crew.rUID = Registration.rUID AND Crew.cUID = Registration.cUID AND Registration.clUID != 'ORG' AND Registration.clUID != 'MEDIA'")
                if(cCountCrew.moveToFirst()) { competitorsCount += cCountCrew.getInt(0) }
                // The organizer name is the Team column of the first ORG registration whose
                // RegistrationInfo matches the main_organizer string with LIKE; without such a row
                // it stays empty.
                val orgName: DataCursor = Service.querySQL(context, "SELECT Registration.cUID,Competitors.cUID,Competitors.Team FROM Registration,Competitors " +
                        "WHERE Registration.rUID =  '${escapeSql(rUid)}' AND Registration.clUID = 'ORG' " +
                        "AND Registration.RegistrationInfo LIKE '${context.getString(R.string.main_organizer)}' " +
                        "AND Registration.cUID = Competitors.cUID " +
                        "LIMIT 1;")
                var oName = if (orgName.moveToFirst()) orgName.getString("Team") else ""
                // RaceRules is read by position. Indexes 0–2 are integers that default to 0 when
                // missing or blank, index 3 is not read here, and 4–8 are flags that are true only
                // when they equal "1". For "30$10$5$x$1$0" the values are 30, 10 and 5, flag 4 is
                // true, and flags 5–8 are false. A non-numeric entry at 0–2 makes toInt throw, and
                // the call goes to error.
                val racePointsArr = c.getString("RaceRules").split("$")
                var raceState = RaceState.REGISTRATION_OPENED
                // The stored state is one-based: 1 maps to the first RaceState constant. A value
                // of 0, an out-of-range value or an unreadable value leaves REGISTRATION_OPENED.
                try { raceState = RaceState.values()[c.getInt("RaceState")-1] } catch(ignore: Exception) {}
                // Arguments follow the RaceProfile constructor order; the literal 0f, the
                // organizer name, the count and flag 8 each sit in a fixed position.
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

    /**
     * Lists the classes of a race ordered by Name, but holds back the ORG and MEDIA rows and
     * appends them after all other classes, ORG first. When present, service classes therefore
     * come last. With no rows, success receives an empty list.
     */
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
                // These are appended after the loop so they follow the alphabetically ordered
                // regular classes.
                if(orgId != null) classesProfiles.add(orgId); if(mediaId != null) classesProfiles.add(mediaId)
            }
            success(classesProfiles)
        } catch(e: Exception) { error(e) }
    }

    /**
     * A missing class is not an error: success receives ClassProfile(rUid, clUid) with the
     * constructor's other defaults.
     */
    override suspend fun classProfile(rUid: String, clUid: String, error: (Exception) -> Unit, success: (ClassProfile) -> Unit) {
        try {
            val c: DataCursor = Service.querySQL(context, "SELECT * FROM Classes WHERE clUID =  '${escapeSql(clUid)}' AND rUID = '${escapeSql(rUid)}'")
            if (c.moveToFirst()) {
                success(fillClassData(c))
            } else { success(ClassProfile(rUid, clUid)) }
        } catch(e: Exception) { error(e) }
    }

    /**
     * Loads the registration and, when it exists, its crew. The RegistrationProfileCrewHandler
     * holds success and the loaded registration, and crew calls it with the crew list, so success
     * is invoked from inside crew rather than here.
     */
    override suspend fun registrationProfile(
        rUid: String, cUid: String, clUid: String,
        error: (Exception) -> Unit, success: (RegistrationProfile, CompetitorProfile) -> Unit
    ) {
        try {
            val registration = Registration.getFromDB(context, rUid, cUid, clUid)
            if (registration != null) {
                crew(rUid, cUid, clUid,
                    { e -> error(e) },
                    RegistrationProfileCrewHandler(success, registration))
            } else {
                // An unknown registration yields empty profiles through success, not through
                // error.
                success(RegistrationProfile(rUid), CompetitorProfile())
            }
        } catch(e: Exception) { error(e) }
    }

    /**
     * Reports whether a start number is taken in the race by a different competitor. An empty
     * number counts as free. The first registration with that number whose competitor cUID differs
     * goes to isBusy; otherwise isOk is called. The competitor's own registrations with that
     * number never count as busy.
     */
    override suspend fun isRegistrationNumberBusy(
        rUid: String,
        cUid: String,
        number: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        if (number.isEmpty()) {
            isOk.invoke()
            return
        }
        try {
            // Only the number filter is set in this call; the other filter arguments are empty
            // strings, 0L, -2 and nulls.
            val list = Race.getRegistrationsList(context, rUid, "", "", number, 0L, -2, null, null)
            for(registration in list) {
                if (registration.competitor.cUID != cUid) {
                    isBusy.invoke(Registration.convertToRegistrationProfile(registration))
                    return
                }
            }
            isOk.invoke()
        } catch (e: Exception) { error(e) }
    }

    /**
     * Same busy check as for start numbers, keyed on the NFC tag through getRegistrationListByNFC;
     * an empty tag is accepted at once.
     */
    override suspend fun isNfcBusy(
        rUid: String, cUid: String, nfc: String,
        error: (Exception) -> Unit, isBusy: (RegistrationProfile) -> Unit, isOk: () -> Unit
    ) {
        if (nfc.isEmpty()) {
            isOk.invoke()
            return
        }
        try {
            val list = Registration.getRegistrationListByNFC(context, rUid, nfc)
            for(registration in list) {
                if (registration.competitor.cUID != cUid) {
                    isBusy.invoke(Registration.convertToRegistrationProfile(registration))
                    return
                }
            }
            isOk.invoke()
        } catch (e: Exception) { error(e) }
    }


    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private fun sqlQuote(value: Any?): String = value.toString().replace("'", "''")

    /**
     * Same busy check keyed on an RFID tag; an empty tag is accepted without a lookup.
     */
    override suspend fun isRfidBusy(
        rUid: String,
        cUid: String,
        rfid: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        if (rfid.isEmpty()) {
            isOk(); return
        }

        try {
            Registration.getRegistrationListByRFID(
                context,
                rUid,
                rfid
            ).forEach {
                // isBusy returns Unit, so run executes its block right after the callback. The
                // return then leaves isRfidBusy, so only the first conflicting registration is
                // reported.
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            // Reached only when no registration with this tag belongs to another competitor, which
            // includes an empty lookup result.
            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    /**
     * Same busy check keyed on the GPS tracker id; the first conflicting registration is reported
     * and the method returns.
     */
    override suspend fun isGpsTrackerBusy(
        rUid: String,
        cUid: String,
        gpsTracker: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        if (gpsTracker.isEmpty()) {
            isOk(); return
        }

        try {
            Registration.getRegistrationListByGPStracker(
                context,
                rUid,
                gpsTracker
            ).forEach {
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    /**
     * Same busy check keyed on the clSensor value.
     */
    override suspend fun isClSensorBusy(
        rUid: String,
        cUid: String,
        clSensor: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        if (clSensor.isEmpty()) {
            isOk(); return
        }

        try {
            Registration.getRegistrationListByClSensor(
                context,
                rUid,
                clSensor
            ).forEach {
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    /**
     * Upserts one registration in two statements. INSERT OR IGNORE creates the row for the
     * rUID/cUID/clUID key if it is missing, then UPDATE writes the editable fields. Columns not
     * listed, such as RegistrationTime or the result times, keep their stored values on an
     * existing row.
     */
    override suspend fun saveRegistration(
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    ) {
        try {
            // All three key parts must be non-empty. Otherwise nothing is written and the method
            // returns after error, while closeDB still runs from finally.
            if (registrationProfile.rUID.isEmpty() ||
                registrationProfile.cUID.isEmpty() ||
                registrationProfile.clUID.isEmpty()) {
                error(
                    Exception(
                        "Empty key passed to save registration " +
                                "rUid: ${registrationProfile.rUID} " +
                                "cUID: ${registrationProfile.cUID} " +
                                "clUID: ${registrationProfile.clUID}"
                    )
                ); return
            }

            val sqlQuery1 = "INSERT OR IGNORE INTO Registration(" +
                    "rUID, " +
                    "cUID, " +
                    "clUID " +
                    ") VALUES (" +
                    "'${sqlQuote(registrationProfile.rUID)}'," +
                    "'${sqlQuote(registrationProfile.cUID)}'," +
                    "'${sqlQuote(registrationProfile.clUID)}'" +
                    ");"

            val sqlQuery2 = "UPDATE Registration SET " +
                    "cNumber = '${sqlQuote(registrationProfile.number)}', " +
                    "NFC = '${sqlQuote(registrationProfile.nfc)}', " +
                    "RFID = '${sqlQuote(registrationProfile.rfid)}', " +
                    "GPStracker = '${sqlQuote(registrationProfile.gpsTracker)}', " +
                    "RegistrationInfo = '${sqlQuote(registrationProfile.info)}', " +
                    "StartingFee = ${registrationProfile.startingFee}, " +
                    "RegistrationConfirmed = " +
                    "${if (registrationProfile.isConfirmed) 1 else 0}, " +
                    "OrgComment = '${sqlQuote(registrationProfile.orgComment)}'," +
                    " clSensor = '${sqlQuote(registrationProfile.clSensor)}' " +
                    "WHERE rUID = '${sqlQuote(registrationProfile.rUID)}' " +
                    "AND cUID = '${sqlQuote(registrationProfile.cUID)}' " +
                    "AND clUID = '${sqlQuote(registrationProfile.clUID)}';"

            // The insert has to run before the update, because UPDATE only changes existing rows
            // and would touch nothing for a new registration.
            Service.executeSQL(context, sqlQuery1)
            Service.executeSQL(context, sqlQuery2)

            // The two statements are queued in the same order, so replaying them gives the same
            // insert-then-update effect.
            ExchangeService.addExchange(context, sqlQuery1)
            ExchangeService.addExchange(context, sqlQuery2)

            // The pipe record on route putRegNew^MARSHONE has a fixed order:
            // rUID|cUID|number|nfc|clUID|info|rfid|startingFee|gpsTracker|confirmed(1/0)|orgComment|clSensor.
            // The values go in as they are, without quote doubling.
            ExchangeService.addExchange(context,
                "${registrationProfile.rUID}" +
                        "|${registrationProfile.cUID}" +
                        "|${registrationProfile.number}" +
                        "|${registrationProfile.nfc}" +
                        "|${registrationProfile.clUID}" +
                        "|${registrationProfile.info}" +
                        "|${registrationProfile.rfid}" +
                        "|${registrationProfile.startingFee}" +
                        "|${registrationProfile.gpsTracker}" +
                        "|${if (registrationProfile.isConfirmed) 1 else 0}" +
                        "|${registrationProfile.orgComment}" +
                        "|${registrationProfile.clSensor}",
                                "putRegNew^MARSHONE")

            // success receives the same profile object that was passed in.
            success(registrationProfile)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Returns false when another class of the same race, with a different clUID, has exactly the
     * same name. The comparison is case-sensitive, and the class being edited is skipped by its
     * own clUID.
     */
    override suspend fun isClassProfileNameUnique(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (Boolean) -> Unit
    ) {
        try {
            ClassR.getClassesList(context, classProfile.rUid).forEach {
                if (it.name == classProfile.name && it.clUID != classProfile.clUid) {
                    success(false); return
                }
            }

            success(true); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    /**
     * Checks that the class's number range does not overlap another class in the race; ranges
     * overlap when new.from <= other.to and new.to >= other.from. A new range of 10–20 against
     * 15–30 gives 10 <= 30 and 20 >= 15, so success gets "Name (15 - 30)". Against 21–30 it fails
     * 20 >= 21 and passes. An empty string means no conflict.
     */
    override suspend fun isClassProfileNumbersRangeUnique(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (String) -> Unit
    ) {
        try {
            ClassR.getClassesList(context, classProfile.rUid).forEach {
                if (
                    it.fromNumber != 0L &&
                    it.clUID != classProfile.clUid &&
                    classProfile.fromNumber <= it.toNumber &&
                    classProfile.toNumber >= it.fromNumber
                ) {
                    success("${it.name} (${it.fromNumber} - ${it.toNumber})")
                    return
                }
            }

            success(""); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    /**
     * Finds the first class of the race whose Name contains className anywhere, because LIKE has %
     * on both sides. No match goes to error with no_class_by_name rather than to success.
     */
    override suspend fun findClassProfileByName(
        rUid: String,
        className: String,
        error: (Exception) -> Unit,
        success: (ClassProfile) -> Unit
    ) {
        try {
            val sqlQuery = "SELECT * FROM Classes WHERE Name LIKE '%${sqlQuote(className)}%' " +
                           "AND rUID = '${sqlQuote(rUid)}' LIMIT 1;"

            val c = Service.querySQL(context, sqlQuery)
            if (c.moveToFirst()) {
                success(fillClassData(c)); return
            } else {
                error(Exception(context.getString(R.string.no_class_by_name))); return
            }
        } catch (e: Exception) {
            error(e); return
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Converts the profile into a ClassR, whose saveToDB does the writing; success echoes the
     * given profile.
     */
    override suspend fun saveClassProfile(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (ClassProfile) -> Unit
    ) {
        try {
            ClassR.parseFromClassProfile(context, classProfile).saveToDB()
            success(classProfile); return
        } catch (e: Exception) {
            error(e); return
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Counts registrations of one class that also have a Competitors row, because the three-table
     * join drops registrations without a matching competitor. The count is 0 when the cursor is
     * null or empty.
     */
    override suspend fun competitorsInClass(
        rUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: (Int) -> Unit
    ) {
        var competitorsNumber = 0

        try {
            val sqlQuery = "SELECT COUNT(*) FROM " +
                    "Registration, Classes, Competitors " +
                    "WHERE Registration.rUID = '${sqlQuote(rUid)}' " +
                    "AND Classes.rUID = '${sqlQuote(rUid)}' " +
                    "AND Registration.clUID = Classes.clUID " +
                    "AND Registration.cUID = Competitors.cUID " +
                    "AND Classes.clUID = '${sqlQuote(clUid)}';"

            Service.querySQL(context, sqlQuery)?.let { cursor ->
                if (cursor.moveToFirst()) {
                    competitorsNumber = cursor.getInt(0)
                }
            }

            success(competitorsNumber); return
        } catch (e: Exception) {
            error(e); return
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Deletes only the Classes row; registration, mark and crew rows carrying this clUID are not
     * changed by this method. The SQL is queued together with an rUid|clUid record on route
     * delClass^MARSHONE.
     */
    override suspend fun deleteClassProfile(
        rUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        try {
            "DELETE FROM Classes WHERE rUID = '${sqlQuote(rUid)}' AND clUID = '${sqlQuote(clUid)}';".let {
                Service.executeSQL(context, it)
                ExchangeService.addExchange(context, it)
                ExchangeService.addExchange(context,
                    "$rUid|" +
                            "$clUid",
                    "delClass^MARSHONE")
            }

            success(); return
        } catch (e: Exception) {
            error(e); return
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Moves a registration to another class by rewriting clUID in Registration, Marks and Crew,
     * matching rows by the old key. The statements run one by one, so if a later one fails the
     * earlier ones stay applied. Nothing is queued for exchange unless all three succeed.
     */
    override suspend fun changeRegistrationClass(
        registrationProfileOld: RegistrationProfile,
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    ) {
        try {
            val sqlQuery1 = "UPDATE Registration " +
                    "SET clUID = '${sqlQuote(registrationProfile.clUID)}' " +
                    "WHERE rUID = '${sqlQuote(registrationProfileOld.rUID)}' " +
                    "AND clUID ='${sqlQuote(registrationProfileOld.clUID)}' " +
                    "AND cUID = '${sqlQuote(registrationProfileOld.cUID)}';"

            Service.executeSQL(context, sqlQuery1)

            val sqlQuery2 = "UPDATE Marks " +
                    "SET clUID = '${sqlQuote(registrationProfile.clUID)}' " +
                    "WHERE rUID = '${sqlQuote(registrationProfileOld.rUID)}' " +
                    "AND clUID ='${sqlQuote(registrationProfileOld.clUID)}' " +
                    "AND cUID = '${sqlQuote(registrationProfileOld.cUID)}';"

            Service.executeSQL(context, sqlQuery2)

            val sqlQuery3 = "UPDATE Crew " +
                    "SET clUID = '${sqlQuote(registrationProfile.clUID)}' " +
                    "WHERE rUID = '${sqlQuote(registrationProfileOld.rUID)}' " +
                    "AND clUID ='${sqlQuote(registrationProfileOld.clUID)}' " +
                    "AND cUID = '${sqlQuote(registrationProfileOld.cUID)}';"

            Service.executeSQL(context, sqlQuery3)

            ExchangeService.addExchange(context, sqlQuery1)
            ExchangeService.addExchange(context, sqlQuery2)
            ExchangeService.addExchange(context, sqlQuery3)

            // Record layout: old rUID|old cUID|old clUID|new clUID, on route changeClass^MARSHONE.
            ExchangeService.addExchange(context,
                "${registrationProfileOld.rUID}" +
                        "|${registrationProfileOld.cUID}" +
                        "|${registrationProfileOld.clUID}" +
                        "|${registrationProfile.clUID}",
                "changeClass^MARSHONE")

            success(registrationProfile); return
        } catch (e: Exception) {
            // An exception whose message starts with "UNIQUE" is reported as
            // msg_already_exits_in_class; any other exception is passed on unchanged.
            if (e.message?.startsWith("UNIQUE") == true) {
                error(Exception(context.getString(R.string.msg_already_exits_in_class)))
            } else {
                error(e)
            }

            return
        } finally {
            Service.closeDB(context)
        }
    }


    /**
     * Gives start numbers to registrations that have none. For each class with a range it collects
     * the numbers from fromNumber to toNumber that no registration in the list uses. It then hands
     * them out in ascending order to that class's unnumbered registrations, sorted by
     * ClUidSelector and then RegistrationTimeSelector, writing and queuing each number as it goes.
     */
    override suspend fun assignNumbersByRegistrationTime(
        registrations: ArrayList<RegistrationListElement>,
        classes: ArrayList<RegistrationListClassProfile>,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {

        // Free numbers of each class that has a number range
        val classesNumbersList = TreeMap<String, ArrayList<String>>()

        // Example: a range of 10–14 while "11" and "13" are already used gives free numbers 10, 12
        // and 14. The three earliest unnumbered registrations of that class then get 10, 12 and 14
        // in that order.
        classes.forEach { cl ->
            if (cl.classProfile.fromNumber != 0L) {
                val numbersList = ArrayList<String>()
                var i = cl.classProfile.fromNumber
                while (i <= cl.classProfile.toNumber) {
                    // The used-number check looks at every registration passed in, not only those
                    // of the same class, so a number used in another class is skipped too.
                    val o = registrations.firstOrNull { re -> re.number == i.toString() }
                    if (o == null) numbersList.add(i.toString())
                    i++
                }
                classesNumbersList[cl.classProfile.clUid] = numbersList
            }
        }

        val mRegistrations = arrayListOf<RegistrationListElement>()
        val filterList = arrayListOf<RegistrationListElement>()
        mRegistrations.addAll(registrations)

        // Registrations that get no number: service classes, already numbered ones
        // and those whose class has no number range
        filterList.addAll(mRegistrations.filter {
            if (it.clUid != "ORG" && it.clUid != "MEDIA") {

                if (it.number == "") {
                    val cp = classes.firstOrNull { el -> el.classProfile.clUid == it.clUid }
                    cp?.classProfile?.fromNumber == 0.toLong()
                } else {
                    true
                }
            } else {
                true
            }
        })
        mRegistrations.removeAll(filterList.toSet())

        // compareBy orders by the first selector and breaks ties with the second, so numbers go
        // out class by class in registration-time order.
        val sortedList = mRegistrations.sortedWith(compareBy(ClUidSelector, RegistrationTimeSelector))

        try {
            sortedList.forEach { reg ->
                val numbersArray = classesNumbersList[reg.clUid] ?: return@forEach
                val size = numbersArray.size
                // Once a class's free numbers run out, its remaining registrations keep an empty
                // number.
                if (size > 0) {
                    val value = numbersArray[0]
                    mRegistrations[mRegistrations.indexOf(reg)] = reg.copy(number = value)
                    // Removing the used value makes index 0 the next free number for the following
                    // registration of this class.
                    numbersArray.remove(value)

                    val rUid = reg.rUid
                    val clUid = reg.clUid
                    val cUid = reg.cUid
                    val sqlQuery = "UPDATE Registration SET " +
                            "cNumber = '" + value + "' WHERE " +
                            "rUID = '" + rUid + "' AND clUID" +
                            " = '" + clUid + "' AND cUID = '" + cUid + "';"
                    // Each assignment is written and queued at once, so an exception part-way
                    // leaves the earlier numbers saved and goes to error.
                    Service.executeSQL(context, sqlQuery)
                    ExchangeService.addExchange(
                        context,
                        sqlQuery
                    )
                    // Record layout: rUid|clUid|cUid|number, on route assignNumber^MARSHONE.
                    ExchangeService.addExchange(context, reg.rUid + "|" + reg.clUid + "|" + reg.cUid + "|" + value, "assignNumber^MARSHONE")
                }
            }
            success()
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Returns "number className" for the competitor's first non-service registration in the race,
     * for example "12 Juniors". It returns an empty string when the competitor has none.
     */
    override suspend fun isCompetitorInRace(
        rUid: String,
        cUid: String,
        error: (Exception) -> Unit,
        success: (String) -> Unit
    ) {
        try {
            val c = Service.querySQL(
                context, "SELECT Registration.rUID,Registration.cUID,Registration.clUID,Registration.cNumber,Classes.clUID,Classes.Name FROM Registration,Classes WHERE Registration.rUID = '"
                        + rUid + "' AND Registration.cUID = '" + cUid + "' AND Registration.clUID != 'ORG' AND Registration.clUID != 'MEDIA' AND Registration.clUID=Classes.clUID;"
            )

            if (c.moveToFirst()) {
                success(c.getString("cNumber") + " " + c.getString("Name"))
            } else {
                success("")
            }
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Collects the crew of one registration. Each Crew row's crewUID is loaded with
     * Competitor.getFromDB and converted to a profile; a null or empty cursor yields an empty list
     * through success.
     */
    override suspend fun crew(rUid: String, cUid: String, clUid: String, error: (Exception) -> Unit, success: (ArrayList<CompetitorProfile>) -> Unit) {
        val crew: ArrayList<CompetitorProfile> = ArrayList()
        try {
            val sqlQuery = "SELECT * FROM Crew WHERE " +
                    "rUID = '" + rUid + "' AND " +
                    "cUID = '" + cUid + "' AND clUID = '" + clUid + "'"
            val c = Service.querySQL(context, sqlQuery)
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        crew.add(
                            Competitor.convertToCompetitorProfile(
                                Competitor.getFromDB(context, c.getString("crewUID"))
                            )
                        )
                    } while (c.moveToNext())
                }
            }
            success(crew)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Adds one crew member using four values in the order rUID, cUID, clUID, crewUID, which must
     * match the Crew table's column order. INSERT OR REPLACE overwrites a row that collides on the
     * table's unique key instead of failing.
     */
    override suspend fun addCrewMember(
        registrationProfile: RegistrationProfile,
        crewMemberUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        try {
            val sqlQuery = "INSERT OR REPLACE INTO Crew VALUES ('" +
                    registrationProfile.rUID + "','" + registrationProfile.cUID + "','" +
                    registrationProfile.clUID + "','" + crewMemberUid + "');"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            // Record layout: rUID|cUID|clUID|crewUID on route putCrewMember^MARSHONE;
            // deleteCrewMember sends the same layout on delCrewMember^MARSHONE.
            ExchangeService.addExchange(
                context, registrationProfile.rUID + "|" + registrationProfile.cUID +
                        "|" + registrationProfile.clUID + "|" + crewMemberUid, "putCrewMember^MARSHONE"
            )
            success()
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Removes one crew member of one registration, matched on all four key columns.
     */
    override suspend fun deleteCrewMember(
        registrationProfile: RegistrationProfile,
        crewMemberUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        try {
            val sqlQuery = "DELETE FROM Crew WHERE " +
                    "rUID = '" + registrationProfile.rUID + "' AND " +
                    "cUID = '" + registrationProfile.cUID + "' AND " +
                    "clUID = '" + registrationProfile.clUID + "' AND " +
                    "crewUID = '" + crewMemberUid + "';"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            ExchangeService.addExchange(
                context, registrationProfile.rUID + "|" + registrationProfile.cUID +
                        "|" + registrationProfile.clUID + "|" + crewMemberUid, "delCrewMember^MARSHONE"
            )
            success()
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Removes every crew row of one registration; deleteRegistrations calls this after deleting
     * the registration row itself.
     */
    override suspend fun deleteCrew(
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        try {
            val sqlQuery = "DELETE FROM Crew WHERE " +
                    "rUID = '" + registrationProfile.rUID + "' AND " +
                    "cUID = '" + registrationProfile.cUID + "' AND " +
                    "clUID = '" + registrationProfile.clUID + "';"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            ExchangeService.addExchange(
                context, registrationProfile.rUID + "|" + registrationProfile.cUID + "|" +
                        registrationProfile.clUID, "delCrew^MARSHONE"
            )
            success()
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Finds the registration a competitor belongs to as crew. The first Crew row of the race with
     * that crewUID gives the registration's own competitor (cUID), the crew member and the class.
     * No row goes to error with "not found".
     */
    override suspend fun findCrewMemberByUid(
        rUid: String,
        crewMemberUid: String,
        error: (Exception) -> Unit,
        success: (CompetitorProfile, CompetitorProfile, ClassProfile) -> Unit
    ) {
        try {
            val sqlQuery = "SELECT * FROM Crew" +
                    " WHERE Crew.rUID = '" +
                    rUid + "' AND Crew.crewUID" +
                    " = '" + crewMemberUid + "' LIMIT 1"
            val c = Service.querySQL(context, sqlQuery)
            if (c != null && c.moveToFirst()) {
                val crewCapitan = Competitor.convertToCompetitorProfile(Competitor.getFromDB(context, c.getString(
                        "cUID"
                    )))
                val crewMember = Competitor.convertToCompetitorProfile(Competitor.getFromDB(context, c.getString(
                        "crewUID"
                    )))
                val classProfile =
                    ClassR.getFromDB(context, rUid, c.getString("clUID"))
                        .convertToClassProfile()
                success(crewCapitan, crewMember, classProfile)
            } else {
                error(Exception("not found"))
            }
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    override suspend fun findCrewMemberByName(
        rUid: String,
        crewMemberName: String,
        error: (Exception) -> Unit,
        success: (CompetitorProfile, CompetitorProfile, ClassProfile) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override suspend fun findCrewMemberByPhone(
        rUid: String,
        crewMemberPhone: String,
        error: (Exception) -> Unit,
        success: (CompetitorProfile, CompetitorProfile, ClassProfile) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    /**
     * An unknown cUid yields an empty CompetitorProfile through success, not through error.
     */
    override suspend fun competitorProfile(
        cUid: String,
        error: (Exception) -> Unit,
        success: (CompetitorProfile) -> Unit
    ) {
        try {
            val competitor = Competitor.getFromDB(context, cUid)
            if (competitor != null) {
                val profile = Competitor.convertToCompetitorProfile(competitor)
                success(profile)
            } else {
                success(CompetitorProfile())
            }
        } catch (e: Exception) {
            error(e)
        }
    }

    /**
     * Reads one object's attachments from a table chosen by type: IMAGE from Images, TRACK and
     * FILE both from Files, and LINK from Links. Each row's URL and Description become an
     * Attachment of the requested type.
     */
    override suspend fun attachments(
        objectUid: String,
        attachmentType: Attachment.AttachmentTypes,
        error: (Exception) -> Unit,
        success: (ArrayList<Attachment>) -> Unit
    ) {
        try {
            val attachments = ArrayList<Attachment>()
            // The when has no else branch, so a new AttachmentTypes constant will not compile
            // until it gets a table here and in the save and delete methods.
            val table = when (attachmentType) {
                Attachment.AttachmentTypes.IMAGE -> "Images"
                Attachment.AttachmentTypes.TRACK,
                Attachment.AttachmentTypes.FILE -> "Files"
                Attachment.AttachmentTypes.LINK -> "Links"
            }
            val c = Service.querySQL(context, "SELECT * FROM '" + table + "' WHERE UID = '" + objectUid + "';")
            if (c.moveToFirst()) {
                do {
                    attachments.add(
                        Attachment(
                            attachmentType,
                            c.getString("URL"),
                            c.getString("Description"),
                        )
                    )
                } while (c.moveToNext())
            }
            success(attachments)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Stores an attachment with INSERT OR REPLACE in the type's table.
     * DatabaseUtils.sqlEscapeString adds the surrounding quotes itself, which is why the values
     * are not wrapped in quotes here.
     */
    override suspend fun saveAttachment(
        objectType: MiscObjectType,
        objectUid: String,
        attachment: Attachment,
        error: (Exception) -> Unit,
        success: (Attachment) -> Unit
    ) {
        try {
            val table = when (attachment.attachmentType) {
                Attachment.AttachmentTypes.IMAGE -> "Images"
                Attachment.AttachmentTypes.TRACK,
                Attachment.AttachmentTypes.FILE -> "Files"
                Attachment.AttachmentTypes.LINK -> "Links"
            }
            val sqlQuery = "INSERT OR REPLACE INTO '" + table + "' VALUES (" +
                    DatabaseUtils.sqlEscapeString(objectUid) + "," +
                    DatabaseUtils.sqlEscapeString(attachment.url) + "," +
                    DatabaseUtils.sqlEscapeString(attachment.description) + ");"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            // The SQL is always queued. The routed pipe record is sent only for links or for URLs
            // without '/', since this class treats a '/' in a URL as a local file path.
            if (!attachment.url.contains("/") || attachment.attachmentType == Attachment.AttachmentTypes.LINK) {
                // The route depends on the owner type: competitor attachments go to the COMP
                // route, the others to MARSHONE.
                val route = when (objectType) {
                    MiscObjectType.RACE -> "putRaceAttachments^MARSHONE"
                    MiscObjectType.COMPETITOR -> "putCompAttachments^COMP"
                    MiscObjectType.TEAM -> "putTeamAttachments^MARSHONE"
                    MiscObjectType.CLASS -> "putClssAttachments^MARSHONE"
                }
                ExchangeService.addExchange(
                    context,
                    objectUid + "|" + table + "|" + attachment.url + "|" + attachment.description,
                    route
                )
            }
            success(attachment)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Deletes by both UID and URL, so only the attachment with that URL is removed; the routed
     * record follows the same '/' and LINK rule as saveAttachment.
     */
    override suspend fun deleteAttachment(objectType: MiscObjectType, objectUid: String, attachment: Attachment, error: (Exception) -> Unit, success: (Attachment) -> Unit) {
        try {
            val table = when(attachment.attachmentType) {
                Attachment.AttachmentTypes.IMAGE -> "Images"
                Attachment.AttachmentTypes.FILE, Attachment.AttachmentTypes.TRACK -> "Files"
                Attachment.AttachmentTypes.LINK -> "Links"
            }
            // single quotes are doubled so the UID and URL stay inside the SQL literals
            val sqlQuery = "DELETE FROM '$table' WHERE UID = '${objectUid.replace("'", "''")}' AND URL = '${attachment.url.replace("'", "''")}';"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            if (!attachment.url.contains("/") || attachment.attachmentType == Attachment.AttachmentTypes.LINK) {
                val objectTable =
                    when (objectType) {
                        MiscObjectType.RACE -> "delRaceAttachment^MARSHONE"
                        MiscObjectType.COMPETITOR -> "delCompAttachment^COMP"
                        MiscObjectType.TEAM -> "delTeamAttachment^MARSHONE"
                        MiscObjectType.CLASS -> "delClssAttachment^MARSHONE"
                    }
                // The delete record carries uid|table|url without the description.
                ExchangeService.addExchange(context, "$objectUid|$table|${attachment.url}", objectTable)
            }
            success(attachment)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Builds the registration list of a race. It loads the race's team assignments, then runs one
     * joined query over Registration, Classes and Competitors with the optional filters. For each
     * row it calls crew with an appender that receives the crew list, and success then gets the
     * accumulated registrations.
     */
    override suspend fun registrationList(
        rUid: String,
        filterNumber: String,
        filterName: String,
        filterPhone: String,
        filterNfc: String,
        filterRfid: String,
        filterTracker: String,
        sortBy: RegistrationSortBy,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit)
    {
        try {
            val registrations = ArrayList<RegistrationListElement>()
            // An empty rUid is refused before any query runs.
            if (rUid == "") { error(Exception("getRegistrationList -> empty rUid passed")); return }

            val raceTeams = ArrayList<RegistrationListElement>()
            val rUidLiteral = rUid.replace("'", "''")
            // Race teams are loaded once, up front, and the same list is handed to every appender
            // rather than queried per row.
            var sqlQueryTeam = "SELECT * FROM RaceTeams WHERE RaceTeams.rUid = '$rUidLiteral'"
            var cTeam = Service.querySQL(context, sqlQueryTeam)
            if (cTeam != null && cTeam.moveToFirst()) {
                do {
                    val uCUID = cTeam.getString("cUID")
                    val uTUID = cTeam.getString("tUID")
                    raceTeams.add(
                        RegistrationListElement(
                            rUid = rUid,
                            cUid = uCUID,
                            teamUid = uTUID)
                    )
                } while (cTeam.moveToNext())
            }

            // rUid and filter values have their single quotes doubled to stay inside the SQL literals
            var sqlQuery = "SELECT Registration.*, Classes.rUID, Classes.clUID, Classes.ClassRules, Classes.Name 'className', Competitors.* " +
                    "FROM Registration, Classes, Competitors " +
                    "WHERE Registration.rUID = '$rUidLiteral' " +
                        "AND Classes.rUID = '$rUidLiteral' " +
                        "AND Registration.clUID = Classes.clUID " +
                        "AND Registration.cUID = Competitors.cUID "
            // Each non-empty filter adds one condition. NFC, tracker and number must match
            // exactly, the name filter matches anywhere in the name, and the phone filter must
            // match the start of the phone.
            if (filterNfc != "") sqlQuery += "AND Registration.NFC = '${filterNfc.replace("'", "''")}' "
            if (filterTracker != "") sqlQuery += "AND Registration.GPStracker = '${filterTracker.replace("'", "''")}' "
            if (filterNumber != "") sqlQuery += "AND Registration.cNumber = '${filterNumber.replace("'", "''")}' "
            if (filterName != "") sqlQuery += "AND Competitors.Name LIKE '%${filterName.replace("'", "''")}%' "
            if (filterPhone != "") sqlQuery += "AND Competitors.Phone LIKE '${filterPhone.replace("'", "''")}%' "
            // Every order keeps Classes.Name first, so rows stay grouped by class. NUMBER casts
            // cNumber, so "9" sorts before "10". Any other sort value leaves the class name as the
            // only key.
            val orderQuery =
                when(sortBy) {
                    RegistrationSortBy.NAME -> ", Competitors.Name;"
                    RegistrationSortBy.NUMBER -> ", CAST(Registration.cNumber AS INTEGER);"
                    RegistrationSortBy.REGISTRATION_TIME -> ", Registration.RegistrationTime;"
                    RegistrationSortBy.PAYED_AND_CONFIRMED -> ", RegistrationConfirmed, Registration.StartingFee, Competitors.Name;"
                    else -> ""
                }
            sqlQuery += "ORDER BY Classes.Name$orderQuery"
            val c = Service.querySQL(context, sqlQuery)
            if (c.moveToFirst()) {
                do {
                    val cRegistration = c.getString("clUID")
                    val cUID = c.getString("cUID")
                    // RFID is filtered in code rather than in SQL because one column can hold
                    // several tags.
                    if (filterRfid != "") {
                        // the RFID column holds several tags separated by '@'
                        val rfid = c.getString("RFID").split("@")
                        // Only an exact match of a single tag counts, and crew runs once for each
                        // matching tag.
                        for (r in rfid) {
                            if (r == filterRfid) {
                                crew(rUid, cUID, cRegistration, { e -> error(e) }, RegistrationCrewAppender(registrations, this, c, raceTeams))
                            }
                        }
                    } else {
                        // Both appenders get the result list, this repository, the cursor still on
                        // the current row, and the race teams.
                        crew(rUid, cUID, cRegistration, { e -> error(e) }, RegistrationListCrewAppender(registrations, this, c, raceTeams))
                    }
                } while (c.moveToNext())
            }

            // Nothing in this method adds to registrations directly; the list is filled only
            // through the appenders passed to crew.
            success(registrations)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }


    /**
     * Deletes registrations one by one in list order: marks first, then the registration, then its
     * crew, queuing each SQL and a delRegistration^MARSHONE record. finishList collects the
     * entries whose crew deletion reported success. It is also handed to error, so the caller sees
     * which entries were already removed when a later one fails.
     */
    override suspend fun deleteRegistrations(registrationsList: ArrayList<RegistrationListElement>, error: (ArrayList<RegistrationListElement>, Exception) -> Unit, success: (ArrayList<RegistrationListElement>) -> Unit) {
        val finishList = arrayListOf<RegistrationListElement>()
        try {
            for (rle: RegistrationListElement in registrationsList) {
                // The organizer count is read again for each ORG entry. Deleting both of a race's
                // two organizers removes the first (count 2), then stops at the second (count 1)
                // with msg_cannot_delete_last_org, and the first stays deleted.
                if (rle.clUid == "ORG") {
                    // The last organizer of a race cannot be removed
                    val c = querySQL(context, "SELECT COUNT (*) FROM Registration WHERE rUID = '${sqlText(rle.rUid)}' AND clUID = '${sqlText(rle.clUid)}';")
                    // An empty cursor counts as 0 organizers and also blocks the deletion.
                    val orgCount = if (c.moveToFirst()) c.getInt(0) else 0
                    if (orgCount < 2) {
                        error(finishList, Exception(context.getString(R.string.msg_cannot_delete_last_org)))
                        return
                    }
                }
                // The registration's marks are removed before the registration row itself.
                val sql1 = "DELETE FROM Marks WHERE rUID = '${sqlText(rle.rUid)}' AND cUID = '${sqlText(rle.cUid)}' AND clUID = '${sqlText(rle.clUid)}';"
                executeSQL(context, sql1)
                ExchangeService.addExchange(context, sql1)
                val sql = "DELETE FROM Registration WHERE rUID = '${sqlText(rle.rUid)}' AND cUID = '${sqlText(rle.cUid)}' AND clUID = '${sqlText(rle.clUid)}';"
                executeSQL(context, sql)
                ExchangeService.addExchange(context, sql)
                ExchangeService.addExchange(context, "${rle.rUid}|${rle.cUid}|${rle.clUid}", "delRegistration^MARSHONE")
                // The crew callbacks run inside deleteCrew, so an entry joins finishList only
                // after its crew rows are gone.
                deleteCrew(RegistrationProfile(rle.rUid, rle.cUid, rle.clUid),
                        { e -> error(finishList, e) },
                        { finishList.add(rle) })
            }
            // Reached only when every entry has been processed without a stop.
            success(finishList)
        } catch (e: Exception) {
            error(finishList, e)
        } finally {
            closeDB(context)
        }
    }

    /**
     * The name must start with the given text, since LIKE has no leading %; results come in name
     * order.
     */
    override suspend fun competitorsByName(name: String, error: (Exception) -> Unit, success: (ArrayList<CompetitorListElement>) -> Unit) {
        try {
            val returnList: ArrayList<CompetitorListElement> = arrayListOf()
            val c: DataCursor = querySQL(context, "SELECT * FROM Competitors WHERE Name LIKE '${sqlText(name)}%' ORDER BY Name;")
            if (c.moveToFirst()) {
                do {
                    returnList.add(fillCompetitorListElement(c))
                } while (c.moveToNext())
            }
            success(returnList)
        } catch (e: Exception) {
            error(e)
        } finally {
            closeDB(context)
        }
    }

    /**
     * The phone may contain the given text anywhere; results are ordered by TimeStamp, then Name.
     */
    override suspend fun competitorsByPhone(phone: String, error: (Exception) -> Unit, success: (ArrayList<CompetitorListElement>) -> Unit) {
        try {
            val returnList: ArrayList<CompetitorListElement> = arrayListOf()
            val c: DataCursor = querySQL(context, "SELECT * FROM Competitors WHERE Phone LIKE '%${sqlText(phone)}%' ORDER BY TimeStamp, Name;")
            if (c.moveToFirst()) {
                do {
                    returnList.add(fillCompetitorListElement(c))
                } while (c.moveToNext())
            }
            success(returnList)
        } catch (e: Exception) {
            error(e)
        } finally {
            closeDB(context)
        }
    }

    /**
     * Reports the first competitor with this phone whose cUid differs from the given one. An empty
     * phone is accepted without a lookup, and the competitor's own record never counts.
     */
    override suspend fun isPhoneBusy(cUid: String, phone: String, error: (Exception) -> Unit, isBusy: (CompetitorListElement) -> Unit, isOk: () -> Unit) {
        if (phone.isEmpty()) isOk()
        else {
            try {
                Competitor.getCompetitorsListByPhone(context, phone).forEach { lelem ->
                    if (cUid != lelem.cUid) {
                        isBusy(lelem)
                        return
                    }
                }
                isOk()
            } catch (e: Exception) { error(e) }
        }
    }

    /**
     * Upserts a competitor the same way saveRegistration does. INSERT OR IGNORE creates the row by
     * cUID, then UPDATE writes every profile field. Both statements run and are queued in that
     * order before a putCompetitor^MARSHONE record.
     */
    override suspend fun saveCompetitor(competitorProfile: CompetitorProfile, error: (Exception) -> Unit, success: (CompetitorProfile) -> Unit) {
        try {
            val file: String = if (competitorProfile.photo.url.contains("/"))     // Если входящая картинка это локальный файл (например, снимок камеры) - заменяем её для сохранения на цельный объект 'пустой' картинки
                Attachment(Attachment.AttachmentTypes.IMAGE).toString()
            else competitorProfile.photo.toString()

            val sql1 = "INSERT OR IGNORE INTO Competitors(cUID ) VALUES ('${sqlText(competitorProfile.cUid)}');"
            // TimeStamp is set to getNow() plus App.timeShift, and Gender is stored as the enum's
            // numeric value.
            val sql = "UPDATE Competitors SET Name = '${sqlText(competitorProfile.name)}', Phone = '${sqlText(competitorProfile.phone)}', BirthYear = '${sqlText(competitorProfile.birthYear)}', City = '${sqlText(competitorProfile.city)}', " +
                    "InsuranceNo = '${sqlText(competitorProfile.insuranceNo)}', InsuranceValidThru = '${sqlText(competitorProfile.insuranceValidThru)}', Team = '${sqlText(competitorProfile.team)}', CompetitorInfo = '${sqlText(competitorProfile.info)}', " +
                    "BirthDate = '${sqlText(competitorProfile.birthDate)}', Photo = '${sqlText(file)}', Email = '${sqlText(competitorProfile.email)}', " +
                    "Citizenship = '${sqlText(competitorProfile.citizenship)}', SportTitle = '${sqlText(competitorProfile.sportTitle)}', Gender = ${competitorProfile.gender.value}, TimeStamp = ${getNow() + App.timeShift} WHERE cUID = '${sqlText(competitorProfile.cUid)}';"
            executeSQL(context, sql1); executeSQL(context, sql)
            ExchangeService.addExchange(context, sql1); ExchangeService.addExchange(context, sql)
            // The record has fixed positions with empty slots (the doubled pipes), so every field
            // keeps its place even where nothing is sent.
            ExchangeService.addExchange(context, "${competitorProfile.cUid}||${competitorProfile.name}|${competitorProfile.phone}||${competitorProfile.birthYear}|${competitorProfile.city}|${competitorProfile.insuranceNo}|" +
                    "${competitorProfile.insuranceValidThru}|${competitorProfile.team}|${competitorProfile.info}||${competitorProfile.photo}|${competitorProfile.birthDate}|${competitorProfile.email}|" +
                    "${competitorProfile.citizenship}|${competitorProfile.sportTitle}|" + competitorProfile.gender.value, "putCompetitor^MARSHONE")
            success(competitorProfile)
        } catch (e: Exception) { error(e) }
        finally { closeDB(context) }
    }

    /**
     * Sets only the Photo column, creating the competitor row first when it is missing; the
     * attachment is stored in its toString form.
     */
    override suspend fun saveCompetitorPhotoUrl(cUid: String, attachment: Attachment, error: (Exception) -> Unit, success: (Attachment) -> Unit) {
        try {
            val sql1 = "INSERT OR IGNORE INTO Competitors(cUID ) VALUES ('${sqlText(cUid)}');"
            val sql = "UPDATE Competitors SET Photo = '${sqlText(attachment)}' WHERE cUID = '${sqlText(cUid)}';"
            executeSQL(context, sql1); executeSQL(context, sql)
            ExchangeService.addExchange(context, sql1); ExchangeService.addExchange(context, sql)
            ExchangeService.addExchange(context, "${cUid}|$attachment", "putCompPhoto^MARSHONE")

            success(attachment)
        } catch (e: Exception) { error(e) }
        finally { closeDB(context) }
    }

    /**
     * Sets TrackerReturnedAt on every registration of the race that uses this tracker id; success
     * receives the same timestamp.
     */
    override suspend fun markTrackerAsReturned(rUid: String, trackerId: String, timeStamp: Long, error: (Exception) -> Unit, success: (Long) -> Unit) {
        try {
            val sql = "UPDATE Registration SET TrackerReturnedAt = $timeStamp WHERE rUID = '${sqlText(rUid)}' AND GPStracker = '${sqlText(trackerId)}';"
            executeSQL(context, sql)
            ExchangeService.addExchange(context, sql)
            ExchangeService.addExchange(context, "${rUid}|${trackerId}|$timeStamp", "markReturned^MARSHONE")
            success(timeStamp)
        } catch (e: Exception) {
            error(e)
        } finally {
            closeDB(context)
        }
    }

    /**
     * Lists marshals ordered by mNumber. The Name column packs the marshal name and a class UID
     * joined by "$|#", which Kotlin's split treats as a literal separator, not a regex. "Post
     * A$|#C1" gives the name "Post A" and the class "C1". Without the separator, the whole value
     * is the name and the class UID is empty.
     */
    override suspend fun marshalsList(rUid: String, error: (Exception) -> Unit, success: (ArrayList<MarshalProfile>) -> Unit) {
        val returnList = arrayListOf<MarshalProfile>()
        try {
            val c = querySQL(context, "SELECT * FROM Marshals WHERE rUID = '${sqlText(rUid)}' ORDER BY mNumber;")
            if (c?.moveToFirst() == true) {
                do {
                    returnList.add(MarshalProfile(
                            rUid,
                            c.getInt("mNumber"),
                            if (c.getString("Name").split("$|#").size > 1) c.getString("Name").split("$|#")[1] else "",
                            if (c.getString("Name").split("$|#").size > 1) c.getString("Name").split("$|#")[0] else c.getString("Name"),
                            c.getString("Phone"),
                            getLocation(c.getString("GPS"))
                    ))
                } while (c.moveToNext())
            }
            success(returnList)
        } catch (e: Exception) {
            error(e)
        } finally {
            closeDB(context)
        }
    }

    /**
     * Doubles single quotes like the other helpers; because value.toString() is used, a null
     * becomes the text "null".
     */
    private fun sqlText(value: Any?): String = value.toString().replace("'", "''")


    /**
     * Loads the whole race list through marshalsList and keeps the marshals whose class UID equals
     * clUid. The filtering and success run in a new coroutine on Dispatchers.IO, so success can
     * arrive after this function returns and on another thread. Errors from marshalsList go
     * straight to error.
     */
    override suspend fun marshalsListByClass(
        rUid: String,
        clUid: String,
        error: (exception: Exception) -> Unit,
        success: (marshalsList: ArrayList<MarshalProfile>) -> Unit
    ) {
        marshalsList(rUid, { error(it) }, { marshalsList ->
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                try {
                    success(ArrayList(marshalsList.filter { it.cUid == clUid }))
                } catch (e: Exception) {
                    error(e)
                }
            }
        })
    }

    /**
     * Writes the marshal with INSERT OR REPLACE in the order rUID, mNumber, packed name, phone,
     * position, with the number unquoted.
     */
    override suspend fun saveMarshal(
        marshalProfile: MarshalProfile,
        error: (exception: Exception) -> Unit,
        success: (marshalProfile: MarshalProfile) -> Unit
    ) {
        with(marshalProfile) {
            try {
                //имя маршала хранится вместе с UID класса через разделитель
                val marshalNameString = if (cUid != "") name + "$|#" + cUid else name
                val sqlQuery =
                    "INSERT OR REPLACE INTO Marshals VALUES ('${sqlLiteral(rUid)}',$number,'${marshalNameString.replace("'", "''")}','${phone.replace("'", "''")}','${sqlLiteral(positionLatLon)}');"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                // The exchange record carries the packed name and position but not the phone.
                ExchangeService.addExchange(
                    context,
                    "$rUid|$number|$marshalNameString|$positionLatLon",
                    "putMarshal^MARSHONE"
                )
                success(marshalProfile)
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    /**
     * Deletes by race and marshal number only.
     */
    override suspend fun deleteMarshal(
        marshalProfile: MarshalProfile,
        error: (exception: Exception) -> Unit,
        success: (marshalProfile: MarshalProfile) -> Unit
    ) {
        with(marshalProfile) {
            try {
                val sqlQuery = "DELETE FROM Marshals WHERE rUID = '${sqlLiteral(rUid)}' AND mNumber = $number;"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                ExchangeService.addExchange(context, "$rUid|$number", "delMarshal^MARSHONE")
                success(marshalProfile)
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    /**
     * Fills positions, times, laps, penalties and leader gaps into the given registrations. The
     * query returns every non-service registration of the race with a lap count from Marks
     * (mNumber 0, non-empty cNumber) and sorts the rows into finishing order. The loop then
     * numbers the rows within each class and copies the values into the matching list element.
     * Rows without a matching element still advance the place counter.
     */
    override suspend fun resultsByMainMarshal(
        rUid: String,
        registrationsList: ArrayList<RegistrationListElement>,
        error: (exception: Exception) -> Unit,
        success: (registrationsList: ArrayList<RegistrationListElement>) -> Unit
    ) {
        try {
            //ожидаем лучшие результаты
            var bestResult: Long = 0
            /*
                Структура результирующего датасета:
                    rUID,clUID,cUID,DTonStart,DTStart,DTFin,DNF,DNFComment,Penalty,PenaltyComment,TechCheck,TechCheckComment,OrgComment,Laps
            */
            var sqlQuery =
                "SELECT t1.*,t2.Laps FROM " +
                        "(SELECT rUID,clUID,cUID,DTonStart,DTStart,DTFin,DNF,DNFComment,Penalty,PenaltyComment,TechCheck,TechCheckComment,OrgComment " +
                        "FROM Registration " +
                        "WHERE rUID = '${sqlLiteral(rUid)}' AND clUID <> 'ORG' AND clUID <> 'MEDIA'" +
                        ") as t1 " +
                        "" +
                        "LEFT JOIN (SELECT COUNT(*) as Laps,rUID,cUID,clUID FROM Marks WHERE Marks.cNumber <> '' AND Marks.mNumber = 0 GROUP BY rUID,cUID,clUID) as t2 ON " +
                        "t1.rUID = t2.rUID AND " +
                        "t1.cUID = t2.cUID AND " +
                        "t1.clUID = t2.clUID " +
                        //Сортируем по clUID, затем не стартовавшие в конец, затем по DNF, по кругам, затем по времени гонки со штрафом (NULLIF заменяет 0 на NULL: если DTFin = 0, берём последнюю отметку)
                        //потом по DTStart и DTonStart
                        "ORDER BY t1.clUID,(CASE WHEN t1.DTStart = 0 THEN 1 ELSE 0 END),t1.DNF,t2.Laps DESC,(IFNULL(NULLIF(t1.DTFin,0),(SELECT MAX(Marks.DTMark) FROM Marks WHERE Marks.rUID = t1.rUID AND Marks.clUID = t1.clUID AND Marks.cUID = t1.cUID AND Marks.mNumber = 0))-t1.DTStart+t1.Penalty*1000),t1.DTStart,t1.DTonStart;"
            // The sort keys, in order, are: class; started before not started (DTStart 0 last);
            // DNF ascending; more laps first; elapsed time plus Penalty*1000, using the last mark
            // when DTFin is 0; then DTStart and DTonStart as tie breakers.
            val c = Service.querySQL(
                context,
                sqlQuery
            );
            //выполняем запрос
            //будем помнить, где 1 место, а где 2, нумеруем с единицы чтобы записать номер позиции спортсмену
            var placeCounter = 1
            //В каждом классе есть 1,2,3 и т.д. места. Поэтому помним текущий class_UID
            var currentClassUID = ""
            // Rows arrive sorted by clUID, so a change of clUID marks a new class: the place
            // counter restarts at 1 and the leader's result is cleared.
            if (c != null && c.moveToFirst() == true) {
                do {
                    //если перешли на другой класс, начинаем счёт с 1
                    if (currentClassUID != c.getString("clUID")) {
                        placeCounter = 1
                        bestResult = 0
                    } else {
                        placeCounter = placeCounter + 1
                    }
                    //обновляем текущий класс
                    currentClassUID = c.getString("clUID")
                    //ищем спортсмена в списке
                    val sportsman: RegistrationListElement? = registrationsList.find {
                        (it.clUid == currentClassUID
                                && it.cUid == c.getString("cUID"))
                    }
                    //обновляем данные по спортсмену
                    sportsman?.apply {
                        position = placeCounter
                        startTime = c.getLong("DTStart")
                        finishTime = c.getLong("DTFin")
                        // Unfinished entries (finishTime 0) get raceTime 0 here, while the SQL
                        // sort uses their last mark.
                        raceTime = if (finishTime > 0) finishTime - startTime else 0
                        penalty = c.getInt("Penalty")
                        // If neither column name resolves, laps keeps the element's previous
                        // value.
                        try { //колонка может называться t2.Laps
                            laps = c.getInt("Laps")
                        } catch (error: Exception) {
                            try {
                                laps = c.getInt("t2.Laps")
                            } catch (errorT: Exception) {
                            }
                        }
                        dnf = c.getInt("DNF")
                        dnfComment = c.getString("DNFComment")
                        penaltyComment = c.getString("PenaltyComment")
                        techCheckTime = c.getLong("TechCheck")
                        techCheckComment = c.getString("TechCheckComment")
                        orgComment = c.getString("OrgComment")
                        //пока не закончилась цикл - помним, как бежал лучший
                        if (placeCounter == 1) {
                            // The first row of a class is the one the sort places as leader.
                            bestResult = raceTime + penalty * 1000
                        }
                        // The gap uses the same time-plus-penalty measure. A leader at 600000 with
                        // penalty 0 sets bestResult to 600000; a later entry with raceTime 590000
                        // and penalty 30 gets 590000 + 30000 − 600000 = 20000. If the first row of
                        // a class has no matching element, bestResult stays 0.
                        gapLeader = raceTime + penalty * 1000 - bestResult
                    }
                } while (c.moveToNext() == true)
            }
            success(registrationsList)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Rebuilds lapsData of one registration from its mNumber 0 marks in time order; each mark
     * becomes its own lap holding exactly one MarkData.
     */
    override suspend fun lapMarks(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        try {
            val markList = arrayListOf<LapData>()
            var lapNumber = 1
            // The first lap is measured from the start time and later laps from the previous mark.
            // With a start of 1000 and marks at 61000 and 125000, lap 1 has time 60000 and
            // timeFromStart 60000. Lap 2 has time 64000 and timeFromStart 124000.
            var lastMark: Long = registrationsListElement.startTime
            val sqlQuery =
                "SELECT * FROM Marks WHERE " +
                        "Marks.rUID = '" + sqlLiteral(registrationsListElement.rUid) + "' AND " +
                        "Marks.cUID = '" + sqlLiteral(registrationsListElement.cUid) + "' AND " +
                        "Marks.clUID = '" + sqlLiteral(registrationsListElement.clUid) + "' AND Marks.mNumber = 0 " +
                        "ORDER BY Marks.DTMark;"
            val cursor = Service.querySQL(
                context,
                sqlQuery
            );
            if ((cursor != null) && (cursor.moveToFirst() == true)) {
                do {
                    val raceTimeFromLastMark = cursor.getLong("DTMark") - lastMark
                    val raceTimeFromStart = cursor.getLong("DTMark") - registrationsListElement.startTime
                    lastMark = cursor.getLong("DTMark")
                    val lapMarksList: ArrayList<MarkData> = arrayListOf()
                    // With one mark per lap, the time from the previous mark and the time from the
                    // lap start are the same value.
                    lapMarksList.add(MarkData(
                        rUid = registrationsListElement.rUid,
                        clUid = registrationsListElement.clUid,
                        cUid = registrationsListElement.cUid,
                        time = cursor.getLong("DTMark"),
                        timeFromPreviousMark = raceTimeFromLastMark,
                        timeFromLapStart = raceTimeFromLastMark,
                        timeFromRaceStart = raceTimeFromStart
                    ))
                    markList.add(
                        LapData(
                            rUid = registrationsListElement.rUid,
                            clUid = registrationsListElement.clUid,
                            cUid = registrationsListElement.cUid,
                            number = lapNumber,
                            time = raceTimeFromLastMark,
                            timeFromStart = raceTimeFromStart,
                            marks = lapMarksList,
                        )
                    )
                    lapNumber++
                } while (cursor.moveToNext() == true)
            }
            // The old laps are cleared only after the query succeeds, so on an exception the
            // element keeps its previous laps.
            registrationsListElement.lapsData.clear()
            registrationsListElement.lapsData.addAll(markList)
            success(registrationsListElement)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Writes the element's dnf and dnfComment to its registration row and queues the SQL plus a
     * setDNF^MARSHONE record; success receives the same element.
     */
    override suspend fun setDnf(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        with(registrationsListElement) {
            try {
                val sqlQuery =
                    "UPDATE Registration SET DNF = $dnf, DNFComment = '${dnfComment.replace("'", "''")}' WHERE rUID = '${sqlLiteral(rUid)}' AND clUID ='${sqlLiteral(clUid)}' AND cUID = '${sqlLiteral(cUid)}';"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                ExchangeService.addExchange(
                    context,
                    "$rUid|$clUid|$cUid|$dnf|$dnfComment",
                    "setDNF^MARSHONE"
                )
                success(this)
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    /**
     * Same as setDnf, for Penalty and PenaltyComment, on route setPenalty^MARSHONE.
     */
    override suspend fun setPenalty(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        with(registrationsListElement) {
            try {
                val sqlQuery =
                    "UPDATE Registration SET Penalty = $penalty, PenaltyComment = '${penaltyComment.replace("'", "''")}'  WHERE rUID = '${sqlLiteral(rUid)}' AND clUID ='${sqlLiteral(clUid)}' AND cUID = '${sqlLiteral(cUid)}';"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                ExchangeService.addExchange(
                    context,
                    "$rUid|$clUid|$cUid|$penalty|$penaltyComment",
                    "setPenalty^MARSHONE"
                )
                success(this)
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    /**
     * A team missing from Teams yields TeamProfile(teamUid) through success, not through error.
     */
    override suspend fun team(
        teamUid: String,
        error: (exception: Exception) -> Unit,
        success: (teamProfile: TeamProfile) -> Unit
    ) {
        try {
            val c = Service.querySQL(
                context,
                "SELECT * FROM Teams WHERE tUID =  '${sqlLiteral(teamUid)}'"
            );
            if (c.moveToFirst()) {
                success(
                    TeamProfile(
                        teamUid,
                        c.getString("Name"),
                        c.getString("Motto"),
                        Attachment.parseFromString(Attachment.AttachmentTypes.IMAGE, c.getString("Logo"))
                    )
                )
            } else {
                success(TeamProfile(teamUid))
            }
        } catch (e: Exception) {
            error(e)
        }
    }

    /**
     * Counts the distinct races whose RaceTeams rows reference the team; 0 means no race uses it.
     */
    override suspend fun isTeamUsedInRaces(
        teamUid: String,
        error: (exception: Exception) -> Unit,
        success: (commonRaces: Int) -> Unit
    ) {
        try {
            val c = Service.querySQL(
                context,
                "SELECT COUNT(DISTINCT rUID) as racesCount FROM RaceTeams WHERE tUID =  '${sqlLiteral(teamUid)}'"
            );
            if (c.moveToFirst()) {
                success(c.getInt("racesCount"))
            } else {
                success(0)
            }
        } catch (e: Exception) {
            error(e)
        }
    }

    /**
     * Writes the team with INSERT OR REPLACE in the order tUID, Name, Motto, Logo, and queues it
     * with an addTeam^MARSHONE record carrying the same logo text.
     */
    override suspend fun saveTeam(
        team: TeamProfile,
        error: (exception: Exception) -> Unit,
        success: () -> Unit
    ) {
        with(team) {
            try {
                //логотип с путём к файлу не сохраняется, вместо него пустое вложение
                val photoPath = (if (logo.url.contains("/")) Attachment(Attachment.AttachmentTypes.IMAGE) else logo).toString()
                val sqlQuery =
                    "INSERT OR REPLACE INTO Teams VALUES ('${sqlLiteral(tUid)}', '${name.replace("'", "''")}', '${motto.replace("'", "''")}', '${sqlLiteral(photoPath)}');"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                ExchangeService.addExchange(
                    context,
                    "$tUid|$name|$motto|$photoPath",
                    "addTeam^MARSHONE"
                )
                success()
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    /**
     * Deletes only the Teams row; RaceTeams assignments are not changed by this method.
     */
    override suspend fun deleteTeam(
        team: TeamProfile,
        error: (exception: Exception) -> Unit,
        success: () -> Unit
    ) {
        with(team) {
            try {
                val sqlQuery = "DELETE FROM Teams WHERE tUID = '${sqlLiteral(tUid)}';"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                ExchangeService.addExchange(context, tUid, "delTeam^MARSHONE")
                success()
            } catch (e: Exception) {
                error(e)
            } finally {
                Service.closeDB(context)
            }
        }
    }

    //значение для строкового литерала SQL: одинарные кавычки удваиваются
    private fun sqlLiteral(value: Any?): String = value.toString().replace("'", "''")


    /**
     * Assigns the team to each registration's competitor in its race through RaceTeams, queuing
     * each statement. It then sends one addToRaceTeam^MARSHONE record of the form
     * rUid|cUid1#cUid2…|tUid. success gets copies of the registrations with teamUid set, while the
     * input elements stay as they were.
     */
    override suspend fun addToRaceTeam(
        registrations: ArrayList<RegistrationListElement>,
        team: TeamProfile,
        error: (e: Exception) -> Unit,
        success: (registrations: ArrayList<RegistrationListElement>) -> Unit
    ) {
        var rUid = ""
        var cUids = ""
        try {
            val regsWithTeam: ArrayList<RegistrationListElement> = ArrayList()
            for (reg in registrations) {
                rUid = reg.rUid
                val command = "INSERT OR REPLACE INTO RaceTeams VALUES (${DatabaseUtils.sqlEscapeString(reg.rUid)}, " +
                        "${DatabaseUtils.sqlEscapeString(reg.cUid)}, ${DatabaseUtils.sqlEscapeString(team.tUid)});"
                Service.executeSQL(context, command)
                ExchangeService.addExchange(context, command)
                cUids += "${reg.cUid}#"
                regsWithTeam.add(reg.copy(teamUid = team.tUid))
            }

            // The record carries the rUid of the last registration only. substring drops the
            // trailing '#', so "a#b#" becomes "a#b". With an empty list, substring(0, -1) throws
            // and error is called.
            ExchangeService.addExchange(
                context,
                "${rUid}|${cUids.substring(0, cUids.length - 1)}|${team.tUid}", "addToRaceTeam^MARSHONE"
            )
            success(regsWithTeam)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Mirror of addToRaceTeam: it removes the RaceTeams row for each race/competitor pair and
     * returns copies with teamUid cleared. The delFromRaceTeam^MARSHONE record has no team field.
     */
    override suspend fun deleteFromRaceTeam(
        registrations: ArrayList<RegistrationListElement>,
        error: (e: Exception) -> Unit,
        success: (registrations: ArrayList<RegistrationListElement>) -> Unit
    ) {
        var rUid = ""
        var cUids = ""
        try {
            val regsWithoutTeam: ArrayList<RegistrationListElement> = ArrayList()
            for (reg in registrations) {
                rUid = reg.rUid
                val command = "DELETE FROM RaceTeams WHERE rUid = ${DatabaseUtils.sqlEscapeString(reg.rUid)} " +
                        "AND cUid = ${DatabaseUtils.sqlEscapeString(reg.cUid)};"
                Service.executeSQL(context, command)
                ExchangeService.addExchange(context, command)
                cUids += "${reg.cUid}#"
                regsWithoutTeam.add(reg.copy(teamUid = ""))
            }

            ExchangeService.addExchange(
                context,
                "${rUid}|${cUids.substring(0, cUids.length - 1)}", "delFromRaceTeam^MARSHONE"
            )
            success(regsWithoutTeam)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * A synchronous lookup that returns the list directly. With an empty rUid it returns every
     * team whose name contains name. Otherwise it returns the teams used in that race, one per
     * tUID through GROUP BY, and ignores name. On failure error is called and whatever was
     * collected is returned.
     */
    override fun teams(
        name: String,
        rUid: String,
        error: (e: Exception) -> Unit
    ): ArrayList<TeamProfile> {
        val teams: ArrayList<TeamProfile> = ArrayList()
        val command = if (rUid.isEmpty()) {
            "SELECT * FROM Teams WHERE Name LIKE ${DatabaseUtils.sqlEscapeString("%$name%")} ORDER BY Name;"
        } else {
            "SELECT * FROM Teams, RaceTeams WHERE RaceTeams.rUid = ${DatabaseUtils.sqlEscapeString(rUid)} AND " +
                    "RaceTeams.tUID = Teams.tUID GROUP BY Teams.tUID ORDER BY Name;"
        }
        try {
            Service.querySQL(context, command)?.let { c ->
                if (c.moveToFirst()) {
                    do {
                        teams.add(
                            TeamProfile(
                                c.getString("tUID"),
                                c.getString("Name"),
                                c.getString("Motto"),
                                Attachment.parseFromString(
                                    Attachment.AttachmentTypes.IMAGE,
                                    c.getString("Logo")
                                )
                            )
                        )
                    } while (c.moveToNext())
                }
            }
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
        return teams
    }

    /**
     * Returns the race's competitor-to-team pairs as RegistrationListElement values holding only
     * rUid, cUid and teamUid.
     */
    override fun raceTeams(
        rUid: String,
        error: (e: Exception) -> Unit,
        success: (registrations: ArrayList<RegistrationListElement>) -> Unit
    ) {
        val teams: ArrayList<RegistrationListElement> = ArrayList()
        val command = "SELECT * FROM RaceTeams WHERE RaceTeams.rUid = ${DatabaseUtils.sqlEscapeString(rUid)}"
        try {
            Service.querySQL(context, command)?.let { c ->
                if (c.moveToFirst()) {
                    do {
                        teams.add(RegistrationListElement(
                            rUid = rUid,
                            cUid = c.getString("cUID"),
                            teamUid = c.getString("tUID")
                        ))
                    } while (c.moveToNext())
                }
            }
            success(teams)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * GPS points are stored per uid with INSERT OR REPLACE and are not queued for exchange.
     */
    override suspend fun saveGpsPoints(
        points: List<org.weldaza.osm.clean.domain.models.Gps>,
        uid: String,
        error: (e: Exception) -> Unit,
        success: (isSuccess: Boolean) -> Unit
    ) {
        try {
            val sqlQueries: ArrayList<String> = ArrayList()
            for (point in points) {
                sqlQueries.add("INSERT OR REPLACE INTO GPS (uid, timestamp, lat, lon) VALUES (${DatabaseUtils.sqlEscapeString(uid)}, ${point.time}, ${point.lat}, ${point.lon});")
                Service.executeSQL(context, sqlQueries)
            }
            success(true)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Removes points strictly older than the timestamp; a point exactly at it is kept.
     */
    override suspend fun clearGpsHistory(
        olderThanTimestamp: Long,
        error: (e: Exception) -> Unit,
        success: (isSuccess: Boolean) -> Unit
    ) {
        try {
            val command = "DELETE FROM GPS WHERE timestamp < $olderThanTimestamp;"

            Service.executeSQL(context, command)
            success(true)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * A fromTimestamp of 0 or less returns the whole track; otherwise only points strictly after
     * it are returned, ordered by timestamp.
     */
    override suspend fun getCurrentTrack(
        uid: String,
        fromTimestamp: Long,
        error: (e: Exception) -> Unit,
        success: (points: List<org.weldaza.osm.clean.domain.models.Gps>) -> Unit
    ) {
        val points: ArrayList<org.weldaza.osm.clean.domain.models.Gps> = ArrayList()
        try {
            val timeRestriction = if (fromTimestamp > 0) {
                "AND timestamp > $fromTimestamp"
            } else ""
            val command = "SELECT * FROM GPS WHERE uid = ${DatabaseUtils.sqlEscapeString(uid)} $timeRestriction ORDER BY timestamp"
            Service.querySQL(context, command)?.let { c ->
                if (c.moveToFirst()) {
                     do {
                         points.add(org.weldaza.osm.clean.domain.models.Gps(c.getDouble("lat"), c.getDouble("lon"), c.getLong("timestamp")))
                     } while (c.moveToNext())
                }
            }
            success(points)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    // Builds a registration list element from the current cursor row
    internal fun fillRegistrationListElement(c: DataCursor, crew: ArrayList<CompetitorProfile>, teamsUids: ArrayList<RegistrationListElement>): RegistrationListElement {

        // Extract/calculate birth date: falls back to the end of the birth year, or to today
        var birthDate = c.getString("BirthDate")
        // Example: an empty BirthDate with BirthYear "1990" gives "1990-12-31". A non-numeric
        // BirthYear gives today's date, which makes the age 0.
        if (birthDate.isEmpty() || birthDate.lowercase(Locale.getDefault()) == "undefined") {
            birthDate = c.getString("BirthYear").takeUnless { it.isNotNumeric() } ?: ""
            birthDate = if (birthDate.isEmpty()) LocalDate().toString() else "$birthDate-12-31"
        }
        // LocalDate.parse throws on any other malformed BirthDate, and the exception propagates
        // out of this method.
        val birthDateParsed: LocalDate = LocalDate.parse(birthDate)
        // Only index 6 of ClassRules is read here, as a flag that equals "1".
        val clSettings = c.getString("ClassRules").split("$")

        // Arguments follow the RegistrationListElement constructor order. The age is whole years
        // from the birth date to today, and the started flag is set when DTonStart or DTStart is
        // above 0. The teamUid comes from the race teams only for non-ORG/MEDIA rows and is empty
        // otherwise.
        return RegistrationListElement(
            c.getString("rUID"),
            c.getString("clUID"),
            c.getString("className"),
            clSettings.size > 6 && clSettings[6] == "1",
            c.getString("cNumber"),
            c.getString("cUID"),
            c.getString("Name"),
            c.getString("Phone"),
            c.getString("City"),
            Years.yearsBetween(birthDateParsed, LocalDate()).years,
            c.getString("CompetitorInfo"),
            c.getString("Team"),
            c.getString("RegistrationInfo"),
            c.getLong("RegistrationTime"),
            Attachment.parseFromString(Attachment.AttachmentTypes.IMAGE, c.getString("Photo")),
            crew.joinToString("") { "${it.name}\n" },
            Tracker(c.getString("GPStracker")).also {
                // returnedAt is read from TrackerReturnedAt, which markTrackerAsReturned sets.
                it.returnedAt = c.getLong("TrackerReturnedAt")
            },
            c.getLong("DTonStart") > 0 || c.getLong("DTStart") > 0,
            c.getInt("StartingFee") > 0,
            c.getBoolean("RegistrationConfirmed"),
            (birthDateParsed.monthOfYear == LocalDate().monthOfYear && birthDateParsed.dayOfMonth == LocalDate().dayOfMonth),
            c.getString("NFC") != "",
            c.getString("RFID") != "",
            c.getString("clSensor") != "",
            teamsUids.firstOrNull { it.cUid == c.getString("cUID") && c.getString("clUID") != "ORG" &&  c.getString("clUID") != "MEDIA" }?.teamUid ?: ""
        ).apply {
            // what the list's filters read, also without results
            finishTime = c.getLong("DTFin")
            penalty = c.getInt("Penalty")
            dnf = c.getInt("DNF")
            techCheckTime = c.getLong("TechCheck")
        }
    }

    /**
     * The birth year comes from BirthDate when it parses as a date; otherwise the BirthYear column
     * is used as stored.
     */
    private fun fillCompetitorListElement(c: DataCursor): CompetitorListElement {
        var birthYear = c.getString("BirthDate")
        birthYear = if (birthYear.toLocaleDate() != null) {
            birthYear.toLocaleDate()!!.year.toString()
        } else {
            c.getString("BirthYear")
        }
        return CompetitorListElement(
            c.getString("cUID"),
            c.getString("Name"),
            c.getString("City"),
            birthYear
        )
    }

    // Builds a ClassProfile from the current cursor row; "ClassRules" holds '$'-separated rule values.
    private fun fillClassData(c: DataCursor): ClassProfile {
        // Example: "1$100$200" gives rule0 true, rule1 100, rule2 200 and defaults for the rest,
        // including Gender.values()[0]. An empty string splits into one empty entry, so rule0 is
        // true and everything else defaults. A non-numeric entry that is read makes toLong or
        // toInt throw into the caller's catch.
        val classRules = c.getString("ClassRules").split("$").toTypedArray()
        val rUid = c.getString("rUID")
        val clUid = c.getString("clUID")
        val name = c.getString("Name")
        val raceTime = c.getInt("RaceTime")
        val laps = c.getInt("Laps")
        val leaderFinish = c.getBoolean("LeaderFinish")
        val minLapTime = c.getInt("MinLapTime")
        val finishCloseTime = c.getInt("FinishCloseTime")
        val firstLapCounts = c.getBoolean("FirstLapCounts")
        val checkpoints = c.getString("Checkpoints")
        val dtStart = c.getLong("clDTStartP")
        val dtFinish = c.getLong("clDTFinP")
        val leaderTimeoutMark = c.getLong("clLeaderTimeoutMark")
        val showInMarksList = c.getBoolean("clShowInMarksList")
        val description = c.getString("Description")
        val rule0 = classRules.isNotEmpty() && classRules[0] != "0"
        val rule1 = if (classRules.size > 1) classRules[1].toLong() else 0L
        val rule2 = if (classRules.size > 2) classRules[2].toLong() else 0L
        val rule3 = if (classRules.size > 3) classRules[3].toInt() else 0
        val rule4 = if (classRules.size > 4) classRules[4].toInt() else 0
        // Index 5 is a position in Gender.values(), so reordering that enum changes how stored
        // classes decode.
        val gender = if (classRules.size > 5) Gender.values()[classRules[5].toInt()] else Gender.values()[0]
        val rule6 = if (classRules.size > 6) classRules[6] == "1" else false
        val rule7 = if (classRules.size > 7) classRules[7].toInt() else 0
        val rule8 = if (classRules.size > 8) classRules[8].toInt() else 0
        val rule9 = if (classRules.size > 9) classRules[9].toInt() == 1 else false
        // rule9 is passed right after finishCloseTime, following the constructor's parameter order
        // rather than the rule index order.
        return ClassProfile(
            rUid, clUid, name, raceTime, laps, leaderFinish, minLapTime, finishCloseTime, rule9,
            firstLapCounts, checkpoints, dtStart, dtFinish, leaderTimeoutMark, showInMarksList, rule0,
            rule1, rule2, rule3, rule4, gender, rule6, rule7, rule8, description
        )
    }


    /**
     * Map points are stored with INSERT OR REPLACE in the order rUID, uid, latitude, longitude,
     * description, link, with the coordinates written as quoted literals. Unlike most writes here,
     * nothing is queued for exchange.
     */
    override suspend fun saveMapPoint(
        mapPoint: MapPoint,
        error: (Exception) -> Unit,
        success: (MapPoint) -> Unit
    ) {
        try {
            val sqlQuery =
                "INSERT OR REPLACE INTO MapPoints VALUES (" + "'" +
                        sqlText(mapPoint.rUid) + "'," +
                        "'" + sqlText(mapPoint.uid) + "'," +
                        "'" + mapPoint.latitude + "'," +
                        "'" + mapPoint.longitude + "'," +
                        "'" + sqlText(mapPoint.description) + "'," +
                        "'" + sqlText(mapPoint.link) + "');"
            Service.executeSQL(context, sqlQuery)
            success(mapPoint)
        } catch (ex: Exception) {
            error(ex)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * Deletes by uid alone, whatever the race.
     */
    override suspend fun deleteMapPoint(
        mapPoint: MapPoint,
        error: (Exception) -> Unit,
        success: (MapPoint) -> Unit
    ) {
        try {
            val sqlQuery =
                "DELETE FROM MapPoints WHERE uid = '" + sqlText(mapPoint.uid) + "';"
            Service.executeSQL(context, sqlQuery)
            success(mapPoint)
        } catch (ex: Exception) {
            error(ex)
        } finally {
            Service.closeDB(context)
        }
    }

    /**
     * The lat and lon columns are read as doubles; a null or empty cursor gives an empty list
     * through success.
     */
    override suspend fun getMapPoints(
        rUid: String,
        error: (Exception) -> Unit,
        success: (List<MapPoint>) -> Unit
    ) {
        try {
            val mapPoints = mutableListOf<MapPoint>()
            val sqlQuery = "SELECT * FROM MapPoints WHERE rUID = '${sqlText(rUid)}';"
            var c: DataCursor? = Service.querySQL(context, sqlQuery)
            if (c != null && c.moveToFirst()) {
                do {
                    mapPoints.add(
                        MapPoint(
                            rUid = rUid,
                            uid = c.getString("uid"),
                            latitude = c.getDouble("lat"),
                            longitude = c.getDouble("lon"),
                            description = c.getString("description"),
                            link = c.getString("link")
                        )
                    )
                } while (c.moveToNext())
            }
            success(mapPoints)
        } catch (ex: Exception) {
            error(ex)
        } finally {
            Service.closeDB(context)
        }
    }

}
