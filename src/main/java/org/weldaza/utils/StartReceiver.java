/*
 * On boot completion or the custom GPS start action, restarts the GPS and exchange services
 * through Service's helpers. The restart happens only when the saved GPS_STATE preference is true.
 */
package org.weldaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean GPSState = preferences.getBoolean(Constants.GPS_STATE, false);

        // Both actions lead to the same path; any other action is ignored even when GPS_STATE is
        // true.
        if ((intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals("org.weldaza.marshalone.gps.start"))) {
            if (GPSState) {
                Service.actionOnGPSService(context, true);
                // The exchange service is started with an interval argument of 30 on this path.
                Service.actionOnExchangeService(context, true, 30);
            }
        }
    }
}
