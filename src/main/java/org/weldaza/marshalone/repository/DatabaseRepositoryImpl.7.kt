package org.weldaza.marshalone.repository

import android.content.Context
import android.database.DatabaseUtils
import java.util.Locale
import org.joda.time.LocalDate
import org.joda.time.Years
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.CompetitorListElement
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service
import org.weldaza.utils.database.DataCursor
import org.weldaza.utils.isNotNumeric
import org.weldaza.utils.toLocaleDate

class DatabaseRepositoryImpl(
    private val context: Context
) : DatabaseRepositoryContract {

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
                // Each row is written locally first, then the same statement is queued for
                // exchange. A repeated rUid and cUid pair replaces the earlier team.
                val command = "INSERT OR REPLACE INTO RaceTeams VALUES (${DatabaseUtils.sqlEscapeString(reg.rUid)}, " +
                        "${DatabaseUtils.sqlEscapeString(reg.cUid)}, ${DatabaseUtils.sqlEscapeString(team.tUid)});"
                Service.executeSQL(context, command)
                ExchangeService.addExchange(context, command)
                cUids += "${reg.cUid}#"
                // The returned copies carry the new team. The input list is left as it was.
                regsWithTeam.add(reg.copy(teamUid = team.tUid))
            }

            // With an empty list cUids stays empty, so substring(0, -1) throws and error is
            // reported instead of success. The summary carries the last rUid and the cUids joined
            // by '#', e.g. "r1|c1#c2|t1".
            ExchangeService.addExchange(
                context,
                "${rUid}|${cUids.substring(0, cUids.length - 1)}|${team.tUid}", "addToRaceTeam^MARSHONE"
            )
            success(regsWithTeam)
        } catch (e: Exception) {
            error(e)
        } finally {
            // The database is closed on both success and error.
            Service.closeDB(context)
        }
    }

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
                // An empty teamUid marks a registration with no team.
                regsWithoutTeam.add(reg.copy(teamUid = ""))
            }

            // Same summary without the team: "r1|c1#c2". An empty list throws here and goes to
            // error.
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

    override fun teams(
        name: String,
        rUid: String,
        error: (e: Exception) -> Unit
    ): ArrayList<TeamProfile> {
        val teams: ArrayList<TeamProfile> = ArrayList()
        // With no rUid the search is by name. The % wildcards go inside the escaped literal, and
        // any % or _ in name still acts as a wildcard.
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
        // On error, error is called and whatever rows were read so far are still returned.
        return teams
    }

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

    override suspend fun saveGpsPoints(
        points: List<org.weldaza.osm.clean.domain.models.Gps>,
        uid: String,
        error: (e: Exception) -> Unit,
        success: (isSuccess: Boolean) -> Unit
    ) {
        try {
            val sqlQueries: ArrayList<String> = ArrayList()
            for (point in points) {
                // uid is escaped. time, lat and lon are numbers written into the statement as they
                // are.
                sqlQueries.add("INSERT OR REPLACE INTO GPS VALUES (${DatabaseUtils.sqlEscapeString(uid)}, ${point.time}, ${point.lat}, ${point.lon});")
                Service.executeSQL(context, sqlQueries)
            }
            success(true)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    override suspend fun clearGpsHistory(
        olderThanTimestamp: Long,
        error: (e: Exception) -> Unit,
        success: (isSuccess: Boolean) -> Unit
    ) {
        try {
            // Points with a timestamp exactly equal to the limit are kept.
            val command = "DELETE FROM GPS WHERE timestamp < $olderThanTimestamp;"

            Service.executeSQL(context, command)
            success(true)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    override suspend fun getCurrentTrack(
        uid: String,
        fromTimestamp: Long,
        error: (e: Exception) -> Unit,
        success: (points: List<org.weldaza.osm.clean.domain.models.Gps>) -> Unit
    ) {
        val points: ArrayList<org.weldaza.osm.clean.domain.models.Gps> = ArrayList()
        try {
            // A value of zero or less loads the whole track. Otherwise only points strictly after
            // fromTimestamp are loaded.
            val timeRestriction = if (fromTimestamp > 0) {
                "AND timestamp > $fromTimestamp"
            } else ""
            // Points come back in ascending time order.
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
        // The "undefined" check ignores case.
        if (birthDate.isEmpty() || birthDate.lowercase(Locale.getDefault()) == "undefined") {
            birthDate = c.getString("BirthYear").takeUnless { it.isNotNumeric() } ?: ""
            // A numeric BirthYear of 1990 becomes "1990-12-31". With no usable year, today is
            // used, so the age comes out as 0.
            birthDate = if (birthDate.isEmpty()) LocalDate().toString() else "$birthDate-12-31"
        }
        val birthDateParsed: LocalDate = LocalDate.parse(birthDate)
        // A row without enough fields gives a short list, so the index below is checked against
        // size first.
        val clSettings = c.getString("ClassRules").split("$")

        // The 7th '$' field of ClassRules set to "1" turns on the class flag. The birthday flag
        // compares only month and day with today. The team uid is left empty for ORG and MEDIA
        // classes even when a RaceTeams row exists.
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
                // The tracker keeps the return time from the same row.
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
        )
    }

    private fun fillCompetitorListElement(c: DataCursor): CompetitorListElement {
        var birthYear = c.getString("BirthDate")
        // A parseable BirthDate gives only its year. Otherwise BirthYear is passed on as it is,
        // unchecked.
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

}
