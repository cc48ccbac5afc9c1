package org.weldaza.marshalone.repository

import android.content.Context
import org.weldaza.marshalone.contracts.DatabaseRepositoryContract
import org.weldaza.marshalone.objects.data_objects.ClassProfile
import org.weldaza.marshalone.objects.enums.Gender
import org.weldaza.osm.clean.domain.models.MapPoint
import org.weldaza.utils.Service
import org.weldaza.utils.database.DataCursor

// Database repository: runs SQL through Service and reports results through callbacks.
class DatabaseRepositoryImpl(private val context: Context) : DatabaseRepositoryContract {
    // Builds a ClassProfile from the current cursor row; "ClassRules" holds '$'-separated rule values.
    private fun fillClassData(c: DataCursor): ClassProfile {
        // split always returns at least one element, so the isNotEmpty check always passes and
        // rule0 is true for any first field other than "0".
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
        // Fields are read by position. A missing trailing field takes its default, but a
        // non-numeric field throws NumberFormatException.
        val rule1 = if (classRules.size > 1) classRules[1].toLong() else 0L
        val rule2 = if (classRules.size > 2) classRules[2].toLong() else 0L
        val rule3 = if (classRules.size > 3) classRules[3].toInt() else 0
        val rule4 = if (classRules.size > 4) classRules[4].toInt() else 0
        // The field is a Gender ordinal. A value outside Gender.values() throws instead of falling
        // back to the first entry.
        val gender = if (classRules.size > 5) Gender.values()[classRules[5].toInt()] else Gender.values()[0]
        val rule6 = if (classRules.size > 6) classRules[6] == "1" else false
        val rule7 = if (classRules.size > 7) classRules[7].toInt() else 0
        val rule8 = if (classRules.size > 8) classRules[8].toInt() else 0
        val rule9 = if (classRules.size > 9) classRules[9].toInt() == 1 else false
        // The argument order differs from the parse order: rule9 goes ninth, before
        // firstLapCounts.
        return ClassProfile(
            rUid, clUid, name, raceTime, laps, leaderFinish, minLapTime, finishCloseTime, rule9,
            firstLapCounts, checkpoints, dtStart, dtFinish, leaderTimeoutMark, showInMarksList, rule0,
            rule1, rule2, rule3, rule4, gender, rule6, rule7, rule8, description
        )
    }

    // Doubles single quotes so a value can sit inside a quoted SQL string literal.
    private fun sqlText(value: Any?): String = value.toString().replace("'", "''")

    override suspend fun saveMapPoint(
        mapPoint: MapPoint,
        error: (Exception) -> Unit,
        success: (MapPoint) -> Unit
    ) {
        try {
            // Values are positional and must follow the MapPoints column order: rUID, uid, lat,
            // lon, description, link.
            val sqlQuery =
                "INSERT OR REPLACE INTO MapPoints VALUES (" + "'" +
                        sqlText(mapPoint.rUid) + "'," +
                        "'" + sqlText(mapPoint.uid) + "'," +
                        "'" + mapPoint.latitude + "'," +
                        "'" + mapPoint.longitude + "'," +
                        "'" + sqlText(mapPoint.description) + "'," +
                        "'" + sqlText(mapPoint.link) + "');"
            Service.executeSQL(context, sqlQuery)
            // success runs inside try, so an exception thrown by the callback is also passed to
            // error.
            success(mapPoint)
        } catch (ex: Exception) {
            error(ex)
        } finally {
            // Runs on both the success and error paths.
            Service.closeDB(context)
        }
    }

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

    override suspend fun getMapPoints(
        rUid: String,
        error: (Exception) -> Unit,
        success: (List<MapPoint>) -> Unit
    ) {
        try {
            val mapPoints = mutableListOf<MapPoint>()
            val sqlQuery = "SELECT * FROM MapPoints WHERE rUID = '${sqlText(rUid)}';"
            var c: DataCursor? = Service.querySQL(context, sqlQuery)
            // A null cursor or zero rows still reaches success, with an empty list.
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
