/*
 * Records GPS fixes while a foreground service is on. A start intent acquires a wake lock and
 * requests updates from the GPS provider; each fix is turned into one pipe-separated row queued
 * through ExchangeService.addExchange under the putGPS^MARSHONE route, which the exchange worker
 * later uploads and counts. A stop intent releases the lock and the updates and leaves a final
 * notification showing that tracking is off.
 */
package org.weldaza.marshalone.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;

import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;

import ru.zalrotix.logger.core.Logger;

public class GPSService extends Service implements LocationListener {

    private static final int ID_NOTIFICATION = 701;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mManager;
    private PowerManager.WakeLock wakeLock = null;
    private Boolean isServiceStarted = false;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without the GPS extra, or with it false, stops tracking; a null intent
            // after a sticky restart changes nothing.
            boolean action = intent.getBooleanExtra("GPS", false);
            if(action) startService();
            else stopService();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = (NotificationManager) (getSystemService(Context.NOTIFICATION_SERVICE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("M1_SERVICE",
                    "Service", NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(getString(R.string.service_notofocation_channel_description));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel id is shared with ExchangeService and created only when absent.
            if (mManager.getNotificationChannel("M1_SERVICE") == null) {
                mManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "M1_SERVICE");
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        mBuilder.setContentTitle(getString(R.string.msg_GPS_tracking))
                    .setContentText(getString(R.string.msg_GPS_tracking_on))
                    .setSmallIcon(R.drawable.ic_stat_location_on)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setOngoing(true);

        Notification notification = mBuilder.build();
        startForeground(ID_NOTIFICATION, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The broadcast is limited to this app's package, so only its own receivers get it.
        sendBroadcast(new Intent("org.weldaza.marshalone.gps.start").setPackage(getPackageName()));
    }

    private void startService() {
        // Repeated start intents are ignored while tracking, so updates are never registered
        // twice.
        if (isServiceStarted) return;
        isServiceStarted = true;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("GPSState", true).apply();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSService::lock");
        // No timeout, so the lock stays held until stopService releases it.
        wakeLock.acquire();

        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Updates are requested when at least one of the two location permissions is granted;
            // otherwise the method returns with the lock held and the started flag set.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Asks for a fix at most every 5000 ms and only after a move of at least 5 metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
        }
    }

    private void stopService()
    {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // Removing the foreground notification first lets the notify call below post a fresh
            // one that outlives the service.
            stopForeground(true);
            stopSelf();
        } catch(Exception e) {
            Logger.log(this, e.toString());
            e.printStackTrace();
        }
        isServiceStarted = false;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                edit().putBoolean("GPSState", false).apply();
        if(locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
        // The final notification is not ongoing, so the user can dismiss it.
        mBuilder.setContentText(getString(R.string.msg_GPS_tracking_off));
        mBuilder.setSmallIcon(R.drawable.ic_stat_location_off);
        mBuilder.setOngoing(false);
        mManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    @Override
    public void onLocationChanged(Location location) {
        String userUID;
        // Falls back to the stored userUID when the app has none in memory; with neither, the fix
        // is dropped.
        if(App.Companion.getUser().isEmpty()) {
            userUID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("userUID", "");
        } else {
            userUID = App.Companion.getUser();
        }
        if(userUID.isEmpty()) return;

        long fixTimestamp = location.getTime();
        // A fix whose date differs from today's, as formatted by formatDate, is stamped with now
        // instead, so a fix dated yesterday is stored with the current time.
        if (!org.weldaza.utils.Service.formatDate(org.weldaza.utils.Service.getNow())
                .equals(org.weldaza.utils.Service.formatDate(fixTimestamp))) {
            fixTimestamp = org.weldaza.utils.Service.getNow();
        }

        // Fields are user, time, latitude, longitude, then altitude, speed and accuracy rounded to
        // whole numbers.
        String MQuery = userUID + '|' +
                fixTimestamp + '|' +
                location.getLatitude() + '|' +
                location.getLongitude() + '|' +
                Math.round(location.getAltitude()) + '|' +
                Math.round(location.getSpeed()) + '|' +
                Math.round(location.getAccuracy());
        ExchangeService.addExchange(this, MQuery, "putGPS^MARSHONE");

        // The notification shows the fix's own time, even when the stored row was restamped above.
        String time = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(location.getTime());
        mBuilder.setContentText(getString(R.string.msg_GPS_tracking_on_accuracy,
                Math.round(location.getAccuracy()) + "", time));
        mManager.notify(ID_NOTIFICATION, mBuilder.build());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
