/*
 * Reads device and Wi-Fi details through Android system services and writes a one-line diagnostic
 * record to Logger. Each getter returns an empty string instead of throwing when a service, its
 * connection info or the interface is unavailable. logState combines the Wi-Fi and connectivity
 * state with the outcome and duration of a routine call.
 */
package ru.zalrotix.mc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

public class Common {
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "" only when no telephony service is available; otherwise the value from
        // getDeviceId is passed through unchanged.
        if (tm == null) {
            return "";
        }
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        try {
            // Formatter.formatIpAddress turns the packed int address from WifiInfo into dotted
            // text; any exception there is reported as an empty string.
            return android.text.format.Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAdr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : all) {
                // Only the interface named wlan0 is considered, compared case-insensitively; if
                // none exists the loop finishes and the method returns "".
                if (!ni.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder tmp = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte prints its unsigned value, so byte -1 becomes "FF"; every
                    // byte is followed by a colon.
                    tmp.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, e.g. "0A:1B:" becomes "0A:1B"; an empty address array
                // leaves the builder empty and yields "".
                if (tmp.length() > 0) {
                    tmp.deleteCharAt(tmp.length() - 1);
                }
                return tmp.toString();
            }
        } catch (Exception ex) {
            return "";
        }
        return "";
    }

    public static void logState(Context context, Exception e, long start, String routine) {
        // These defaults stay in the log line when the Wi-Fi manager or its connection info is
        // unavailable.
        int level = -1;
        int RSSI = -1;
        String ip = "NO_IP";
        String BSSID = "NO_BSSID";
        boolean isWifiEnabled = false;
        boolean isWifiConnected = false;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            isWifiEnabled = wifiManager.isWifiEnabled();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Buckets the RSSI into 5 levels, giving a value from 0 to 4.
                level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                BSSID = wifiInfo.getBSSID();
                RSSI = wifiInfo.getRssi();
            }
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                isWifiConnected = networkInfo.isConnected();
            }
        }
        // start must be a System.currentTimeMillis value taken before the routine ran; the
        // difference is the elapsed milliseconds logged under #time.
        long end = System.currentTimeMillis();
        // The line starts with #load_msm_good when e is null and #load_msm_bad otherwise, then
        // comma-separated #key:value pairs such as #time:120,#err:,#routine:X; a null BSSID is
        // appended as the text null.
        Logger.log(Level.Tag, context,
                ((e == null ? "#load_msm_good" : "#load_msm_bad") +
                        ",#time:" +
                        (end - start) +
                        ",#err:" +
                        (e == null ? "" : e.toString()) +
                        ",#routine:" +
                        routine +
                        ",#isOn:" +
                        isWifiEnabled +
                        ",#isCon:" +
                        isWifiConnected +
                        ",#bssid:" +
                        BSSID +
                        ",#rssi:" +
                        RSSI +
                        ",#level:" +
                        level +
                        ",#ip:" +
                        ip));

    }
}
