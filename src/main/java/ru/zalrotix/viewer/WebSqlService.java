/*
 * Runs HttpServer on a fixed port as a started service and shows an ongoing notification with the
 * device IP and that port. onCreate hands the server to a single-thread scheduler with a
 * five-second period, so the scheduler calls run again after each return, never overlapping runs.
 * onDestroy stops the server, shuts the scheduler down and removes the notification.
 */
package ru.zalrotix.viewer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.zalrotix.mc.Common;
import ru.zalrotix.mc.R;

/**
 * Класс реализует сервис и запускает WebServisa на локальном устройстве
 */

public class WebSqlService extends Service {
    private static final String TAG = "WebSqlService";
    private final static int SERVER_PORT    = 1122;
    private final static int  ID_NOTIFY     = 2;
    private final static String CHANNEL     = "WEB_SQL";
    private NotificationManager mManager;
    private HttpServer mHttpServer;
    private ScheduledExecutorService mScheduler;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onCreate() {
        Log.i(TAG, "Service: onCreate");
        mManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
        mHttpServer = new HttpServer(getApplicationContext(), SERVER_PORT);
        mScheduler = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 starts the server at once. The next run waits until the blocking
        // run returns.
        mScheduler.scheduleAtFixedRate(mHttpServer, 0, 5, TimeUnit.SECONDS);
        String ip = Common.getIp(getApplicationContext());
        // Notification channels exist from API 26 on; the channel is created only when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager.getNotificationChannel(CHANNEL) == null) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL, "WebSQL", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder (getApplicationContext(), CHANNEL)
                .setContentTitle("WebSQL")
                .setContentText("IP: " + ip + ":" + SERVER_PORT)
                .setSmallIcon (R.mipmap.global)
                .setOngoing(true);
        mManager.notify( ID_NOTIFY, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service: onStartCommand");
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service: onDestroy");
        super.onDestroy();
        if (mHttpServer != null) {
            // Stopping first closes the listening socket, which unblocks accept. shutdown then
            // prevents further scheduled runs but does not interrupt one already in progress.
            mHttpServer.stop();
            mHttpServer = null;
        }
        if (mScheduler != null) {
            mScheduler.shutdown();
            mScheduler = null;
        }
        if (mManager != null) {mManager.cancel(ID_NOTIFY);}
    }
}
