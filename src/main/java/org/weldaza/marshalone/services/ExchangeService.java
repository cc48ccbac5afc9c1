/*
 * Runs a repeating two-way data exchange as a foreground service. onStartCommand starts or stops a
 * single-thread scheduler, and each worker cycle connects, checks the app version, uploads the
 * queued rows of the local Exchange table, applies SQL statements sent back, then stores the time
 * shift and interval parsed from the reply. Other components queue outgoing work through the
 * static addExchange methods and learn about progress from broadcasts on ACTION_EXCHANGE. The
 * fields lastIndex, maxIndex and the three counters are written by the step methods and read later
 * in the same cycle for the status notification.
 */
package org.weldaza.marshalone.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.utils.Constants;
import org.weldaza.utils.ServerAddress;
import org.weldaza.utils.database.DBHelper;
import org.weldaza.utils.database.DataCursor;

import ru.zalrotix.logger.core.Logger;
import ru.zalrotix.mc.Functions;
import ru.zalrotix.mc.Mc;

public class ExchangeService extends Service {

    /**
     * Routine names passed to msm.run; ROUT_UPLOAD is the route given to rows queued through the
     * two-argument addExchange.
     */
    private final static String ROUT_DOWNLOAD = "newDownload^EXCHANGE",
            ROUT_UPLOAD = "newUpload^EXCHANGE",
            ROUT_CHECK_VERSION = "getMinVersion^EXCHANGE";
    /**
     * Intent extras read by onStartCommand: KEY_EXCHANGE set to true together with a
     * KEY_INTERVAL_RUN above zero starts the schedule, and any other intent stops the service.
     */
    public static final String KEY_INTERVAL_RUN = "KEY_INTERVAL_RUN",
            KEY_EXCHANGE = "KEY_EXCHANGE";
    /**
     * Sentinel returned by downloadFromServer on failure; the worker compares the returned string
     * against it with equals.
     */
    private static final String ERROR = "error";
    /**
     * Action of every broadcast this service sends; which of the extra keys below is present tells
     * receivers what happened.
     */
    public final static String ACTION_EXCHANGE = "org.weldaza.marshalone.exchange";
    public final static String ACTION_OLD_VERSION = "org.weldaza.marshalone.exchange.old_version";
    public final static String ACTION_DATE_CHANGED = "org.weldaza.marshalone.exchange.data_changed";
    public final static String EXCHANGE_RUID = "org.marshalone.exchange.RUID";
    public final static String ACTION_FIRST_LOAD = "org.weldaza.marshalone.exchange.first_load";
    public static final String MAX_INDEX = "org.marshalone.exchange.MAX_EXCHANGE_INDEX";
    public static final String CURRENT_INDEX = "org.marshalone.exchange.CURRENT_EXCHANGE_INDEX";
    public static final String BIG_LOAD = "org.marshalone.exchange.BIG_LOAD";

    private final static String TAG_LOG = "ExchangeService";
    private static final int ID_NOTIFICATION = 801;
    private final static int DEBUG = 1;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;
    private PowerManager.WakeLock wakeLock = null;
    private Boolean isServiceStarted = false;
    /**
     * Delay in seconds between cycles, static and so shared by every instance. Only the start
     * intent sets it; the interval the server sends is written to preferences instead.
     */
    private static int INTERVAL_RUN = 0;

    private ScheduledExecutorService mService;

    /**
     * Server index of the last applied download, kept as a decimal string because it travels in
     * requests and preferences; it is seeded from the start intent and reloaded from preferences
     * at the start of each download.
     */
    String lastIndex;
    /**
     * Filled during a cycle only for the status notification; uploadTaskListSize counts route
     * groups, while GPSpoints counts rows.
     */
    long uploadTaskListSize, downloadTaskListSize, GPSpoints;

    /**
     * Stays -1 until the first version check parses the server's maximum.
     */
    int maxIndex = -1;

    /**
     * Each step returns early after posting an error notification, which skips the rest of that
     * cycle; the scheduler still starts the next cycle after the delay.
     */
    private final Runnable worker = () -> {

        if (DEBUG == 1)
            Log.d(TAG_LOG, "Start exchange");

        notifyStatus(getString(R.string.exchange_data));

        Mc msm = new Mc(getApplicationContext());

        try {
            // A failed connect ends the cycle before anything is uploaded, so queued rows stay in
            // the Exchange table for the next cycle.
            msm.connect(ServerAddress.host("marshal.example"), "6570", "10", "RACE", "RACE");
        } catch (IOException ex) {
            notifyError(ex);
            return;
        }

        if (!checkVersion(msm)) {
            return;
        }

        if (!uploadToServer(msm, collectDataToUpload())) {
            return;
        }

        // Reached only when every upload group succeeded, so downloads never run ahead of a failed
        // upload.
        String ret = downloadFromServer(msm);
        if (ret.equals(ERROR)) {
            return;
        }

        // устанавливаем таймшифт
        setTimeshift(ret);
        try {
            // устанавливаем интервал обмена
            setExchangeInterval(ret);
            // получаем максимальный индекс на сервере
            maxIndex = Integer.parseInt(Functions.piece(msm.outRet, "\\|", 6));
        } catch (NumberFormatException ex) {
            notifyError(ex);
            return;
        }

        String exchDate = org.weldaza.utils.Service.formatDate(org.weldaza.utils.Service.getNow());
        String exchTime = org.weldaza.utils.Service.formatTime(org.weldaza.utils.Service.getNow());
        // Shows the static interval actually scheduled, not the server value that
        // setExchangeInterval stored.
        String exchInterval = Integer.toString(INTERVAL_RUN);
        String uploadTasks = "" + uploadTaskListSize;
        String uploadGPS = "" + GPSpoints;
        String downloadTasks = "" + downloadTaskListSize;
        String shortText = getString(R.string.exchange_short_text, exchTime, exchInterval, uploadTasks, uploadGPS, lastIndex);
        String longText = getString(R.string.exchange_long_text, exchDate + " " + exchTime, exchInterval, uploadTasks, uploadGPS, downloadTasks, lastIndex);
        notifyStatus(shortText, longText);

        // While the firstTimeProgramLaunch flag is true (its default when absent, or set by
        // checkVersion on a large gap), every cycle repeats the progress broadcast with the server
        // maximum and the local index.
        if (PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("firstTimeProgramLaunch", true)) {

            sendBroadcast(new Intent(ACTION_EXCHANGE).putExtra(ACTION_FIRST_LOAD, "")
                    .putExtra(MAX_INDEX, maxIndex).putExtra(CURRENT_INDEX, Integer.parseInt(lastIndex)));
        }

        if (DEBUG == 1)
            Log.d(TAG_LOG, "End exchange");
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG_LOG, "Start command");

        // A null intent, as delivered when the system restarts a sticky service, leaves the
        // scheduler and state untouched.
        if (intent != null) {
            boolean action = intent.getBooleanExtra(KEY_EXCHANGE, false);
            if (action)
                INTERVAL_RUN = intent.getIntExtra(KEY_INTERVAL_RUN, Constants.DEFAULT_EXCHANGE_INTERVAL);
            // This seed is used only by the version check of the first cycle, because
            // downloadFromServer reloads the index from preferences.
            lastIndex = intent.getStringExtra("keyLastIndex");
            if (lastIndex == null || lastIndex.isEmpty()) { // без индекса начинаем с нуля
                lastIndex = "0";
            }
            if (DEBUG == 1)
                Log.d(TAG_LOG, "" + "Start command: " + INTERVAL_RUN + " action: " + action);

            // Any intent that does not request an exchange, or carries an interval of zero or
            // less, stops the service.
            if (action && INTERVAL_RUN > 0) startService();

            else stopService();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        Log.d(TAG_LOG, "Create exchange service");

        super.onCreate();
        mManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));

        // The channel id is shared with GPSService, so it is created only when neither service has
        // created it yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("M1_SERVICE",
                    "Service", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(getString(R.string.service_notofocation_channel_description));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mManager.getNotificationChannel("M1_SERVICE") == null) {
                mManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "M1_SERVICE");
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        mBuilder.setContentTitle(getString(R.string.exchange))
                .setContentText(getString(R.string.exchange_start))
                .setSmallIcon(R.drawable.ic_exchange)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.exchange_start)))
                .setOngoing(true);

        Notification notification = mBuilder.build();
        // Going foreground in onCreate means even a stop intent first shows this notification
        // before stopService removes it.
        startForeground(ID_NOTIFICATION, notification);
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running cycle instead of waiting; the wake lock is released
        // here as well in case stopService never ran.
        if (mService != null) mService.shutdownNow();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        super.onDestroy();
    }

    private void startService() {
        if (DEBUG == 1)
            Log.d(TAG_LOG, "Start exchange service isServiceStarted: " + isServiceStarted + " INTERVAL_RUN: " + INTERVAL_RUN);
        // Repeated start intents while running are ignored, so a new interval takes effect only
        // after a stop followed by a start.
        if (isServiceStarted) return;

        if (INTERVAL_RUN == 0) {
            return;
        }

        isServiceStarted = true;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ExchangeState", true).apply();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExchangeService::lock");
        // Acquired without a timeout, so it stays held until stopService or onDestroy releases it.
        wakeLock.acquire();

        try {
            if (mService != null) {
                mService.shutdownNow();
                mService.awaitTermination(20, TimeUnit.SECONDS);
                mService = null;
            }

            // Fixed delay counts from the end of one cycle: with an interval of 60 and a cycle
            // lasting 15 seconds, cycles start at 0, 75 and 150 seconds. By the executor's
            // contract, an unchecked exception escaping the worker cancels all later runs.
            mService = Executors.newSingleThreadScheduledExecutor();
            // A stop no longer waits for a running cycle, so cycles share one lock: a cycle still
            // running from before a stop ends before the next one starts.
            mService.scheduleWithFixedDelay(() -> { synchronized (ExchangeService.class) { worker.run(); } }, 0, INTERVAL_RUN, TimeUnit.SECONDS);
            if (DEBUG == 1)
                Log.d(TAG_LOG, "Start exchange service: worker scheduleWithFixedDelay started");
        } catch (Exception ex) {
            Logger.log(this, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Runs for every stop intent, started or not; the finally block always drops foreground state
     * and stops the service, even if releasing the lock or cancelling the notification throws.
     */
    private void stopService() {
        if (DEBUG == 1)
            Log.d(TAG_LOG, "Stop exchange service");
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            isServiceStarted = false;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ExchangeState", false).apply();
            if (mService != null) {
                if (DEBUG == 1)
                    Log.d(TAG_LOG, "Stop exchange service: shutdownNow");
                // The executor is detached before shutdown so a later startService builds a fresh
                // one, and the 20-second wait runs on its own thread only to log the outcome,
                // without blocking the caller.
                final ScheduledExecutorService service = mService;
                mService = null;
                service.shutdownNow();
                new Thread(() -> {
                    try {
                        service.awaitTermination(20, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }

                    if (DEBUG == 1)
                        Log.d(TAG_LOG, "Stop exchange service: awaitTermination finished, isTerminated=" + service.isTerminated() + ", isShutdown=" + service.isShutdown());
                }).start();
            }
            mManager.cancel(ID_NOTIFICATION);
        } catch (Exception ex) {
            Logger.log(this, ex.toString());
            ex.printStackTrace();
        } finally {
            stopForeground(true);
            stopSelf();
            if (DEBUG == 1)
                Log.d(TAG_LOG, "Stop exchange service: stopSelf finished");
        }
    }

    /**
     * A non-empty piece 3 in the reply means the server rejects this version; otherwise piece 2 is
     * the server's maximum index. Example: maximum 25000 and lastIndex "12000" give a gap of
     * 13000, which is over 10000, so the flag is set and a big-load broadcast goes out. Any
     * exception, including a non-numeric lastIndex, posts an error and returns false.
     */
    private boolean checkVersion(Mc msm) {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            final String currentVer = pInfo.versionName;
            if (DEBUG == 1)
                Log.d(TAG_LOG, "Check version. Current: " + currentVer);
            msm.run(ROUT_CHECK_VERSION, null, null, currentVer, null);
            if (!Functions.piece(msm.outRet, "\\|", 3).equals("")) {
                String msg = getString(R.string.msg_old_version);
                notifyError(new Exception(msg));
                sendBroadcast(new Intent(ACTION_EXCHANGE).putExtra(ACTION_OLD_VERSION, msg));
                return false;
            } else {
                maxIndex = Integer.parseInt(Functions.piece(msm.outRet, "\\|", 2));
                // The flag check keeps the big-load broadcast to one per episode: once set, later
                // cycles skip this branch and the worker's progress broadcast takes over.
                if ((maxIndex - Integer.parseInt(lastIndex) > 10000) &&
                        !PreferenceManager.getDefaultSharedPreferences(this).
                                getBoolean("firstTimeProgramLaunch", true)) {
                    // отставание больше 10000 записей: сообщаем о большой загрузке данных
                    PreferenceManager.getDefaultSharedPreferences(this).
                            edit().
                            putBoolean("firstTimeProgramLaunch", true)
                            .apply();
                    sendBroadcast(new Intent(ACTION_EXCHANGE)
                            .putExtra(ACTION_FIRST_LOAD, "")
                            .putExtra(MAX_INDEX, maxIndex)
                            .putExtra(CURRENT_INDEX, Integer.parseInt(lastIndex))
                            .putExtra(BIG_LOAD, true));
                }
            }
        } catch (Exception ex) {
            notifyError(ex);
            return false;
        }
        return true;
    }

    /**
     * One upload call: a route plus its entries, each formatted as eUID|query.
     */
    private class ExchangeTask {
        public String rout;
        public ArrayList<String> inArray = new ArrayList<>();

        public ExchangeTask(String rout) {
            this.rout = rout;
        }
    }

    /**
     * Consecutive rows with the same route share one task, so routes A, A, B, A become three tasks
     * holding 2, 1 and 1 entries.
     */
    private ArrayList<ExchangeTask> collectDataToUpload() {
        GPSpoints = 0;
        uploadTaskListSize = 0;
        ArrayList<ExchangeTask> taskList = new ArrayList<>();
        try {
            DataCursor cursor = org.weldaza.utils.Service.querySQL(getApplicationContext(),
                    "SELECT * FROM Exchange");
            if (cursor.moveToFirst()) {
                do {
                    String eUID = cursor.getString("eUID"),
                            query = cursor.getString("ExchangeQuery"),
                            rout = cursor.getString("rout");

                    if (rout.equals("putGPS^MARSHONE")) GPSpoints++;

                    ExchangeTask exchangeTask;
                    if (taskList.size() == 0) {
                        exchangeTask = new ExchangeTask(rout);
                        taskList.add(exchangeTask);
                    } else {
                        exchangeTask = taskList.get(taskList.size() - 1);
                        if (!exchangeTask.rout.equals(rout)) {
                            exchangeTask = new ExchangeTask(rout);
                            taskList.add(exchangeTask);
                        }
                    }

                    exchangeTask.inArray.add(eUID + '|' + query);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // On failure the tasks gathered so far are still returned and uploaded; the rest stay
            // queued.
            notifyError(ex);
        }
        uploadTaskListSize = taskList.size();
        return taskList;
    }

    /**
     * The returned outArray is taken as the eUIDs the server accepted, and only those rows are
     * deleted; unlisted rows are sent again next cycle. An IOException stops at that task, and
     * rows of earlier tasks are already gone.
     */
    private boolean uploadToServer(Mc msm, ArrayList<ExchangeTask> taskList) {
        for (ExchangeTask exchangeTask : taskList) {
            try {
                msm.run(exchangeTask.rout, exchangeTask.inArray, null, org.weldaza.utils.Service.getNow(), App.Companion.getIMEI());
            } catch (IOException ex) {
                notifyError(ex);
                return false;
            }

            if (msm.outArray.size() > 0) {
                DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
                SQLiteDatabase sql = dbHelper.getWritableDatabase();
                try {
                    sql.beginTransaction();

                    for (String eUID : msm.outArray) {
                        sql.delete("Exchange", "eUID = ?", new String[]{eUID});
                    }

                    sql.setTransactionSuccessful();
                } catch (Exception ex) {
                    notifyError(ex);
                    return false;
                } finally {
                    // Ending without the success mark rolls back every delete of this task, so a
                    // partial failure deletes nothing for it.
                    if (sql.inTransaction()) sql.endTransaction();
                    dbHelper.close();
                }

            }
        }

        return true;
    }

    /**
     * Requests statements after the stored index, sending the IMEI and the index as one
     * pipe-joined argument. It returns the raw reply for the caller to parse, or ERROR on failure.
     */
    private String downloadFromServer(Mc msm) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        lastIndex = sp.getString("keyLastIndex", "0");
        String prevLastIndex = lastIndex;

        Intent broadcastDataChangedIntent = new Intent(ACTION_EXCHANGE).putExtra(ACTION_DATE_CHANGED, "");

        try {
            msm.run(ROUT_DOWNLOAD, null, null, org.weldaza.utils.Service.getNow(), App.Companion.getIMEI() + "|" + lastIndex);
        } catch (IOException ex) {
            notifyError(ex);
            return ERROR;
        }

        if (msm.outArray.size() > 0) {

            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());
            SQLiteDatabase sql = dbHelper.getWritableDatabase();

            ArrayList<String> changedRaces = new ArrayList<>();
            try {
                sql.beginTransaction();
                for (String query : msm.outArray) {
                    try {
                        // A failing statement is logged and skipped, while the others still commit
                        // with the transaction.
                        sql.execSQL(query);
                        if (query.contains("INTO Registration") || query.startsWith("DELETE FROM Registration")
                                || query.contains("INTO Classes") || query.startsWith("DELETE FROM Classes")
                                || query.startsWith("UPDATE Registration") || query.startsWith("UPDATE Race")) {
                            // The race UID is the text between the first two apostrophes: UPDATE
                            // Race SET x=1 WHERE rUID='R1' gives R1, and duplicates are reported
                            // once.
                            String rUID = query.split("'")[1];
                            if (!changedRaces.contains(rUID)) changedRaces.add(rUID);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG_LOG, ex.toString());
                        ex.printStackTrace();
                    }
                }
                sql.setTransactionSuccessful();
            } catch (Exception ex) {
                notifyError(ex);
                return ERROR;
            } finally {
                if (sql.inTransaction()) sql.endTransaction();
                dbHelper.close();
            }

            // The index advances and is saved only when statements were returned; an empty reply
            // leaves it unchanged.
            lastIndex = Functions.piece(msm.outRet, "\\|", 2);
            sp.edit().putString("keyLastIndex", lastIndex).apply();

            if (changedRaces.size() > 0) {
                broadcastDataChangedIntent.putStringArrayListExtra(EXCHANGE_RUID, changedRaces);
                sendBroadcast(broadcastDataChangedIntent);
            }
        }
        // Counts index steps, not statements: going from "100" to "140" gives 40, and with no
        // statements it is 0.
        downloadTaskListSize = Integer.parseInt(lastIndex) - Integer.parseInt(prevLastIndex);
        return msm.outRet;
    }

    /**
     * Piece 5 of the reply is server time; if it does not parse as a long, local now is used
     * instead and the shift comes out near zero. Example: server 1000500 against local 1000000
     * stores 500.
     */
    private void setTimeshift(String ret) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String dttm = Functions.piece(ret, "\\|", 5);
        long dttmServer = org.weldaza.utils.Service.getNow();
        try {
            dttmServer = Long.parseLong(dttm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.Companion.setTimeShift(dttmServer - org.weldaza.utils.Service.getNow());

        sp.edit().putLong("TIMESHIFT", App.Companion.getTimeShift()).apply();
    }

    /**
     * A zero from the server becomes 5. The value is only saved to preferences and does not
     * reschedule the running executor.
     */
    private void setExchangeInterval(String ret) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int interval = Integer.parseInt(Functions.piece(ret, "\\|", 4));
        if (interval == 0) interval = 5;
        sp.edit().putInt("INTERVAL_RUN", interval).apply();
    }

    /**
     * Replaces the status text with the error message on the same ongoing notification, so the
     * latest error stays visible until the next status update.
     */
    private void notifyError(Exception ex) {
        Log.e(TAG_LOG, ex.toString());
        ex.printStackTrace();

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.exchange_error, ex.getMessage())));
        mBuilder.setContentText(getString(R.string.exchange_error, ex.getMessage()));
        mManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    private void notifyStatus(String shortText, String longText) {
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(longText));
        mBuilder.setContentText(shortText);
        mManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    /**
     * Used where the collapsed and expanded texts are the same.
     */
    private void notifyStatus(String longText) {
        notifyStatus(longText, longText);
    }

    public static void addExchange(Context context, String query) throws SQLException {
        addExchange(context, query, ROUT_UPLOAD);
    }

    /**
     * Each call inserts one row with a random UUID as eUID in its own transaction; insertOrThrow
     * errors reach the caller after the transaction is ended and the helper closed.
     */
    public static void addExchange(Context context, String query, String rout) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put("ExchangeQuery", query);
        cv.put("rout", rout);
        cv.put("eUID", UUID.randomUUID().toString());

        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase sql = dbHelper.getWritableDatabase();
        if (DEBUG == 1) Log.d("DBHelper", "Open sql for add exchange");
        try {
            sql.beginTransaction();
            sql.insertOrThrow("Exchange", null, cv);
            sql.setTransactionSuccessful();
        } finally {
            if (sql.inTransaction()) sql.endTransaction();
            if (DEBUG == 1) Log.d("DBHelper", "Close sql for add exchange");
            dbHelper.close();
        }
    }
}
