/*
 * Opens a socket.io connection to the tracker server and turns its events into TrackerResponse
 * items in one buffered channel. startSocket creates the socket, registers handlers and returns
 * the channel at once; the connect handler then subscribes the given tracker ids and later events
 * push tracker data. closeSocket disconnects and closes the channel, and the next startSocket
 * replaces a closed channel with a new one. Every send runs in a GlobalScope coroutine and is
 * skipped once the channel is closed for send.
 */
package org.weldaza.marshalone.repository

import io.socket.client.IO
import io.socket.client.Socket

import java.net.URISyntaxException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject
import org.weldaza.marshalone.objects.data_objects.Tracker
import org.weldaza.marshalone.objects.data_objects.TrackerResponse
import org.weldaza.marshalone.objects.enums.ConnectionStatus
import org.weldaza.utils.ServerAddress

/**
 * Провайдер сокета, для получение обновлений по трекерам.
 *
 * @property mSocket Сам сокет
 */
class TrackersSocketProvider {
    private var mSocket: Socket? = null

    /** Канал для передачи информации по трекерам */
    private var ioSocketEventChannel = Channel<TrackerResponse>(200)

    /**
     * Открывает сокет, подписывает его на обновления по трекерам по их id.
     *
     * @param trackers список отслеживаемых трекеров
     *
     * @return канал, с помощью которого можно получать информацию
     * по трекерам, и о состоянии подключения
     */
    @Synchronized
    fun startSocket(trackers: ArrayList<Tracker>): Channel<TrackerResponse>{
        // After closeSocket the old channel is closed, so a restart needs a fresh one; callers
        // must use the channel returned here, not one kept from an earlier call.
        if (ioSocketEventChannel.isClosedForSend)
            ioSocketEventChannel = Channel(200)

        val httpClientBuilder = OkHttpClient.Builder()
        val opts = IO.Options()
        // A zero value in OkHttp disables each timeout, so a long-lived connection is not dropped
        // for being idle.
        httpClientBuilder
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)

        opts.callFactory = httpClientBuilder.build()

        // The channel holds up to 200 items and send suspends when it is full, so sending in a
        // coroutine keeps the caller and socket threads from blocking.
        GlobalScope.launch {
            if (!ioSocketEventChannel.isClosedForSend) {
                ioSocketEventChannel.send(TrackerResponse(status = ConnectionStatus.CONNECTING))
            }
        }

        try {
            mSocket = IO.socket(ServerAddress.url("https://tracker.example"), opts)
        } catch (e: URISyntaxException) {
            throw RuntimeException(e)
        }

        // The subscription is emitted from the connect handler, so the tracker ids are sent only
        // once the connection is up.
        mSocket?.connect()?.on(Socket.EVENT_CONNECT) {
            val json = JSONArray()
            trackers.forEach { json.put(it.id) }
            mSocket?.emit("subscribe_for_trackers_info", json.toString())
            GlobalScope.launch {
                if (!ioSocketEventChannel.isClosedForSend) {
                    ioSocketEventChannel.send(TrackerResponse(status = ConnectionStatus.CONNECTED))
                }
            }
        }?.on(Socket.EVENT_CONNECT_ERROR) {
            GlobalScope.launch {
                if (!ioSocketEventChannel.isClosedForSend) {
                    ioSocketEventChannel.send(TrackerResponse(
                        status = ConnectionStatus.CONNECTION_ERROR,
                        error = it[0] as Exception
                    ))
                }
            }
        }?.on("tracker_info") {
            // All event arguments are joined with ", " and parsed as a single JSON object, which
            // works when the event carries one argument.
            val fullJson = JSONObject(it.joinToString())
            GlobalScope.launch {
                if (!ioSocketEventChannel.isClosedForSend)
                    ioSocketEventChannel.send(TrackerResponse(Tracker(fullJson.getString("uid")).apply {
                        // Missing numeric fields become -1, and a missing or empty version becomes
                        // "-".
                        lastDataAt = fullJson.optLong("time", -1)
                        battery = fullJson.optInt("bat", -1)
                        networkState = fullJson.optInt("link", -1)
                        version = if (fullJson.optString("version") != "") fullJson.optString("version") else "-"
                    }))
            }
        }

        return ioSocketEventChannel
    }

    /** Закрывает сокет. */
    @Synchronized
    fun closeSocket() {
        mSocket?.disconnect()
        ioSocketEventChannel.close()
    }
}
