/*
 * Opens a TCP socket to one of several configured servers and runs a query on it through a
 * subclass. run(Server, sql, ...) is the entry point: it calls connect(Server), then the abstract
 * run(sql, ...), and logs the outcome and the elapsed time. connect(Server) reads three host
 * settings from the default shared preferences and checks the Wi-Fi link. It then tries those
 * hosts in a fallback order through the abstract connect(String). The static intranet flag is
 * shared by every instance and decides whether Wi-Fi is required.
 */
package ru.zalrotix.mc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

/**
 * Класс "драйвер" работы с сервером
 */

public abstract class MsmDriver {
    /**
     * Static, so setting it affects every driver instance. When true, connect(Server) demands an
     * enabled, associated Wi-Fi link and never falls back to the main or reserve host.
     */
    private static boolean mIntranetMode = false;
    public static void setIntranetMode (boolean state) {mIntranetMode = state;}

    private Context mContext;
    /**
     * Connect timeout in seconds, multiplied by 1000 for Socket.connect. connect(Server) raises it
     * by 3 before its intranet retry, and no shown code lowers it again, so the raised value stays
     * for later connects on this instance. Example: 3 becomes 6, a 6000 ms timeout.
     */
    private int mTimeOutConnect = 3;
    public ArrayList<String> outArray = new ArrayList<>();
    public String outRet;
    String mIp;
    String mPort;
    String mTime;
    String mUCI;
    String mVOL;
    Socket mSocket;

    public Context getContext() {return mContext;}

    MsmDriver(Context context) {mContext = context;}

    public abstract void connect(String ip) throws IOException;
    /**
     * Stores all five settings in fields before connecting, so they are kept even when the
     * connection fails.
     */
    public void connect(String ip, String port, String time, String uci, String vol) throws IOException {
        mIp = ip;
        mPort = port;
        mTime = time;
        mUCI = uci;
        mVOL = vol;
        try {
            Logger.log (Level.Info, this, "Connecting to " + ip + ":" + port);
            mSocket = new Socket();
            // Any failure here lands in the catch below, including a non-numeric port that makes
            // Integer.valueOf throw NumberFormatException.
            mSocket.connect(new InetSocketAddress(ip, Integer.valueOf( port )), mTimeOutConnect * 1000);
            // Таймаут на чтение данных
            mSocket.setSoTimeout(20 * 1000);
        } catch (Exception e) {
            // Clears the field so a failed connect leaves no half-opened socket behind. The caller
            // gets an IOException whose localized message names ip and port; the original cause
            // goes only to the log.
            mSocket = null;
            Logger.log (Level.Info, this, "Error: " + e.toString());
            throw new IOException(getContext().getString(R.string.msm_error_connect, ip, port));
        }
        Logger.log (Level.Info, this, "Connected");
    }
    public abstract void run (String sql, Object ... parameters) throws IOException;

    /**
     * Picks host strings for the requested server, checks Wi-Fi, then tries hosts in order. With a
     * link speed above zero it tries the intranet host first. If that fails, intranet mode makes
     * one more intranet attempt after reassociating with a longer timeout; otherwise it tries
     * main, then reserve. Without a link it tries main, then reserve. Only the last failure
     * propagates.
     */
    void connect(Server server) throws IOException {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        String hostIntranet;
        String hostMain;
        String hostReserv;
        // Local has empty defaults and Main has built-in defaults; the defaults apply only when
        // the preference key is absent.
        if (server == Server.Local) {
            hostIntranet = sp.getString(mContext.getString(R.string.pref_local_intranet), "");
            hostMain = sp.getString(mContext.getString(R.string.pref_local_main), "");
            hostReserv = sp.getString(mContext.getString(R.string.pref_local_reserv), "");
        } else if (server == Server.Main) {
            hostIntranet = sp.getString(mContext.getString(R.string.pref_centr_intranet), "192.168.250.125|6565|DDD|GOR");
            hostMain = sp.getString(mContext.getString(R.string.pref_centr_main), "203.0.113.10|6565|DDD|GOR");
            hostReserv = sp.getString(mContext.getString(R.string.pref_centr_reserv), "203.0.113.10|6565|DDD|GOR");
        } else {
            throw new IOException(getContext().getString(R.string.msm_error_server, server.name()));
        }
        // A link speed of zero or less, or a missing WifiInfo, counts as no usable Wi-Fi
        // association. The value -1 marks the missing case in the log.
        int linkSpeed = wifiInfo != null ? wifiInfo.getLinkSpeed() : -1;
        Logger.log(Level.Info, this, "LinkSpeed: " + (wifiInfo != null ? linkSpeed : "wifiInfo null"));
        if (mIntranetMode) {
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                // Tries to recover a dropped association once: reassociate, wait one second, then
                // read the connection info again. If the link is still missing, the whole connect
                // fails.
                if (wifiInfo == null || wifiInfo.getLinkSpeed() <= 0) {
                    wifiManager.reassociate();
                    try {
                        Thread.sleep( 1000 );
                    } catch (InterruptedException e) {
                        // An interrupt only cuts the wait short; the link check below still runs.
                        e.printStackTrace();
                    }
                    wifiInfo = wifiManager.getConnectionInfo();
                    linkSpeed = wifiInfo != null ? wifiInfo.getLinkSpeed() : -1;
                    Logger.log (Level.Info, this, "Reassociate, LinkSpeed: " + (wifiInfo != null ? linkSpeed : "wifiInfo null"));
                    if (wifiInfo != null && wifiInfo.getLinkSpeed() > 0) {
                        Logger.log(Level.Tag, this, "#wifi_reconnect");
                    } else {
                        throw new IOException(getContext().getString(R.string.msm_error_wifi_connect));
                    }
                }
            } else {
                // In intranet mode, Wi-Fi that is off or unavailable is an error. So past this
                // block, wifiManager is non-null whenever the mode is on.
                throw new IOException(getContext().getString(R.string.msm_error_wifi_state));
            }
        }
        if (wifiInfo != null && wifiInfo.getLinkSpeed() > 0) {
            try {
                connect( hostIntranet );
            } catch (IOException e) {
                if (mIntranetMode) {
                    // wifiManager cannot be null here, because reaching this line in intranet mode
                    // required the isWifiEnabled check above. A failure of this second attempt
                    // propagates unchanged.
                    wifiManager.reassociate();
                    Logger.log(Level.Tag, this, "#wifi_doble_connect");
                    mTimeOutConnect += 3;
                    connect( hostIntranet );
                } else {
                    try {
                        connect(hostMain);
                    } catch (IOException e1) {
                        connect(hostReserv);
                    }
                }
            }
        } else {
            try {
                connect(hostMain);
            } catch (IOException e) {
                connect(hostReserv);
            }
        }
    }

    /**
     * Time is measured from before the connect, so the logged duration covers connecting plus the
     * query. Each outcome is logged once, with the exception or with null on success.
     */
    public void run(Server server, String sql, Object... parameters) throws IOException {
        long timeStart = System.currentTimeMillis();
        try {
            connect(server);
            run(sql, parameters);
        } catch (MsmException e) {
            Common.logState(getContext(), e, timeStart, sql);
            throw e;
        } catch (IOException e) {
            Common.logState(getContext(), e, timeStart, sql);
            throw new IOException(getContext().getString(R.string.msm_error_query, e.getMessage()));
        }
        Common.logState(getContext(), null, timeStart, sql);
    }
}
