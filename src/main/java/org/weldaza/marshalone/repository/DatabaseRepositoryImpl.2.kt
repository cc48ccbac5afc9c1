package org.weldaza.marshalone.repository

import android.content.Context
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.registration.Registration
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service

class DatabaseRepositoryImpl(
    private val context: Context,
) : DatabaseRepositoryContract {

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private fun sqlQuote(value: Any?): String = value.toString().replace("'", "''")

    /**
     * Does not close the database, unlike the save and delete calls.
     */
    override suspend fun isRfidBusy(
        rUid: String,
        cUid: String,
        rfid: String,
        error: (Exception) -> Unit,
        isBusy: (RegistrationProfile) -> Unit,
        isOk: () -> Unit
    ) {
        // An empty RFID means no device, so it can never clash and the lookup is skipped.
        if (rfid.isEmpty()) {
            isOk(); return
        }

        try {
            Registration.getRegistrationListByRFID(
                context,
                rUid,
                rfid
            ).forEach {
                // isBusy returns Unit, so run always executes and the return leaves the whole
                // function. The first registration held by a different competitor is reported, and
                // no later ones are. Rows of the same competitor are skipped, so re-saving one's
                // own device is never flagged.
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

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
                // Same rule as for RFID: report only the first registration owned by another
                // competitor, then return.
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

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
                // Same rule as for RFID: report only the first registration owned by another
                // competitor, then return.
                if (cUid != it.competitor.cUID) isBusy(Registration.convertToRegistrationProfile(it)).run {
                    return
                }
            }

            isOk(); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    override suspend fun saveRegistration(
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    ) {
        try {
            // Empty keys are rejected before any SQL runs. The database is still closed by the
            // finally block.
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

            // Two-step upsert. The insert is skipped on a key conflict, so an existing row keeps
            // its identity. The update that follows then writes every field whether the row is new
            // or old.
            val sqlQuery1 = "INSERT OR IGNORE INTO Registration(" +
                    "rUID, " +
                    "cUID, " +
                    "clUID " +
                    ") VALUES (" +
                    "'${sqlQuote(registrationProfile.rUID)}'," +
                    "'${sqlQuote(registrationProfile.cUID)}'," +
                    "'${sqlQuote(registrationProfile.clUID)}'" +
                    ");"

            // StartingFee is written unquoted, so it goes in as a number. The confirmed flag is
            // stored as 1 or 0.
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

            Service.executeSQL(context, sqlQuery1)
            Service.executeSQL(context, sqlQuery2)

            // Both statements are queued in the order they ran, so a replay creates the row before
            // updating it.
            ExchangeService.addExchange(context, sqlQuery1)
            ExchangeService.addExchange(context, sqlQuery2)

            // Positional record, so field order matters:
            // rUID|cUID|number|nfc|clUID|info|rfid|startingFee|gpsTracker|confirmed|orgComment|clSensor.
            // Here clUID is fifth, unlike in the SQL.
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

            success(registrationProfile)
        } catch (e: Exception) {
            error(e)
        } finally {
            // Runs on every path, including the early return for empty keys.
            Service.closeDB(context)
        }
    }

    override suspend fun isClassProfileNameUnique(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (Boolean) -> Unit
    ) {
        try {
            ClassR.getClassesList(context, classProfile.rUid).forEach {
                // Exact, case-sensitive match. The class's own clUID is excluded, so saving it
                // under its current name passes.
                if (it.name == classProfile.name && it.clUID != classProfile.clUid) {
                    success(false); return
                }
            }

            success(true); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    override suspend fun isClassProfileNumbersRangeUnique(
        classProfile: ClassProfile,
        error: (Exception) -> Unit,
        success: (String) -> Unit
    ) {
        try {
            ClassR.getClassesList(context, classProfile.rUid).forEach {
                // Inclusive overlap test: ranges meet when each starts no later than the other
                // ends. For example, 10–20 against 20–30 clashes on 20. Classes with fromNumber 0
                // count as having no range, and the class itself is skipped by clUID.
                if (
                    it.fromNumber != 0L &&
                    it.clUID != classProfile.clUid &&
                    classProfile.fromNumber <= it.toNumber &&
                    classProfile.toNumber >= it.fromNumber
                ) {
                    // A non-empty text names the clashing class, e.g. "Juniors (10 - 20)". An
                    // empty string means no clash.
                    success("${it.name} (${it.fromNumber} - ${it.toNumber})")
                    return
                }
            }

            success(""); return
        } catch (e: Exception) {
            error(e); return
        }
    }

    override suspend fun findClassProfileByName(
        rUid: String,
        className: String,
        error: (Exception) -> Unit,
        success: (ClassProfile) -> Unit
    ) {
        try {
            // Substring match that returns the first hit only. In SQLite LIKE, % and _ inside
            // className act as wildcards.
            val sqlQuery = "SELECT * FROM Classes WHERE Name LIKE '%${sqlQuote(className)}%' " +
                           "AND rUID = '${sqlQuote(rUid)}' LIMIT 1;"

            val c = Service.querySQL(context, sqlQuery)
            if (c.moveToFirst()) {
                success(c.fillClassData()); return
            } else {
                error(Exception(context.getString(R.string.no_class_by_name))); return
            }
        } catch (e: Exception) {
            error(e); return
        } finally {
            Service.closeDB(context)
        }
    }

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

    override suspend fun competitorsInClass(
        rUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: (Int) -> Unit
    ) {
        var competitorsNumber = 0

        try {
            // The join with Competitors means registrations without a matching competitor row are
            // not counted. The result is 0 when nothing matches.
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

    override suspend fun deleteClassProfile(
        rUid: String,
        clUid: String,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        try {
            "DELETE FROM Classes WHERE clUID = '${sqlQuote(clUid)}';".let {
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

    override suspend fun changeRegistrationClass(
        registrationProfileOld: RegistrationProfile,
        registrationProfile: RegistrationProfile,
        error: (Exception) -> Unit,
        success: (RegistrationProfile) -> Unit
    ) {
        try {
            // All three tables are re-keyed by the old rUID, clUID and cUID. If the Registration
            // update throws, Marks and Crew are left untouched and nothing is queued.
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

            // Queued only after all three updates succeed, in the same order they ran.
            ExchangeService.addExchange(context, sqlQuery1)
            ExchangeService.addExchange(context, sqlQuery2)
            ExchangeService.addExchange(context, sqlQuery3)

            ExchangeService.addExchange(context,
                "${registrationProfileOld.rUID}" +
                        "|${registrationProfileOld.cUID}" +
                        "|${registrationProfileOld.clUID}" +
                        "|${registrationProfile.clUID}",
                "changeClass^MARSHONE")

            success(registrationProfile); return
        } catch (e: Exception) {
            // A constraint failure is recognised by its message prefix and shown as the localized
            // already-in-class text. Other errors pass through unchanged.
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

}
