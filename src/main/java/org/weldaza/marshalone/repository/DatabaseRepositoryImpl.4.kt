package org.weldaza.marshalone.repository

import android.content.Context
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RegistrationSortBy
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service

class DatabaseRepositoryImpl(private val context: Context) : DatabaseRepositoryContract {
    /**
     * Deletes the attachment row, queues the same SQL for exchange, then reports through success
     * or error; the database is closed in every case.
     */
    override suspend fun deleteAttachment(objectType: MiscObjectType, objectUid: String, attachment: Attachment, error: (Exception) -> Unit, success: (Attachment) -> Unit) {
        try {
            val table = when(attachment.attachmentType) {
                Attachment.AttachmentTypes.IMAGE -> "Images"
                // FILE and TRACK attachments share the Files table.
                Attachment.AttachmentTypes.FILE, Attachment.AttachmentTypes.TRACK -> "Files"
                Attachment.AttachmentTypes.LINK -> "Links"
            }
            // single quotes are doubled so the UID and URL stay inside the SQL literals
            val sqlQuery = "DELETE FROM '$table' WHERE UID = '${objectUid.replace("'", "''")}' AND URL = '${attachment.url.replace("'", "''")}';"
            Service.executeSQL(context, sqlQuery)
            ExchangeService.addExchange(context, sqlQuery)
            // A second exchange entry, tagged by object type, is queued only for URLs without a
            // '/' or for links.
            if (!attachment.url.contains("/") || attachment.attachmentType == Attachment.AttachmentTypes.LINK) {
                val objectTable =
                    when (objectType) {
                        MiscObjectType.RACE -> "delRaceAttachment^MARSHONE"
                        MiscObjectType.COMPETITOR -> "delCompAttachment^COMP"
                        MiscObjectType.TEAM -> "delTeamAttachment^MARSHONE"
                        MiscObjectType.CLASS -> "delClssAttachment^MARSHONE"
                    }
                // Payload is "uid|table|url", e.g. "c1|Images|photo.jpg".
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
     * Lists registrations for race rUid; an empty filter string leaves that filter out of the
     * query.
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
            if (rUid == "") error(Exception("getRegistrationList -> empty rUid passed"))

            val raceTeams = ArrayList<RegistrationListElement>()
            val rUidLiteral = rUid.replace("'", "''")
            var sqlQueryTeam = "SELECT * FROM RaceTeams WHERE RaceTeams.rUid = '$rUidLiteral'"
            var cTeam = Service.querySQL(context, sqlQueryTeam)
            // With no team rows, raceTeams stays empty and every tUID below falls back to "".
            if (cTeam != null && cTeam.moveToFirst()) {
                do {
                    val uCUID = cTeam.getString("cUID")
                    val uTUID = cTeam.getString("tUID")
                    raceTeams.add(
                        RegistrationListElement(
                            uRuid = rUid,
                            cUID = uCUID,
                            tUID = uTUID)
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
            if (filterNfc != "") sqlQuery += "AND Registration.NFC = '${filterNfc.replace("'", "''")}' "
            if (filterTracker != "") sqlQuery += "AND Registration.GPStracker = '${filterTracker.replace("'", "''")}' "
            if (filterNumber != "") sqlQuery += "AND Registration.cNumber = '${filterNumber.replace("'", "''")}' "
            // Name matches anywhere in the text, while phone (next line) matches as a prefix only.
            if (filterName != "") sqlQuery += "AND Competitors.Name LIKE '%${filterName.replace("'", "''")}%' "
            if (filterPhone != "") sqlQuery += "AND Competitors.Phone LIKE '${filterPhone.replace("'", "''")}%' "
            val orderQuery =
                when(sortBy) {
                    RegistrationSortBy.NAME -> ", Competitors.Name;"
                    // Cast so numbers sort numerically: "9" before "10" rather than after.
                    RegistrationSortBy.NUMBER -> ", CAST(Registration.cNumber AS INTEGER);"
                    RegistrationSortBy.REGISTRATION_TIME -> ", Registration.RegistrationTime;"
                    RegistrationSortBy.PAYED_AND_CONFIRMED -> ", RegistrationConfirmed, Registration.StartingFee, Competitors.Name;"
                    else -> ""
                }
            // Class name always sorts first, so rows are grouped by class before the chosen key.
            sqlQuery += "ORDER BY Classes.Name$orderQuery"
            val c = Service.querySQL(context, sqlQuery)
            if (c.moveToFirst()) {
                do {
                    val cRegistration = c.getString("clUID")
                    val cUID = c.getString("cUID")
                    if (filterRfid != "") {
                        // the RFID column holds several tags separated by '@'
                        val rfid = c.getString("RFID").split("@")
                        // Each matching tag calls crew, so a tag repeated in the column adds the
                        // row once per repeat.
                        for (r in rfid) {
                            if (r == filterRfid) {
                                crew(rUid, cUID, cRegistration, { e -> error(e) }, { _ ->
                                    val rowCUID = c.getString("cUID")
                                    registrations.add(
                                        RegistrationListElement(
                                            uRuid = c.getString("rUID"),
                                            cUID = rowCUID,
                                            tUID = raceTeams.firstOrNull { it.cUID == rowCUID }?.tUID ?: "")
                                    )
                                })
                            }
                        }
                    } else {
                        crew(rUid, cUID, cRegistration, { e -> error(e) }, { _ ->
                            val rowCUID = c.getString("cUID")
                            registrations.add(
                                RegistrationListElement(
                                    uRuid = c.getString("rUID"),
                                    cUID = rowCUID,
                                    tUID = raceTeams.firstOrNull { it.cUID == rowCUID }?.tUID ?: "")
                            )
                        })
                    }
                } while (c.moveToNext())
            }

            success(registrations)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

}
