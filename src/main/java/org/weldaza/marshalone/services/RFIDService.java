/*
 * A foreground service that keeps a TCP session open to the reader modem at SERVER_IP:SERVER_PORT
 * and turns its line-based replies into broadcasts and notification text. onCreate posts the
 * ongoing notification and schedules the session runnable every 5 seconds on one executor thread.
 * Each run connects, asks for status, and loops over replies until the peer closes or an error
 * occurs: STATUS|Connect sends the power setting and the start command, ERR| sends Connect, and
 * EPC| lines become ACTION_INTENT broadcasts. onStartCommand feeds TXpower and EPCwait from intent
 * extras. onDestroy stops the schedule and closes the socket, with isDestroy and mSocket guarded
 * by the service's own monitor.
 */
package org.weldaza.marshalone.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.R;
import org.weldaza.utils.ServerAddress;

public class RFIDService extends Service {

    public static final String TAG = "RFIDService";

    public static final String SERVER_IP = "192.168.4.1";
    public static final int SERVER_PORT = 23;
    /**
     * Used both as the connect timeout and as the read timeout, so 60 000 ms without any line from
     * the modem makes readLine throw and ends the session until the next scheduled run.
     */
    public static final int SERVER_TIMEOUT = 60 * 1000;

    /**
     * Receivers filter on this action and read the tag payload from the DATA_STRING_TAG extra.
     */
    public static final String ACTION_INTENT = "org.marshalone.rfid";
    public static final String DATA_STRING_TAG = "org.marshalone.data_string";

    /**
     * One id is shared by startForeground, notify and cancel, so every status update replaces the
     * single ongoing notification.
     */
    private static final int ID_NOTIFICATION = 901;

    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;

    private ScheduledExecutorService mService;
    private Socket mSocket;
    private PrintWriter mWriter;

    /**
     * Static values set to 30 in onCreate and overwritten by onStartCommand extras; TXpower is
     * sent in Set_TX each time the reader reports a connection.
     */
    private static int TXpower;
    private static int EPCwait;

    /**
     * Read and written under the service monitor by the runnable and onDestroy; notifyStatus
     * checks it so nothing is reposted after the notification is cancelled.
     */
    private boolean isDestroy = false;

    /**
     * Each run is one whole session; the single-thread executor never runs two sessions at once.
     */
    private final Runnable runnable = () -> {
        Log.d(TAG, "Start runnable");
        resetConnection(false);
        Log.d(TAG, "    Connecting to " + SERVER_IP + ":" + SERVER_PORT + " with timeout=" + SERVER_TIMEOUT + " ms");
        // Inside the lambda, this is the service, so this block shares the lock with onDestroy and
        // the synchronized methods; a run starting after destruction returns without opening a
        // socket.
        synchronized (this) {
            if (isDestroy) return;
            mSocket = new Socket();
        }
        mBuilder.setContentText(getString(R.string.rfid_connecting, SERVER_IP, SERVER_PORT));
        notifyStatus();
        try {
            mSocket.connect(new InetSocketAddress(ServerAddress.host(SERVER_IP), SERVER_PORT), SERVER_TIMEOUT);
            Log.d(TAG, "    Connected");
            mSocket.setSoTimeout(SERVER_TIMEOUT);
            mBuilder.setContentText(getString(R.string.rfid_connected));
            notifyStatus();
            // Autoflush is on, so each println reaches the modem immediately.
            mWriter = new PrintWriter(mSocket.getOutputStream(), true);
            BufferedReader mReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            String responseLine;
            // Opens the exchange with a status request; the loop below handles the replies.
            mWriter.println("Modem_CheckStat");
            Log.d(TAG, "Send: error command");
            // A null line means the modem closed the connection; the loop ends, finally drops the
            // socket, and the next scheduled run reconnects.
            while ((responseLine = mReader.readLine()) != null) {
                Log.d(TAG, "    responseLine: " + responseLine);
                //Если считана метка, отправляем данные в широковещательное сообщение
                if (responseLine.startsWith("EPC|")) {
                    Intent intent = new Intent(ACTION_INTENT);
                    // The payload is the second pipe-separated field plus the current time, e.g.
                    // "EPC|E2001|x" becomes "E2001|" followed by getNow(); a bare "EPC|" line has
                    // no second field, so indexing throws and the session ends in the catch block.
                    intent.putExtra(DATA_STRING_TAG, responseLine.split("\\|")[1].concat("|").concat(Long.toString(org.weldaza.utils.Service.getNow())));
                    sendBroadcast(intent);
                    Log.d(TAG, "    Send broadcast: " + responseLine.split("\\|")[1].concat("|").concat(Long.toString(org.weldaza.utils.Service.getNow())));
                }
                //Событие подключения модема к считывателю
                else if (responseLine.equals("STATUS|Connect")) {
                    mBuilder.setContentText(getString(R.string.rfid_reader_connected));
                    notifyStatus();
                    //Устанавливаем мощность сигнала
                    mWriter.println("Set_TX|" + TXpower);
                    Log.d(TAG, "    Send: Set_TX|" + TXpower);
                    //Запускаем считывание
                    mWriter.println("Ivent_Start");
                    Log.d(TAG, "    Send: Ivent_Start");
                }
                //Событие отключения модема от считывателя
                else if (responseLine.startsWith("ERR|")) {
                    mBuilder.setContentText(getString(R.string.rfid_reader_connecting));
                    notifyStatus();
                    //Открываем доступ к считывателю
                    mWriter.println("Connect");
                    Log.d(TAG, "    Send: Connect");
                }
            }
        } catch (Exception ex) {
            // onDestroy closes the socket to unblock readLine, so the resulting exception is
            // expected and must not overwrite the notification.
            if (isDestroy) return;
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(getString(R.string.exchange_error, ex.getLocalizedMessage())));
            mBuilder.setContentText(getString(R.string.exchange_error, ex.toString()));
            notifyStatus();
            ex.printStackTrace();
        } finally {
            // Runs on every exit path, closing the socket without sending Disconnect so the next
            // run starts from a fresh one.
            resetConnection(false);
        }
        Log.d(TAG, "End runnable");
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy service");
        // Set before the executor stops so any run in progress neither opens a new socket nor
        // reposts the notification.
        synchronized (this) {
            isDestroy = true;
        }
        if (mService != null) {
            // shutdownNow cancels future runs and interrupts the worker, but a blocking socket
            // read does not react to interrupts, so the socket is closed next to release it.
            mService.shutdownNow();
            resetConnection(true);
            mService = null;
        }
        mManager.cancel(ID_NOTIFICATION);
        Log.d(TAG, "Destroyed");
    }

    private synchronized void resetConnection(boolean needCloseConnection) {
        if (mSocket != null) {
            // The socket and writer are copied so the close task acts on this connection even
            // after mSocket is cleared.
            final Socket socket = mSocket;
            final PrintWriter writer = mWriter;
            Runnable close = () -> {
                if (needCloseConnection) {
                    try {
                        writer.println("Disconnect");
                        Log.d(TAG, "Send: Disconnect");
                    } catch (Exception ex) {
                    }
                }
                try {
                    socket.close();
                } catch (Exception ex) {
                }
            };
            // The "Disconnect" write needs the network, which the main thread may not use.
            if (needCloseConnection) new Thread(close).start(); else close.run();
            // Cleared at once, even while the background thread may still be closing the old
            // socket.
            mSocket = null;
        }
    }

    /**
     * Synchronized so the isDestroy check and the post cannot interleave with onDestroy setting
     * the flag, which would otherwise bring back a cancelled notification.
     */
    private synchronized void notifyStatus() {
        if (!isDestroy) mManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Create service");
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "M1_SERVICE";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Service", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.service_notofocation_channel_description));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel is registered only when absent, so later service creations reuse it.
            if (mManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                mManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        mBuilder.setContentTitle(getString(R.string.msg_rfid_listener_title))
                .setContentText(getString(R.string.msg_rfid_listener_description, SERVER_IP, SERVER_PORT))
                .setSmallIcon(R.drawable.rfid_inactive)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setOngoing(true);
        Notification notification = mBuilder.build();
        // Called in onCreate so the service runs in the foreground with its ongoing notification
        // from the start.
        startForeground(ID_NOTIFICATION, notification);
        mService = Executors.newSingleThreadScheduledExecutor();
        // First run starts immediately; a run lasting longer than 5 seconds delays the next one
        // rather than overlapping it.
        mService.scheduleAtFixedRate(runnable, 0, 5, TimeUnit.SECONDS);

        // Defaults apply until onStartCommand brings extras, including after a sticky restart with
        // a null intent.
        TXpower = 30;
        EPCwait = 30;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle arguments = null;
        // The intent is null when the system restarts the sticky service, and the current values
        // are then kept.
        if (intent != null) arguments = intent.getExtras();
        if (arguments != null) {
            // A missing key falls back to 30, the same as the onCreate default.
            TXpower = arguments.getInt("TXpower", 30);
            EPCwait = arguments.getInt("EPCwait", 30);
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }
}
