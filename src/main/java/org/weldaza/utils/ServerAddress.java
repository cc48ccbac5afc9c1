package org.weldaza.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Points every server and device address the code names at one address: the preference
 * {@link Constants#SERVER_ADDRESS}, "host:port" (or "http://host:port"). Unset, each address stays
 * as written.
 */
public final class ServerAddress {
    private static Context context;

    private ServerAddress() {
    }

    /** Called once by the application, so the preference can be read where no context is at hand. */
    public static void init(Context context) {
        ServerAddress.context = context.getApplicationContext();
    }

    private static String address() {
        if (context == null) return "";
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.SERVER_ADDRESS, "");
        return address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
    }

    /** The url with its scheme, host and port taken from the preference; its path and query stay. */
    public static String url(String url) {
        String address = address();
        if (address.isEmpty()) return url;
        if (!address.contains("://")) address = "http://" + address;
        int authority = url.indexOf("://");
        int path = url.indexOf('/', authority < 0 ? 0 : authority + 3);
        return address + (path < 0 ? "" : url.substring(path));
    }

    /** A socket's host: the host of the preference's address (the socket keeps its own port). */
    public static String host(String host) {
        String address = address();
        if (address.isEmpty()) return host;
        int authority = address.indexOf("://");
        if (authority >= 0) address = address.substring(authority + 3);
        int port = address.lastIndexOf(':');
        return port < 0 ? address : address.substring(0, port);
    }
}
