/*
 * Runs a foreground Android service that drives a KartChronoManager on IO coroutines and
 * republishes the transponder readings it produces. The manager and the service share the
 * companion's telemetryFlow: the manager receives the flow, and onCreate collects it, turning each
 * TransponderInfo into a notification update and a broadcast. onCreate must run first because it
 * initializes notificationBuilder. onStartCommand then launches the sync, receive and set-time
 * jobs.
 */
package org.weldaza.marshalone.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import android.util.Log

import androidx.core.app.NotificationCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.weldaza.marshalone.App
import org.weldaza.marshalone.R
import org.weldaza.marshalone.objects.data_objects.TransponderInfo

class KartChronoService : Service() {
    /**
     * SupervisorJob keeps one failing job, such as the receive loop, from cancelling its siblings
     * in this scope.
     */
    private val kartChronoScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * This can read telemetryFlow during construction because the companion exists before any
     * instance.
     */
    private val kartChrono = KartChronoManager(telemetryFlow)
    companion object {
        const val KART_NOTIFICATION_ID = 1234
        const val KART_NOTIFICATION_CHANNEL_ID = "KartChrono"
        const val KART_ACTION_INTENT = "org.marshalone.kart_chrono"
        const val KART_DATA_INTENT = "org.marshalone.kart_chrono_data"
        // With no replay, readings emitted before the collector in onCreate subscribes are not
        // delivered to it.
        val telemetryFlow = MutableSharedFlow<TransponderInfo>()
    }
    
    override fun onCreate() {
        super.onCreate()
        Log.d("LOG_TAG", "onCreate: KartChronoService ")
        setNotification()
        kartChronoScope.launch {
            Log.d("LOG_TAG", "onCreate: kartChronoScope launch")
            telemetryFlow.onEach {
                // For number 7 and timestamp T, the text becomes "7 T".
                notificationBuilder.setContentText("${it.number.toInt()} ${it.timestamp}")
                // Receivers filter on KART_ACTION_INTENT and read the KART_DATA_INTENT extra; the
                // cast throws at runtime unless TransponderInfo is Parcelable.
                sendBroadcast(
                    Intent(KART_ACTION_INTENT)
                        .putExtra(KART_DATA_INTENT, it as Parcelable )
                )
                // Calling it again with the same id replaces the shown notification with the new
                // text.
                startForeground(
                    KART_NOTIFICATION_ID,
                    notificationBuilder.build()
                )
            }.collect()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("LOG_TAG", "onStartCommand: ")
        startForeground(KART_NOTIFICATION_ID,
            notificationBuilder.setContentText(getString(R.string.current_loop_servise_starting)).build())

        // These three jobs run concurrently, so their launch order does not fix the order of the
        // manager's calls; each onStartCommand call launches another set.
        kartChronoScope.launch {  kartChrono.sendSyncDatagram() }
        kartChronoScope.launch { kartChrono.receiveDatagram() }

        kartChronoScope.launch {
            // The time sent is the utility's current time plus the app-wide offset App.timeShift.
            val injectedTime = org.weldaza.utils.Service.getNow() + App.timeShift
            kartChrono.sendSetTimeCommand(injectedTime)
        }

        // After killing the service, the system recreates it and may pass a null intent, which
        // this method ignores.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Stopping runs on the scope, and onDestroy returns without waiting for it; cancelling the
        // scope then ends the collector and the sync loop.
        kartChronoScope.launch {
            kartChrono.stopKartChronoManager()
            kartChronoScope.cancel()
        }
        super.onDestroy()
    }

    /**
     * Assigned in setNotification before anything reads it. Later updates reuse it, so the title,
     * icon and style are set only once.
     */
    lateinit var notificationBuilder: NotificationCompat.Builder

    private fun setNotification() {
        // For API 26 and above, create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                KART_NOTIFICATION_CHANNEL_ID,
                getString(R.string.current_loop),
                NotificationManager.IMPORTANCE_NONE
            )
            notificationChannel.description = getString(R.string.current_loop_description)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
            notificationBuilder = NotificationCompat.Builder(
                applicationContext,
                KART_NOTIFICATION_CHANNEL_ID
            )
        } else {
            notificationBuilder = NotificationCompat.Builder(applicationContext)
        }

            notificationBuilder.setContentTitle(getString(R.string.current_loop_servise_running))
            .setSmallIcon(R.drawable.ic_current_loop)
            .setStyle(NotificationCompat.BigTextStyle())
            .setOngoing(true)
        val notification = notificationBuilder.build()

        // Start the service in the foreground with the notification
        startForeground(KART_NOTIFICATION_ID, notification)
    }
}
