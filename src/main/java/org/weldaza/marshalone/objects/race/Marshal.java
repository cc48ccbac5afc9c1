/*
 * Represents one marshal of a race and moves it between memory and the local Marshals table, keyed
 * by the race UID and the marshal number. getFromDB and getMarshalsList build SELECT text through
 * escapeSQL, run it with Service.querySQL and read rows through a DataCursor. saveToDB and
 * deleteFromDB run INSERT OR REPLACE or DELETE text through Service.executeSQL, queue changes with
 * ExchangeService, and close the database in a finally block. copy and copyMarshalsList move
 * marshals onto another race UID without touching the originals.
 */
package org.weldaza.marshalone.objects.race;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.weldaza.marshalone.objects.misc.GpsPoint;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Service;
import org.weldaza.utils.database.DataCursor;

public class Marshal {
    /**
     * Race UID. Together with mNumber it forms the pair that every WHERE clause in this class
     * filters on.
     */
    public String rUID;
    public int mNumber;
    public String name;
    public String phone;
    public GpsPoint GPS;

    private final Context context;

    /**
     * Private, so instances come only from createNew, copy and the DB readers. The context is kept
     * for the Service and preference calls in saveToDB and deleteFromDB.
     */
    private Marshal (@NotNull Context context) {
        this.context = context;
    }

    /**
     * Fills phone with "" and GPS with a zero GpsPoint, so saveToDB can call GPS.toString() on a
     * freshly created marshal.
     */
    public static Marshal createNew(@NotNull Context context, @NotNull String rUID, int number, String Name) {
        Marshal marshall = new Marshal(context);
        marshall.rUID = rUID;
        marshall.mNumber = number;
        marshall.name = Name;
        marshall.phone = "";
        marshall.GPS = new GpsPoint(0,0,"");
        return marshall;
    }

    public static Marshal createNew(@NotNull Context context, @NotNull String rUID, int number) {
        return createNew(context, rUID, number, "");
    }

    /**
     * Copies every field onto the given race UID. GPS goes through clone instead of being
     * assigned directly.
     */
    public Marshal copy(String rUID) {
        Marshal copy = new Marshal(this.context);
        copy.rUID = rUID;
        copy.mNumber = this.mNumber;
        copy.name = this.name;
        copy.phone = this.phone;
        copy.GPS = this.GPS.clone();
        return copy;
    }

    /**
     * Returns a new list of copies, all moved to rUID, in the same order. An empty input gives an
     * empty list, and the input marshals are not changed.
     */
    public static ArrayList<Marshal> copyMarshalsList(String rUID, ArrayList<Marshal> marshals ) {
        ArrayList<Marshal> copy = new ArrayList<>();
        for (int i=0; i<marshals.size(); i++) {
            copy.add(marshals.get(i).copy(rUID));
        }
        return copy;
    }

    /**
     * An empty rUID returns null. When no row matches, the result is a Marshal with mNumber 0 and
     * null strings, not null.
     */
    public static Marshal getFromDB(@NotNull Context context, @NotNull String rUID, int mNumber) throws Exception {
        if (rUID.equalsIgnoreCase(""))
            return null;
        Marshal marshall = new Marshal(context);
        DataCursor c;
        String SQLquery = "SELECT * FROM Marshals WHERE rUID =  '" + escapeSQL(rUID) + "' AND mNumber = " +
                mNumber + ";";
        c = Service.querySQL(context, SQLquery);
        if(c.moveToFirst()) {
            marshall.rUID = rUID;
            marshall.mNumber = c.getInt("mNumber");
            marshall.name = c.getString("Name");
            marshall.phone = c.getString("Phone");
            // GPS is stored as text, the same text saveToDB writes from GPS.toString(), and
            // Service.getLocation turns it back into a GpsPoint.
            marshall.GPS = Service.getLocation(c.getString("GPS"));
        }
        return marshall;
    }

    /**
     * Returns the race's marshals sorted by mNumber. An empty rUID, a null cursor or no rows each
     * give an empty list, never null.
     */
    public static ArrayList<Marshal> getMarshalsList(@NotNull Context context, @NotNull String rUID) throws Exception {
        ArrayList<Marshal> marshals = new ArrayList<>();
        if (rUID.equalsIgnoreCase(""))
            return marshals;
        DataCursor c;
        String SQLquery = "SELECT * FROM Marshals WHERE rUID = '" + escapeSQL(rUID) + "' ORDER BY mNumber;";
        c = Service.querySQL(context, SQLquery);
        if (c != null && c.moveToFirst()) {
            do {
                // Goes through createNew so phone and GPS start with defaults before the row
                // values overwrite them.
                Marshal marshal = Marshal.createNew(context, c.getString("rUID"), c.getInt("mNumber"));
                marshal.name = c.getString("Name");
                marshal.phone = c.getString("Phone");
                marshal.GPS = Service.getLocation(c.getString("GPS"));
                marshals.add(marshal);
            } while (c.moveToNext());
        }
        return marshals;
    }

    public void saveToDB() throws Exception {
        try {
            // VALUES are positional, so their order (rUID, mNumber, Name, Phone, GPS) must match
            // the column order of the Marshals table.
            String SQLquery = "INSERT OR REPLACE INTO Marshals VALUES ('" + escapeSQL(rUID) + "'," +
                    mNumber + ",'" + escapeSQL(name) + "','" + escapeSQL(phone) + "','" + escapeSQL(GPS.toString()) + "');";
            Service.executeSQL(context, SQLquery);
            ExchangeService.addExchange(context, SQLquery);
            // Besides the raw SQL, queues a pipe-joined message "rUID|mNumber|name|gps" tagged
            // putMarshal^MARSHONE. Phone is not part of this message.
            ExchangeService.addExchange(context, rUID + "|" + mNumber + "|" + name + "|" + GPS.toString(), "putMarshal^MARSHONE");
        }
        finally {
            Service.closeDB(context);
        }
    }

    public void deleteFromDB() throws Exception {
        try {
            String SQLquery = "DELETE FROM Marshals WHERE rUID = '" + escapeSQL(rUID) + "' AND mNumber = " +
                    mNumber + ";";
            Service.executeSQL(context, SQLquery);
            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
            // The local row is always deleted, but the deletion is queued for exchange only when
            // the marshalNumber preference is 0 or unset, since 0 is the default.
            if (sP.getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
                ExchangeService.addExchange(context, rUID + "|" + mNumber, "delMarshal^MARSHONE");
            }
        }
        finally {
            Service.closeDB(context);
        }
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSQL(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public String toString() {
        return mNumber + " " + name;
    }
}
