/*
 * Represents one timing mark: a competitor passing a marshal point at markTime in a race and
 * class. The getMark overloads only build objects, all through the fullest overload. The addMark
 * overloads also insert a row into the local Marks table and queue the change with
 * ExchangeService, and removeMark deletes and queues in the same way. equals uses the same five
 * fields that removeMark's DELETE filters on, and the Parcelable part lets marks be passed inside
 * Lap parcels.
 */
package org.weldaza.marshalone.objects.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.weldaza.marshalone.App;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.utils.Service;

public class Mark implements Parcelable, ItemForAllMarksActivity {
    public String rUID, cUID, clUID, cNumber;
    public int marshalNumber, lapNumber;
    public long markTime;
    public String manualEditUID;
    public long manualEditTime;
    public long distTime;

    /**
     * Sets defaults: empty UIDs, marshalNumber -1, all times 0 and lapNumber 0. cNumber is left
     * null.
     */
    private Mark (Context context) {
        this.rUID = "";
        this.cUID = "";
        this.clUID = "";
        this.marshalNumber = -1;
        this.markTime = 0;
        this.lapNumber = 0;
        this.manualEditUID = "";
        this.manualEditTime = 0;
        this.distTime = 0;
    }

    /**
     * Assigns every field as given and touches no database. The shorter overloads all end up here.
     */
    public static Mark getMark(Context context, String rUID, String cUID, String cRN, String clUID, int marshalNumber, long markTime, int lapNumber, String manualEditUID, long manualEditTime, long distTime) {
        Mark newMark = new Mark(context);
        newMark.rUID = rUID;
        newMark.cUID = cUID;
        newMark.clUID = clUID;
        newMark.cNumber = cRN;
        newMark.marshalNumber = marshalNumber;
        newMark.markTime = markTime;
        newMark.lapNumber = lapNumber;
        newMark.manualEditUID = manualEditUID;
        newMark.manualEditTime = manualEditTime;
        newMark.distTime = distTime;
        return newMark;
    }

    public static Mark getMark(Context context, String rUID, String cUID, String cRN, String clUID, int marshalNumber, long markTime, long distTime) {
        // Uses lapNumber -1 with no manual edit, so a mark is built from a distTime alone.
        return getMark(context, rUID, cUID, cRN, clUID, marshalNumber, markTime, -1, "", 0, distTime);
    }

    public static Mark getMark(Context context, String rUID, String cUID, String cRN, String clUID, int marshalNumber, long markTime, int lapNumber, String manualEditUID, long manualEditTime) {
        return getMark(context, rUID, cUID, cRN, clUID, marshalNumber, markTime, lapNumber, manualEditUID, manualEditTime, 0);
    }

    public static Mark getMark(Context context, String rUID, String cUID, String cRN, String clUID, int marshalNumber, long markTime) {
        return getMark(context, rUID, cUID, cRN, clUID, marshalNumber, markTime, -1, "", 0);
    }

    public static Mark addMark(Context context, @NotNull String rUID, @NotNull String cUID, @NotNull String cRN,
                               @NotNull String clUID, int marshalNumber, long markTime,
                               String manualEntryReason, long manualEntryTime) throws Exception {
        // -1 is the signal for "now": the mark gets Service.getNow() plus App's time shift.
        if (markTime == -1)
            markTime = Service.getNow() + App.Companion.getTimeShift();
        // The returned Mark has lapNumber -1, and the manual reason and time are kept as
        // manualEditUID and manualEditTime.
        Mark newMark = getMark(context, rUID, cUID, cRN, clUID, marshalNumber, markTime, -1, manualEntryReason, manualEntryTime);
        try {
            // Positional VALUES in the order rUID, cUID, clUID, marshalNumber, markTime, cRN,
            // which must match the Marks table's column order.
            String SQLquery = "INSERT INTO Marks VALUES ('" + escapeSQL(rUID) + "','" + escapeSQL(cUID) + "','" + escapeSQL(clUID) +
                    "'," + marshalNumber + "," + markTime + ",'" + escapeSQL(cRN) + "');";
            Service.executeSQL(context, SQLquery);
            String manualEntryReasonToServer = "";
            // manualEntryReason must not be null, since equals is called on it. A non-empty reason
            // is joined to its time with "$", so reason "late" with time 1700 becomes "late$1700".
            if (!manualEntryReason.equals(""))
                manualEntryReasonToServer = manualEntryReason + "$" + Long.toString(manualEntryTime);
            SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
            // The raw INSERT is queued only when the marshalNumber preference is 0 or unset, while
            // the putMark message below is always queued.
            if (sP.getInt("marshalNumber", 0) == 0) {
                ExchangeService.addExchange(context, SQLquery);
            }
            // Message fields in order: rUID, clUID, cUID, markTime, marshalNumber, then the joined
            // reason, or an empty last field when there is none.
            ExchangeService.addExchange(context, rUID + "|" + clUID + "|" + cUID + "|" + Long.toString(markTime) + "|" +
                    Long.toString(marshalNumber) + "|" + manualEntryReasonToServer, "putMark^MARSHONE");
        }
        finally {
            Service.closeDB(context);
        }
        return newMark;
    }

    public static Mark addMark(Context context, @NotNull String rUID, @NotNull String cUID, @NotNull String cRN,
                               @NotNull String clUID, int marshalNumber, long markTime) throws Exception {
        return Mark.addMark(context, rUID, cUID, cRN, clUID, marshalNumber, markTime, "", 0);
    }

    public static Mark addMark(Context context, @NotNull String rUID, @NotNull String cUID, @NotNull String cRN,
                               @NotNull String clUID, int marshalNumber) throws Exception {
        // Passes -1, so the mark gets now plus App's time shift.
        return Mark.addMark(context, rUID, cUID, cRN, clUID, marshalNumber, -1);
    }

    public void removeMark(Context context) throws Exception {
        try {
            // Identifies the row by rUID, cUID, clUID, marshal number and DTMark time, the same
            // fields equals compares. Unlike addMark, the raw SQL is queued no matter the
            // preference.
            String SQLquery = "DELETE FROM Marks WHERE rUID = '" + escapeSQL(rUID) + "' AND cUID = '" + escapeSQL(cUID) +
                    "' AND clUID = '" + escapeSQL(clUID) + "' AND mNumber = " + marshalNumber +
                    " AND DTMark = " + markTime + ";";
            Service.executeSQL(context, SQLquery);
            ExchangeService.addExchange(context, SQLquery);
            ExchangeService.addExchange(context, rUID + "|" + clUID + "|" + cUID + "|" +
                    Long.toString(markTime) +  "|" + Long.toString(marshalNumber), "delMark^MARSHONE");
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
        return marshalNumber + " " + Service.formatTime(markTime) + " " + cNumber + " " + cUID + " " + clUID;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        // Ignores cNumber, lapNumber, distTime and the manual edit fields, so two marks differing
        // only in those fields are equal.
        return ((Mark)obj).rUID.equals(this.rUID) && ((Mark)obj).clUID.equals(this.clUID)
                && ((Mark)obj).cUID.equals(this.cUID)
                && ((Mark)obj).marshalNumber == this.marshalNumber
                && ((Mark)obj).markTime == this.markTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes rUID, cUID, clUID, cNumber, marshalNumber, markTime, lapNumber and distTime, in
        // this order, which Mark(Parcel) must read back identically.
        dest.writeString(this.rUID);
        dest.writeString(this.cUID);
        dest.writeString(this.clUID);
        dest.writeString(this.cNumber);
        dest.writeInt(this.marshalNumber);
        dest.writeLong(this.markTime);
        dest.writeInt(this.lapNumber);
        dest.writeLong(this.distTime);
    }

    /**
     * Does not run the Context constructor, so only the eight fields read here come from the
     * parcel.
     */
    protected Mark(Parcel in) {
        this.rUID = in.readString();
        this.cUID = in.readString();
        this.clUID = in.readString();
        this.cNumber = in.readString();
        this.marshalNumber = in.readInt();
        this.markTime = in.readLong();
        this.lapNumber = in.readInt();
        this.distTime = in.readLong();
    }

    public static final Parcelable.Creator<Mark> CREATOR = new Parcelable.Creator<Mark>() {
        @Override
        public Mark createFromParcel(Parcel source) {
            return new Mark(source);
        }

        @Override
        public Mark[] newArray(int size) {
            return new Mark[size];
        }
    };
}
