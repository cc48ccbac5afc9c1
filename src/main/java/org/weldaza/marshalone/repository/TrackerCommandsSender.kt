package org.weldaza.marshalone.repository

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject
import org.weldaza.marshalone.fragments.RegistrationListFragment
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.utils.Constants
import org.weldaza.utils.ServerAddress

/**
 * Отправлеяет серверу комманду включения или отключения на заданный список трекеров.
 *
 * @property command Комманда, которую нужно отправить
 * @property maxHoursToApplyCommand Параметр сколько часов нужно ожидать, чтобы комманда применилась на трекере
 * @property trackers список трекеров для отправки команды
 * @property error В случае неудачной отправки комманды, позовёт метод ошибки
 * @property success В случае успешной отправки комманды, позовёт метод успешной отправки комманды
 */
class TrackerCommandsSender(private val command: RegistrationListFragment.TrackerCommands, private val maxHoursToApplyCommand: Int, private val trackers: ArrayList<Tracker>, val error: (Exception) -> Unit, val success: () -> Unit) : Runnable {
    override fun run() {
        try {
            val client = OkHttpClient()
            val obj = JSONObject()

            // Both timestamps are formatted in UTC, whatever the device time zone is.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val start = sdf.format(Date())
            val date = Date()
            val calendar = Calendar.getInstance()
            calendar.time = date
            // The window ends maxHoursToApplyCommand hours after now. For example, a start of
            // 10:00:00 with 3 hours gives 13:00:00.
            calendar.add(Calendar.HOUR, maxHoursToApplyCommand)
            val end = sdf.format(calendar.time)

            // Only SWITCH_OFF carries the time window. The on and reset commands send the uids
            // alone.
            val partUrl = when (command) {
                RegistrationListFragment.TrackerCommands.SWITCH_OFF -> {
                    obj.put("timestampStart", start)
                    obj.put("timestampEnd", end)
                    "off/"
                }
                RegistrationListFragment.TrackerCommands.SWITCH_ON -> "on/"
                RegistrationListFragment.TrackerCommands.RESET_TO_NOW -> "reset/"
            }

            val url = "/gps/$partUrl"

            val arr = JSONArray()
            // An empty tracker list still sends the request, with an empty uids array.
            for (t in trackers)
                arr.put(t.id)
            obj.put("uids", arr)

            val rb = RequestBody.create(Constants.JSON, obj.toString())
            val request = Request.Builder().url(ServerAddress.url("https://commands.example") + url).post(rb).build()
            // execute() blocks until the server answers, so run() must not be called on the main
            // thread.
            client.newCall(request).execute().use { response ->
                // Only exactly 200 counts as success. Any other code, even another 2xx, reports the
                // response message as an error.
                if (response.code == 200)
                    success()
                else
                    error(Exception(response.message))
            }
        } catch (e: Exception) {
            error(e)
        }
    }
}
