package org.weldaza.marshalone.repository

import android.content.Context
import android.database.DatabaseUtils
import java.util.TreeMap
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListClassProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.race.ClassR
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service

class DatabaseRepositoryImpl(private val context: Context) : DatabaseRepositoryContract {

    override suspend fun assignNumbersByRegistrationTime(
        registrations: ArrayList<RegistrationListElement>,
        classes: ArrayList<RegistrationListClassProfile>,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {

        // Free numbers of each class that has a number range
        val classesNumbersList = TreeMap<String, ArrayList<String>>()

        classes.forEach { cl ->
            if (cl.classProfile.fromNumber != 0L) {
                val numbersList = ArrayList<String>()
                var i = cl.classProfile.fromNumber
                while (i <= cl.classProfile.toNumber) {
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

        val sortedList = mRegistrations.sortedWith(compareBy<RegistrationListElement>({ it.number }, { it.number }))

        try {
            sortedList.forEach { reg ->
                val numbersArray = classesNumbersList[reg.clUid] ?: return@forEach
                val size = numbersArray.size
                if (size > 0) {
                    val value = numbersArray[0]
                    mRegistrations[mRegistrations.indexOf(reg)] = reg.copy(number = value)
                    numbersArray.remove(value)

                    val rUid = reg.rUid
                    val clUid = reg.clUid
                    val cUid = reg.cUid
                    val sqlQuery = "UPDATE Registration SET " +
                            "cNumber = '" + value + "' WHERE " +
                            "rUID = '" + rUid + "' AND clUID" +
                            " = '" + clUid + "' AND cUID = '" + cUid + "';"
                    Service.executeSQL(context, sqlQuery)
                    ExchangeService.addExchange(
                        context,
                        sqlQuery
                    )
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

    override suspend fun attachments(
        objectUid: String,
        attachmentType: Attachment.AttachmentTypes,
        error: (Exception) -> Unit,
        success: (ArrayList<Attachment>) -> Unit
    ) {
        try {
            val attachments = ArrayList<Attachment>()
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
            if (!attachment.url.contains("/") || attachment.attachmentType == Attachment.AttachmentTypes.LINK) {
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
}
