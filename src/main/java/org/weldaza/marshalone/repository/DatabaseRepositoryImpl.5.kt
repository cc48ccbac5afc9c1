package org.weldaza.marshalone.repository

import android.content.Context
import org.weldaza.marshalone.App
import org.weldaza.marshalone.R
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.CompetitorListElement
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.RegistrationProfile
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.objects.registration.Competitor
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service.closeDB
import org.weldaza.utils.Service.executeSQL
import org.weldaza.utils.Service.getLocation
import org.weldaza.utils.Service.getNow
import org.weldaza.utils.Service.querySQL
import org.weldaza.utils.database.DataCursor

class DatabaseRepositoryImpl(private val context: Context) : DatabaseRepositoryContract {

    override suspend fun deleteRegistrations(registrationsList: ArrayList<RegistrationListElement>, error: (ArrayList<RegistrationListElement>, Exception) -> Unit, success: (ArrayList<RegistrationListElement>) -> Unit) {
        val finishList = arrayListOf<RegistrationListElement>()
        try {
            for (rle: RegistrationListElement in registrationsList) {
                // Only organizer rows are checked, and the count covers every organizer of the
                // race, so at least one always remains. A failed check stops the whole batch: rows
                // deleted earlier in the loop stay deleted and are passed in finishList.
                if (rle.clUid == "ORG") {
                    // The last organizer of a race cannot be removed
                    val c = querySQL(context, "SELECT COUNT (*) FROM Registration WHERE rUID = '${sqlText(rle.rUid)}' AND clUID = '${sqlText(rle.clUid)}';")
                    val orgCount = if (c.moveToFirst()) c.getInt(0) else 0
                    if (orgCount < 2) {
                        error(finishList, Exception(context.getString(R.string.msg_cannot_delete_last_org)))
                        return
                    }
                }
                // Marks for the registration are deleted before the registration row itself. Each
                // statement is queued for exchange only after it runs locally.
                val sql1 = "DELETE FROM Marks WHERE rUID = '${sqlText(rle.rUid)}' AND cUID = '${sqlText(rle.cUid)}' AND clUID = '${sqlText(rle.clUid)}';"
                executeSQL(context, sql1)
                ExchangeService.addExchange(context, sql1)
                val sql = "DELETE FROM Registration WHERE rUID = '${sqlText(rle.rUid)}' AND cUID = '${sqlText(rle.cUid)}' AND clUID = '${sqlText(rle.clUid)}';"
                executeSQL(context, sql)
                ExchangeService.addExchange(context, sql)
                ExchangeService.addExchange(context, "${rle.rUid}|${rle.cUid}|${rle.clUid}", "delRegistration^MARSHONE")
                deleteCrew(RegistrationProfile(rle.rUid, rle.cUid, rle.clUid),
                        { e -> error(finishList, e) },
                        { finishList.add(rle) })
            }
            success(finishList)
        } catch (e: Exception) {
            error(finishList, e)
        } finally {
            // Runs on every path, including the early return for the last organizer.
            closeDB(context)
        }
    }

    override suspend fun competitorsByName(name: String, error: (Exception) -> Unit, success: (ArrayList<CompetitorListElement>) -> Unit) {
        try {
            val returnList: ArrayList<CompetitorListElement> = arrayListOf()
            // This is a prefix match, so an empty name returns every competitor.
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

    override suspend fun competitorsByPhone(phone: String, error: (Exception) -> Unit, success: (ArrayList<CompetitorListElement>) -> Unit) {
        try {
            val returnList: ArrayList<CompetitorListElement> = arrayListOf()
            // This is a substring match, so a fragment of the number is enough.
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

    override suspend fun isPhoneBusy(cUid: String, phone: String, error: (Exception) -> Unit, isBusy: (CompetitorListElement) -> Unit, isOk: () -> Unit) {
        // An empty phone is never treated as taken.
        if (phone.isEmpty()) isOk()
        else {
            try {
                Competitor.getCompetitorsListByPhone(context, phone).forEach { lelem ->
                    if (cUid != lelem.cUid) {
                        isBusy(lelem)
                        // This return leaves isPhoneBusy, not just the lambda, so isOk is not
                        // called after isBusy. Only the first competitor with another cUid is
                        // reported.
                        return
                    }
                }
                isOk()
            } catch (e: Exception) { error(e) }
        }
    }

    override suspend fun saveCompetitor(competitorProfile: CompetitorProfile, error: (Exception) -> Unit, success: (CompetitorProfile) -> Unit) {
        try {
            // For example, a url with a "/" in it stores an empty IMAGE attachment instead of the
            // given photo.
            val file: String = if (competitorProfile.photo.url.contains("/"))     // Если входящая картинка это локальный файл (например, снимок камеры) - заменяем её для сохранения на цельный объект 'пустой' картинки
                Attachment(Attachment.AttachmentTypes.IMAGE).toString()
            else competitorProfile.photo.toString()

            // INSERT OR IGNORE makes sure the row exists, so the UPDATE below acts as an insert
            // for a new cUid and as an update for an existing one.
            val sql1 = "INSERT OR IGNORE INTO Competitors(cUID ) VALUES ('${sqlText(competitorProfile.cUid)}');"
            val sql = "UPDATE Competitors SET Name = '${sqlText(competitorProfile.name)}', Phone = '${sqlText(competitorProfile.phone)}', BirthYear = '${sqlText(competitorProfile.birthYear)}', City = '${sqlText(competitorProfile.city)}', " +
                    "InsuranceNo = '${sqlText(competitorProfile.insuranceNo)}', InsuranceValidThru = '${sqlText(competitorProfile.insuranceValidThru)}', Team = '${sqlText(competitorProfile.team)}', CompetitorInfo = '${sqlText(competitorProfile.info)}', " +
                    "BirthDate = '${sqlText(competitorProfile.birthDate)}', Photo = '${sqlText(file)}', Email = '${sqlText(competitorProfile.email)}', " +
                    "Citizenship = '${sqlText(competitorProfile.citizenship)}', SportTitle = '${sqlText(competitorProfile.sportTitle)}', Gender = ${competitorProfile.gender.value}, TimeStamp = ${getNow()}${App.timeShift} WHERE cUID = '${sqlText(competitorProfile.cUid)}';"
            executeSQL(context, sql1); executeSQL(context, sql)
            ExchangeService.addExchange(context, sql1); ExchangeService.addExchange(context, sql)
            // Fields are positional and pipe-separated, and the empty slots must keep their
            // places. This record carries competitorProfile.photo, not the replaced file value.
            ExchangeService.addExchange(context, "${competitorProfile.cUid}||${competitorProfile.name}|${competitorProfile.phone}||${competitorProfile.birthYear}|${competitorProfile.city}|${competitorProfile.insuranceNo}|" +
                    "${competitorProfile.insuranceValidThru}|${competitorProfile.team}|${competitorProfile.info}||${competitorProfile.photo}|${competitorProfile.birthDate}|${competitorProfile.email}|" +
                    "${competitorProfile.citizenship}|${competitorProfile.sportTitle}|" + competitorProfile.gender.value, "putCompetitor^MARSHONE")
            success(competitorProfile)
        } catch (e: Exception) { error(e) }
        finally { closeDB(context) }
    }

    override suspend fun saveCompetitorPhotoUrl(cUid: String, attachment: Attachment, error: (Exception) -> Unit, success: (Attachment) -> Unit) {
        try {
            val sql1 = "INSERT OR IGNORE INTO Competitors(cUID ) VALUES ('${sqlText(cUid)}');"
            val sql = "UPDATE Competitors SET Photo = '${sqlText(attachment)}' WHERE cUID = '${sqlText(cUid)}';"
            executeSQL(context, sql1); executeSQL(context, sql)
            ExchangeService.addExchange(context, sql); ExchangeService.addExchange(context, sql1)
            ExchangeService.addExchange(context, "${cUid}|$attachment", "putCompPhoto^MARSHONE")

            success(attachment)
        } catch (e: Exception) { error(e) }
        finally { closeDB(context) }
    }

    override suspend fun markTrackerAsReturned(rUid: String, trackerId: String, timeStamp: Long, error: (Exception) -> Unit, success: (Long) -> Unit) {
        try {
            // Every registration in the race using this tracker gets the timestamp.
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
     * This doubles single quotes so the value fits inside a quoted SQL literal, for example O'Neil
     * becomes O''Neil. A null value becomes the text "null".
     */
    private fun sqlText(value: Any?): String = value.toString().replace("'", "''")

}
