package org.weldaza.marshalone.repository

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.LapData
import org.weldaza.marshalone.objects.data_objects.MarkData
import org.weldaza.marshalone.objects.data_objects.MarshalProfile
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.data_objects.TeamProfile
import org.weldaza.marshalone.objects.misc.Attachment
import org.weldaza.marshalone.services.ExchangeService
import org.weldaza.utils.Service

// Operations that read and write marshals, registrations, laps, teams and their results in the local database.
class DatabaseRepositoryImpl(private val context: Context): DatabaseRepositoryContract{

    override suspend fun marshalsListByClass(
        rUid: String,
        clUid: String,
        error: (exception: Exception) -> Unit?,
        success: (marshalsList: ArrayList<MarshalProfile>) -> Unit?
    ) {
        // The filter and success run in a new scope on Dispatchers.IO, not in the caller's
        // coroutine, so both callbacks may fire on a background thread after this function has
        // returned. A throw from success is passed to error.
        marshalsList(rUid, { error(it) }, { marshalsList ->
            CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                try {
                    // Only marshals whose cUid equals clUid are kept. An empty clUid matches only
                    // marshals stored without a class.
                    success(ArrayList(marshalsList.filter { it.cUid == clUid }))
                } catch (e: Exception) {
                    error(e)
                }
            }
        })
    }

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
                // The local write comes first, so if it throws, neither exchange record is queued
                // and error is called.
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                // This record carries no phone; only the SQL queued just above has it.
                ExchangeService.addExchange(
                    context,
                    "$rUid|$number|$marshalNameString|$positionLatLon",
                    "putMarshal^MARSHONE"
                )
                success(marshalProfile)
            } catch (e: Exception) {
                error(e)
            } finally {
                // The database is closed whether the write succeeded or failed.
                Service.closeDB(context)
            }
        }
    }

    override suspend fun deleteMarshal(
        marshalProfile: MarshalProfile,
        error: (exception: Exception) -> Unit,
        success: (marshalProfile: MarshalProfile) -> Unit
    ) {
        with(marshalProfile) {
            try {
                // One marshal is identified by the pair rUID and mNumber.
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

    override suspend fun resultsByMainMarshal(
        rUid: String,
        registrationsList: ArrayList<RegistrationListElement>,
        error: (exception: Exception) -> Unit,
        success: (registrationsList: ArrayList<RegistrationListElement>) -> Unit
    ) {
        // Places, gaps and times are written into the matching elements of registrationsList in
        // place; the same list is passed to success.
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
            // Laps counts only main-marshal marks (mNumber 0) that have a cNumber. Rows sort by
            // class, then started before not started, then DNF, then most laps first. Next comes
            // the finish or last mark minus start, plus Penalty*1000. A crew without marks gets
            // NULL laps, which SQLite sorts last under DESC.
            val c = Service.querySQL(
                context,
                sqlQuery
            );
            //выполняем запрос
            //будем помнить, где 1 место, а где 2, нумеруем с единицы чтобы записать номер позиции спортсмену
            var placeCounter = 1
            //В каждом классе есть 1,2,3 и т.д. места. Поэтому помним текущий class_UID
            var currentClassUID = ""
            // A null cursor or an empty result leaves every element untouched, and success is
            // still called.
            if (c != null && c.moveToFirst() == true) {
                do {
                    //если перешли на другой класс, начинаем счёт с 1
                    if (currentClassUID != c.getString("clUID")) {
                        // The place count restarts only on a change of clUID. This relies on the
                        // ORDER BY putting each class's rows together.
                        placeCounter = 1
                        bestResult = 0
                    } else {
                        // A row with no matching element still takes up a place number.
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
                        // An unfinished crew (DTFin 0) gets raceTime 0 here, even though the ORDER
                        // BY ranks it by its last mark.
                        raceTime = if (finishTime > 0) finishTime - startTime else 0
                        penalty = c.getInt("Penalty")
                        // If neither column name can be read, laps keeps its previous value.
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
                            // The leader's time with penalty in ms becomes the baseline for the
                            // class. If the place-1 row has no matching element, the baseline
                            // stays 0.
                            bestResult = raceTime + penalty * 1000
                        }
                        // With a leader at 600000 and this crew at 590000 plus penalty 30, the gap
                        // is 590000 + 30000 - 600000 = 20000.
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

    override suspend fun lapMarks(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        try {
            val markList = arrayListOf<LapData>()
            var lapNumber = 1
            // Starting from startTime makes the first lap measure start to first mark.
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
                    // Each main-marshal mark closes one lap. With start 1000 and marks 61000 and
                    // 125000, the laps are 60000 and 64000, and the times from start are 60000 and
                    // 124000.
                    val raceTimeFromLastMark = cursor.getLong("DTMark") - lastMark
                    val raceTimeFromStart = cursor.getLong("DTMark") - registrationsListElement.startTime
                    lastMark = cursor.getLong("DTMark")
                    val lapMarksList: ArrayList<MarkData> = arrayListOf()
                    lapMarksList.add(MarkData(
                        rUid = registrationsListElement.rUid,
                        clUid = registrationsListElement.clUid,
                        cUid = registrationsListElement.cUid,
                        time = cursor.getLong("DTMark"),
                        lapTime = raceTimeFromLastMark,
                        raceTimeFromLastMark = raceTimeFromLastMark,
                        raceTimeFromStart = raceTimeFromStart,
                        valid = true
                    ))
                    markList.add(
                        LapData(
                            rUid = registrationsListElement.rUid,
                            clUid = registrationsListElement.clUid,
                            cUid = registrationsListElement.cUid,
                            number = lapNumber,
                            raceTimeFromLastMark = raceTimeFromLastMark,
                            raceTimeFromStart = raceTimeFromStart,
                            marks = lapMarksList,
                        )
                    )
                    lapNumber++
                } while (cursor.moveToNext() == true)
            }
            // Lap data is replaced, not appended. A crew with no marks ends up with an empty list.
            registrationsListElement.lapsData.clear()
            registrationsListElement.lapsData.addAll(markList)
            success(registrationsListElement)
        } catch (e: Exception) {
            error(e)
        } finally {
            Service.closeDB(context)
        }
    }

    override suspend fun setDnf(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        with(registrationsListElement) {
            try {
                // The row is matched on rUID, clUID and cUID together. dnf is written unquoted as
                // a number.
                val sqlQuery =
                    "UPDATE Registration SET DNF = $dnf, DNFComment = '${dnfComment.replace("'", "''")}' WHERE rUID = '${sqlLiteral(rUid)}' AND clUID ='${sqlLiteral(clUid)}' AND cUID = '${sqlLiteral(cUid)}';"
                Service.executeSQL(context, sqlQuery)
                ExchangeService.addExchange(context, sqlQuery)
                // The exchange record carries the comment as given, without the quote doubling
                // used in the SQL.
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

    override suspend fun setPenalty(
        registrationsListElement: RegistrationListElement,
        error: (exception: Exception) -> Unit,
        success: (registrationsListElement: RegistrationListElement) -> Unit
    ) {
        with(registrationsListElement) {
            try {
                // The row is matched on rUID, clUID and cUID together. penalty is written
                // unquoted; the results query multiplies it by 1000.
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
            // When no team row exists, a TeamProfile built from the UID alone is returned instead
            // of an error.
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

    override suspend fun isTeamUsedInRaces(
        teamUid: String,
        error: (exception: Exception) -> Unit,
        success: (commonRaces: Int) -> Unit
    ) {
        try {
            // The count is of distinct races, so a team listed twice in one race counts once.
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
                // The delete record holds only the team UID.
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
}
