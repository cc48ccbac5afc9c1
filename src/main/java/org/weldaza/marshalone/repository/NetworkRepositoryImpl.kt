/*
 * Talks to the timing server and the system download manager for the repository contract. It
 * uploads images and other files, downloads a file into the public Downloads folder, merges final
 * race results into a registration list, and sends race state changes. Each method reports through
 * error and success callbacks instead of a return value. The upload, results and race-state
 * methods start their work in a GlobalScope coroutine on the IO dispatcher and return at once, so
 * their callbacks fire later on an IO thread. The download method suspends in withContext until
 * the download manager settles. Calls share no state besides the Context, and each request builds
 * its own OkHttp client.
 */
package org.weldaza.marshalone.repository

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.weldaza.marshalone.App
import org.weldaza.marshalone.contracts.NetworkRepositoryContract
import org.weldaza.marshalone.objects.data_objects.LapData
import org.weldaza.marshalone.objects.data_objects.MarkData
import org.weldaza.marshalone.objects.data_objects.RegistrationListElement
import org.weldaza.marshalone.objects.enums.MiscObjectType
import org.weldaza.marshalone.objects.enums.RaceState
import org.weldaza.utils.Constants
import org.weldaza.utils.Hash
import org.weldaza.utils.ServerAddress
import org.weldaza.utils.Service
import org.weldaza.utils.file.FileUtils

/**
 * The Context is used only to resolve content URIs into file paths and to reach the download
 * manager service.
 */
class NetworkRepositoryImpl(private val context: Context) : NetworkRepositoryContract {
    override suspend fun uploadImageToServer(
        objectType: MiscObjectType,
        localFileContent: String,
        error: (String, String, Exception) -> Unit,
        success: (String) -> Unit
    ) {
        // The launched job is not awaited, so the suspend call returns before the upload starts
        // and both callbacks run later on an IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            // Both paths are declared outside the try so the error callback gets whatever was
            // reached before a failure; an empty string means that step never ran.
            var resultFilePath = ""
            var tempFile = ""
            try {
                // A ':' marks a content URI that has to be resolved to a file path
                resultFilePath = if (localFileContent.contains(":")) FileUtils.getPath(
                    context,
                    Uri.parse(localFileContent)
                ) else localFileContent
                // Resizing comes before hashing, so the checksum in the URL and the uploaded bytes
                // both belong to the resized file, not the original.
                tempFile = Service.resizeImage(resultFilePath, Constants.MAX_IMAGE_WIDTH, Constants.MAX_IMAGE_HEIGHT)
                // The object type is lowercased with Locale.ENGLISH so the path segment does not
                // depend on the device locale, for example a Turkish dotless i. The URL ends in
                // the SHA-1 checksum of the resized file.
                val url =
                    ServerAddress.url("http://timing-server.example:6571") + "/files/${objectType.name.lowercase(Locale.ENGLISH)}/hash/${Hash.SHA1.checksum(File(tempFile))}"
                // The single form part is named file, its filename is the URL-encoded local path,
                // and its content is sent as image/jpeg.
                val requestBody: RequestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "file", URLEncoder.encode(tempFile, "utf-8"),
                        RequestBody.create("image/jpeg".toMediaTypeOrNull(), File(tempFile))
                    )
                    .build()
                val httpRequest: Request = Request.Builder().url(url).post(requestBody).build()

                // The client allows 10 seconds to connect and 20 seconds for each write and read,
                // and it speaks only HTTP/1.1.
                val okClient = okhttp3.OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .protocols(listOf(okhttp3.Protocol.HTTP_1_1))
                    .build()
                // execute blocks this IO thread until the response headers arrive; a timeout or
                // connection failure throws into the catch below.
                val response = okClient.newCall(httpRequest).execute()
                if (!response.isSuccessful) {
                    response.close()
                    // A non-2xx reply closes the response and reports code and message, for
                    // example "413 Payload Too Large", along with both paths.
                    error(resultFilePath, tempFile, Exception("${response.code} ${response.message}"))
                } else {
                    // With no body, an empty JSON object is used. The getString call below then
                    // throws, and the failure is reported through the catch.
                    val responseJson = if (response.body != null)
                        org.json.JSONObject(response.body!!.string())
                    else org.json.JSONObject()
                    // Only a resized copy in the temp folder goes; a failed resize hands back the original.
                    if (tempFile.startsWith(App.DATA_FOLDER + "/tmp")) File(tempFile).delete()
                    // If uid is missing, getString throws after the temp copy is already deleted,
                    // so the error callback gets a tempFile path that no longer exists.
                    success(responseJson.getString("uid"))
                }
            } catch (e: Exception) {
                // Failures in URI resolution, resizing, hashing, the network call or JSON parsing
                // all land here, with the paths reached so far.
                error(resultFilePath, tempFile, e)
            }
        }
    }

    /**
     * Follows the same flow as the image upload but skips resizing: the file at the resolved path
     * is hashed and sent as is, and no file is deleted afterwards.
     */
    override suspend fun uploadFileToServer(
        objectType: MiscObjectType,
        localFileContent: String,
        error: (Exception) -> Unit,
        success: (String) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // A ':' marks a content URI that has to be resolved to a file path
                val filePath = if (localFileContent.contains(":")) FileUtils.getPath(
                    context,
                    Uri.parse(localFileContent)
                ) else localFileContent
                val url =
                    ServerAddress.url("http://timing-server.example:6571") + "/files/${objectType.name.lowercase(Locale.ENGLISH)}/hash/${Hash.SHA1.checksum(File(filePath))}"
                val requestBody: RequestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "file", URLEncoder.encode(filePath, "utf-8"),
                        RequestBody.create("image/jpeg".toMediaTypeOrNull(), File(filePath))
                    )
                    .build()
                val httpRequest: Request = Request.Builder().url(url).post(requestBody).build()

                val okClient = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .protocols(listOf(Protocol.HTTP_1_1))
                    .build()
                val response = okClient.newCall(httpRequest).execute()
                if (!response.isSuccessful) {
                    response.close()
                    error(Exception("${response.code} ${response.message}"))
                } else {
                    val responseJson = if (response.body != null)
                        org.json.JSONObject(response.body!!.string())
                    else org.json.JSONObject()
                    // The result joins the server uid, a dot and the local file's extension, for
                    // example uid abc and an extension of pdf give abc.pdf.
                    success(responseJson.getString("uid") + "." + Service.getFileExtension(filePath))
                }
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    override suspend fun downloadFileFromServer(
        serverFilePath: String,
        localFileName: String,
        error: (Exception) -> Unit,
        success: (File) -> Unit
    ) {
        // Unlike the uploads, this suspends the caller on the IO dispatcher until the download
        // finishes or fails, so the callbacks run before the call returns.
        withContext(Dispatchers.IO) {
            try {
                // Service.getFreeFileName is given a File in the exchange folder. Only the name
                // part of its result sets the destination under the public Downloads directory,
                // and that same File object is what success receives.
                val localFileResultName =
                    Service.getFreeFileName(File(Constants.EXCHANGE_FOLDER, localFileName))
                val downloadManager =
                    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                val request = DownloadManager.Request(Uri.parse(serverFilePath))
                // The system notification stays visible after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    localFileResultName.name
                )
                // The id returned by enqueue is the only link to this download, and the polling
                // loop below uses it in every query.
                val id = downloadManager.enqueue(request)
                // The download runs in the download manager: success comes only once it has the
                // file, and a failed or removed download is an error.
                var status = DownloadManager.STATUS_PENDING
                // Pending, running and paused states keep the loop waiting. There is no time
                // limit, so only a terminal status or cancellation of the caller, which the
                // cancellable delay honours, ends it.
                while (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    delay(TimeUnit.SECONDS.toMillis(1))
                    // use closes the cursor after each query. An empty cursor means the download
                    // was removed, and it is treated as failed.
                    status = downloadManager.query(DownloadManager.Query().setFilterById(id)).use {
                        if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        else DownloadManager.STATUS_FAILED
                    }
                }
                // A failure is reported with the server path as the exception message.
                if (status == DownloadManager.STATUS_SUCCESSFUL) success(localFileResultName)
                else error(Exception(serverFilePath))
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    /**
     * Fetches race progress for every class of rUid, since classUid is sent empty, and rebuilds
     * the registration list with results filled in. The caller's registrationList is changed in
     * place: matched entries are removed as they are copied.
     */
    override suspend fun loadFinalResultsFromServer(
        rUid: String,
        registrationList: ArrayList<RegistrationListElement>,
        error: (Exception) -> Unit,
        success: (ArrayList<RegistrationListElement>) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val requestUrl =
                    ServerAddress.url("https://timing-server.example") + "/reports/race_progress?raceUid=${rUid}&classUid="
                val request = Request.Builder().url(requestUrl).build()
                val response = client.newCall(request).execute()
                // Only status 200 is parsed; any other code closes the response and reports its
                // message.
                if (response.code == 200) {
                    // A null body makes the !! throw, and the catch reports it.
                    val resultJson = JSONObject(response.body!!.string())
                    // A present err key turns the whole reply into an error carrying that text.
                    if (resultJson.opt("err") != null)
                        error(Exception(resultJson.optString("err")))
                    else {
                        val resultList = ArrayList<RegistrationListElement>()
                        val classList = resultJson.getJSONArray("classes")
                        for (classIndex in 0 until classList.length()) {
                            val clUid = classList.getJSONObject(classIndex).getString("clUID")
                            val competitorList =
                                classList.getJSONObject(classIndex).getJSONArray("competitors")
                            // The first competitor in the list is the class leader
                            var leaderTime = 0L
                            // Server order sets the ranking: position is index plus one, and the
                            // gap is measured against the first competitor. For example, a leader
                            // at 3600000 and a second competitor at 3654000 give gaps of 0 and
                            // 54000.
                            for (competitorIndex in 0 until competitorList.length()) {
                                val competitor = competitorList.getJSONObject(competitorIndex)
                                val cUid = competitor.getString("cUID")
                                val competitorRaceTime = competitor.getLong("raceTime")
                                if (competitorIndex == 0) leaderTime = competitorRaceTime
                                val lapsDataJson = competitor.getJSONArray("laps")
                                val lapsData = ArrayList<LapData>()
                                // Laps are numbered from 1 by their place in the array, not by any
                                // field in the JSON.
                                for (lapIndex in 0 until lapsDataJson.length()) {
                                    val lapJson = lapsDataJson.getJSONObject(lapIndex)
                                    val marksJson = lapJson.getJSONArray("marks")
                                    val marksData = ArrayList<MarkData>()
                                    for (markIndex in 0 until marksJson.length()) {
                                        val markJson = marksJson.getJSONObject(markIndex)
                                        // The obligatory and joker flags are true only for the
                                        // value 1; any other number gives false.
                                        marksData.add(
                                            MarkData(
                                                rUid,
                                                clUid,
                                                cUid,
                                                markJson.getInt("marshal"),
                                                markJson.getLong("time"),
                                                markJson.getLong("delta"),
                                                markJson.getLong("deltaLap"),
                                                markJson.getLong("deltaStart"),
                                                markJson.getLong("deltaLeader"),
                                                obligatory = markJson.getInt("obligatory") == 1,
                                                joker = markJson.getInt("joker") == 1,
                                                manualEdit = markJson.getString("manualEdit")
                                            )
                                        )
                                    }
                                    // Each penalty reason becomes one line of its text, a space,
                                    // and its time when that time is above zero. For example,
                                    // {Missed gate, 30} and {Warning, 0} give "Missed gate
                                    // 30\nWarning \n", with a trailing space before the second
                                    // newline.
                                    var penaltyInfo = ""
                                    val penaltyReasonsJson = lapJson.getJSONArray("penalty")
                                    for (index in 0 until penaltyReasonsJson.length()) {
                                        penaltyInfo += "${penaltyReasonsJson.getJSONObject(index).getString(
                                            "text"
                                        )} ${if (penaltyReasonsJson.getJSONObject(index).getLong("time") > 0) penaltyReasonsJson.getJSONObject(
                                            index
                                        ).getLong("time") else ""}\n"
                                    }
                                    lapsData.add(
                                        LapData(
                                            rUid,
                                            clUid,
                                            cUid,
                                            lapIndex + 1,
                                            lapJson.getLong("time"),
                                            lapJson.getLong("timeFromStart"),
                                            lapJson.getLong("deltaLeader"),
                                            lapJson.getLong("penaltyTime"),
                                            penaltyInfo,
                                            lapJson.getInt("DSQ") == 1,
                                            marksData
                                        )
                                    )
                                }
                                // A match needs all three uids to be equal. Competitors in the
                                // reply with no registration entry are dropped from the result.
                                val competitorIndexFromSourceList = registrationList.find { element ->
                                    element.rUid == rUid &&
                                            element.clUid == clUid &&
                                            element.cUid == cUid
                                }
                                if (competitorIndexFromSourceList != null) {
                                    // copy keeps the registration's other fields and overrides
                                    // only the timing, penalty, DNF, position and lap data.
                                    resultList.add(
                                        competitorIndexFromSourceList.copy(
                                            startTime = competitor.getLong("startTime"),
                                            finishTime = competitor.getLong("finTime"),
                                            raceTime = competitorRaceTime,
                                            penalty = competitor.getInt("penalty"),
                                            laps = competitor.getInt("lapsRes"),
                                            dnf = competitor.getInt("DNF"),
                                            dnfComment = competitor.getString("DNFreason"),
                                            penaltyComment = competitor.getString("penaltyComment"),
                                            gapLeader = competitorRaceTime - leaderTime,
                                            position = competitorIndex + 1,
                                            lapsData = lapsData
                                        )
                                    )
                                    // Removing the matched entry keeps the class sweep and the
                                    // final sweep from adding it a second time.
                                    registrationList.remove(competitorIndexFromSourceList)
                                }
                            }
                            // Registrations of this class without results go after the ranked ones
                            registrationList.filter {
                                (it.rUid == rUid && it.clUid == clUid)
                            }.forEach {
                                // filter built a separate list, so removing from registrationList
                                // while iterating it is safe. These entries keep their original
                                // relative order.
                                resultList.add(it)
                                registrationList.remove(it)
                            }
                        }
                        // The registrations still left belong to other races or to classes missing
                        // from the reply. They are appended last, in their original order.
                        registrationList.forEach {
                            resultList.add(it)
                        }
                        success(resultList)
                    }
                } else {
                    response.close()
                    error(Exception(response.message))
                }
            } catch (e: Exception) {
                error(e)
            }
        }
    }

    /**
     * Posts a JSON body shaped as {"params":{"ruid":..., flag:"1"}}, for example
     * REGISTRATION_CLOSED gives {"params":{"ruid":"r1","close":"1"}}. Any other RaceState sends
     * only the ruid.
     */
    override suspend fun manageRaceState(
        rUid: String,
        action: RaceState,
        error: (Exception) -> Unit,
        success: () -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val client = OkHttpClient()
                val requestUrl = ServerAddress.url("https://timing-server.example") + "/events/registration"
                val paramsJson = JSONObject()
                val actionsParamsJson = JSONObject().apply {
                    put("ruid", rUid)
                }
                when (action) {
                    RaceState.REGISTRATION_OPENED -> actionsParamsJson.put("open", "1")
                    RaceState.REGISTRATION_CLOSED -> actionsParamsJson.put("close", "1")
                    RaceState.RACE_STARTED -> actionsParamsJson.put("started", "1")
                    RaceState.RACE_CLOSED -> actionsParamsJson.put("raceClosed", "1")
                    else -> {}
                }
                paramsJson.put("params", actionsParamsJson)
                val body: RequestBody = RequestBody.create(Constants.JSON, paramsJson.toString())
                val request = Request.Builder().url(requestUrl).post(body).build()

                val response = client.newCall(request).execute()
                // The body is closed before the status is read. Code and message come from the
                // response headers, so they stay readable afterwards, and only 200 counts as
                // success.
                response.close()
                if (response.code == 200) success()
                else error(Exception(response.message))
            } catch (e: Exception) {
                error(e)
            }
        }
    }
}
