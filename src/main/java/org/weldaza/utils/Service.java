/*
 * Static helpers used across the app for SQLite access, date and race-time formatting, view sizing
 * and colour animation, file copying and naming, text checks, starting the GPS and exchange
 * services, image resizing and loading, file upload, and rights and working-period checks. The SQL
 * helpers synchronize on the DBHelper singleton and wrap writes in a transaction, closing the
 * helper around each batch. Image resizing hands its bitmap to saveTmpImage, which writes a JPEG
 * into a tmp folder under the app data folder, and resizeImage returns paths already in that
 * folder unchanged. Image loading falls back from cache to network to a local file before
 * reporting an error. The helpers keep no state of their own and work on the Context, views and
 * files the caller passes in.
 */
package org.weldaza.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.card.MaterialCardView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.weldaza.marshalone.App;
import org.weldaza.marshalone.R;
import org.weldaza.marshalone.activity.HallOfFameActivity;
import org.weldaza.marshalone.objects.data_objects.CompetitorProfile;
import org.weldaza.marshalone.objects.misc.GpsPoint;
import org.weldaza.marshalone.objects.registration.Competitor;
import org.weldaza.marshalone.objects.registration.Registration;
import org.weldaza.marshalone.services.ExchangeService;
import org.weldaza.marshalone.services.GPSService;
import org.weldaza.utils.database.DBHelper;
import org.weldaza.utils.database.DataCursor;
import org.weldaza.utils.file.FileDialogOptions;
import org.weldaza.utils.images.ScalingUtilities;

import ru.zalrotix.logger.core.Level;
import ru.zalrotix.logger.core.Logger;

/**
 * Holds only static methods; its one field is a log tag, so any shared state lives in the DBHelper
 * instance, default shared preferences and App.
 */
@SuppressWarnings("ALL")
public class Service {

    /**
     * Log tag used by the database helpers for every statement they run or print.
     */
    private static final String LT = "vtSQL";

    /**
     * Runs one statement in a transaction while holding the DBHelper singleton's lock. The helper
     * is closed before the writable database is opened and again in finally, so each call works on
     * its own opening. If execSQL throws, setTransactionSuccessful is skipped, endTransaction
     * rolls the statement back and the exception reaches the caller.
     */
    public static void executeSQL(Context context, String SQLQuery) {
        DBHelper dbh = DBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Log.d(LT, "executeSQL: " + SQLQuery);
        // The lock object is the same singleton used by querySQL, printDBTable and getDBversion,
        // so those calls cannot interleave with this write.
        synchronized (DBHelper.getInstance(context)) {
            dbh.close();
            try {
                db = dbh.getWritableDatabase();
                db.beginTransaction();
                db.execSQL(SQLQuery);
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    // inTransaction guards endTransaction so it only runs when beginTransaction
                    // was reached; if getWritableDatabase itself threw, db stays null and nothing
                    // is ended or closed.
                    if (db.inTransaction()) db.endTransaction();
                    dbh.close();
                }
            }

        }
    }

    /**
     * Batch form: every statement shares one transaction, so a failure in any of them rolls back
     * the ones already run. An empty list commits an empty transaction.
     */
    public static void executeSQL(Context context, ArrayList<String> SQLQuery) {
        DBHelper dbh = DBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Log.d(LT, "executeSQL: " + SQLQuery);
        synchronized (DBHelper.getInstance(context)) {
            dbh.close();
            try {
                db = dbh.getWritableDatabase();
                db.beginTransaction();
                for (String query: SQLQuery) {
                    db.execSQL(query);
                }
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) db.endTransaction();
                    dbh.close();
                }
            }
        }
    }

    /**
     * Wraps a raw cursor with no bind arguments, so the query text must be complete. The lock
     * covers only creating the cursor, not reading it, and the caller owns the DataCursor and must
     * close it.
     */
    public static DataCursor querySQL(Context context, String SQLQuery) {
        synchronized (DBHelper.getInstance(context)) {
            Log.d(LT, "querySQL: " + SQLQuery);
            DBHelper dbh = DBHelper.getInstance(context);
            return new DataCursor(dbh.getReadableDatabase().rawQuery(SQLQuery, null));
        }
    }

    /**
     * Closes the helper without taking the singleton's lock.
     */
    public static void closeDB(Context context) {
        Log.d(LT, "closeDB");
        DBHelper dbh = DBHelper.getInstance(context);
        dbh.close();
    }

    /**
     * Logs the column names as one tab-separated line, then each row the same way. A limit of zero
     * or less adds no LIMIT clause. Errors such as a missing table are logged, not thrown.
     */
    public static void printDBTable(Context context, String TableName, int limit) {
        synchronized (DBHelper.getInstance(context)) {
            Log.d(LT, "__________________ " + TableName + "________________________________");
            DataCursor c;
            String str = "";
            try {
                String SQLquery = "SELECT * FROM " + TableName;
                if (limit > 0) SQLquery = SQLquery + " LIMIT " + limit;
                // querySQL synchronizes on the same object already held here; Java monitors are
                // reentrant, so this does not deadlock.
                c = querySQL(context, SQLquery);
                if (c.moveToFirst()) {
                    for (int i = 0; i <= c.getColumnCount() - 1; i++) {
                        str = str + "\t\t" + c.getColumnName(i);
                    }
                    Log.d(LT, str);
                    str = "";
                    Log.d(LT, "``````````````````````````````````````````````````````````````````");
                    do {
                        for (int i = 0; i <= c.getColumnCount() - 1; i++) {
                            str = str + "\t\t" + c.getString(i);
                        }
                        Log.d(LT, str);
                        str = "";
                    } while (c.moveToNext());
                }
                Log.d(LT, "-----------------------------------------------------------------------");
            } catch (Exception ex) {
                Log.d(LT, "   ERROR: " + ex.getLocalizedMessage());
            }
        }
    }

    public static void printDBTable(Context context, String TableName) {
        printDBTable(context, TableName, 0);
    }

    /**
     * Returns -1 when the database cannot be opened, since the exception is swallowed.
     */
    public static int getDBversion(Context context) {
        synchronized (DBHelper.getInstance(context)) {
            int ver = -1;
            try {
                ver = DBHelper.getInstance(context).getReadableDatabase().getVersion();
            } catch (Exception ignored) {
            }
            return ver;
        }
    }

    /**
     * Parses "latitude,longitude,description". For "55.7,37.6,Start" it yields (55.7, 37.6,
     * "Start"); any text after a third comma is dropped.
     */
    public static GpsPoint getLocation(String location) {
        String latitudeStr = "", longitudeStr = "", description = "";
        double latitude = 0d, longitude = 0d;

        if (location.split(",").length > 0)
            latitudeStr = location.split(",")[0];
        if (location.split(",").length > 1)
            longitudeStr = location.split(",")[1];
        if (location.split(",").length > 2)
            description = location.split(",")[2];

        // If latitude parses but longitude does not, latitude keeps its value and longitude stays
        // 0; an empty input leaves both at 0.
        try {
            latitude = Double.parseDouble(latitudeStr);
            longitude = Double.parseDouble(longitudeStr);
        } catch (Exception ignored) {
        }
        return new GpsPoint(latitude, longitude, description);
    }

    /**
     * Uses the default locale's medium date format and the default time zone.
     */
    public static String formatDate(long DateIn) {
        return DateFormat.getDateInstance().format(new Date(DateIn));
    }

    public static String formatMonth(long DateIn) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(DateIn));
        // Calendar.MONTH counts from zero, hence the +1, so the result runs from "1" to "12".
        return Integer.toString(gc.get(Calendar.MONTH) + 1);
    }

    public static String formatYear(long DateIn) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(DateIn));
        return Integer.toString(gc.get(Calendar.YEAR));
    }

    public static String formatTime(long DateIn) {
        return DateFormat.getTimeInstance().format(new Date(DateIn));
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding each to two digits; 3723456
     * gives "01:02:03". Hours are not wrapped at 24, so 100 hours prints as "100", and leftover
     * milliseconds are truncated.
     */
    public static String formatRaceTimeHHMMSS(long time) {
        long hours = time / (1000 * 3600);
        long minutes = (time % (1000 * 3600)) / (1000 * 60);
        long seconds = (time % (1000 * 3600 )) % (1000 * 60) / 1000;
        String hoursS = Long.toString(hours);
        if (hoursS.length()<2) hoursS = "0" + hoursS;
        String minutesS = Long.toString(minutes);
        if (minutesS.length()<2) minutesS = "0" + minutesS;
        String secondsS = Long.toString(seconds);
        if (secondsS.length()<2) secondsS = "0" + secondsS;
        return hoursS + ":" + minutesS + ":" + secondsS;
    }

    public static String formatRaceTimeHHMMSSmmm(long time) {
        long hours = time / (1000 * 3600);
        long minutes = (time % (1000 * 3600)) / (1000 * 60);
        long seconds = (time % (1000 * 3600 )) % (1000 * 60) / 1000;
        // Remainder below one second; 3723456 gives 456, so the result is "01:02:03.456".
        long mills = ((time % (1000 * 3600 )) % (1000 * 60)) % 1000;
        String hoursS = Long.toString(hours);
        if (hoursS.length()<2) hoursS = "0" + hoursS;
        String minutesS = Long.toString(minutes);
        if (minutesS.length()<2) minutesS = "0" + minutesS;
        String secondsS = Long.toString(seconds);
        if (secondsS.length()<2) secondsS = "0" + secondsS;
        String millsS = Long.toString(mills);
        // Pads to three digits: 5 becomes "005" and 45 becomes "045".
        if (millsS.length() == 1) millsS = "00" + millsS;
        else if (millsS.length() < 3) millsS = "0" + millsS;
        return hoursS + ":" + minutesS + ":" + secondsS + "." + millsS;
    }

    /**
     * Treats TimeIn as an offset from today's local midnight and formats that instant with the
     * locale's time format, so 3600000 prints as one o'clock.
     */
    public static String formatShortTime(long TimeIn) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return DateFormat.getTimeInstance().format(new Date(cal.getTimeInMillis() + TimeIn));
    }

    /**
     * Expects "year-month-day" with numeric parts; a missing part throws
     * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException. The parts
     * become a Joda LocalDate handed to formatWithLocale with the default locale.
     */
    public static String formatSQLDate(String DateIn) {
        String[] sqlDate = DateIn.split("-");
        int year = Integer.parseInt(sqlDate[0]);
        int month = Integer.parseInt(sqlDate[1]);
        int day = Integer.parseInt(sqlDate[2]);
        return ExtensionsKt.formatWithLocale(new LocalDate(year, month, day), Locale.getDefault());
    }

    public static java.sql.Date parseSQLDate(String DateIn) throws ParseException {
        // SimpleDateFormat uses the default time zone, so the returned value is local midnight of
        // that day.
        Date utilDate = new SimpleDateFormat("yyyy-MM-dd").parse(DateIn);
        return new java.sql.Date(utilDate.getTime());
    }

    /**
     * 86400000L is one day in milliseconds; the long literal keeps the product from overflowing
     * int for large shifts. java.sql.Date.toString prints year-month-day in the default time zone.
     */
    public static String getDay(long DateIn, int shiftDays) {
        return new java.sql.Date(DateIn + 86400000L * shiftDays).toString();
    }

    public static String getDay(long DateIn) {
        return getDay(DateIn, 0);
    }

    public static String getDay() {
        return getDay(new GregorianCalendar().getTimeInMillis());
    }

    /**
     * Shifts by whole days, then truncates to local midnight, so any time within a day maps to the
     * same value.
     */
    public static Long getDayLong(long DateIn, int shiftDays) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(DateIn + 86400000L * shiftDays);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static Long getDayLong() {
        return getDayLong(getNow(), 0);
    }

    public static long getNow() {
        return new GregorianCalendar().getTimeInMillis();
    }

    /**
     * Adds the offset returned by App.Companion.getTimeShift() to the device clock.
     */
    public static long getNowWithTimeshift() {
        return getNow() + App.Companion.getTimeShift();
    }

    /**
     * Splits seconds into hours, minutes and seconds and joins the nonzero parts with spaces using
     * plural resources; 3725 gives the hour, minute and second strings for 1, 2 and 5. Zero
     * returns an empty string.
     */
    public static String parseSecondsToHHMMSS(Resources resources, int seconds) {
        String res = "";
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);
        int restSeconds = ((seconds % 3600) % 60);
        if (hours > 0) {
            res = res.concat(resources.getQuantityString(R.plurals.s_hours, hours, hours)).concat(" ");
        }
        if (minutes > 0) {
            res = res.concat(resources.getQuantityString(R.plurals.s_minutes, minutes, minutes)).concat(" ");
        }
        if (restSeconds > 0) {
            res = res.concat(resources.getQuantityString(R.plurals.s_seconds, restSeconds, restSeconds)).concat(" ");
        }
        // Removes the trailing space that the last appended part leaves behind.
        if (res.length()>0) res = res.substring(0, res.length()-1);
        return res;
    }

    /**
     * Searches v's own subtree first, then retries from each ancestor in turn, so the nearest
     * match up the hierarchy wins; a null view returns null.
     */
    public static View findViewByIdInParent(View v, int ResourseId) {
        if (v == null) return v;
        View res = v.findViewById(ResourseId);
        if (res != null) return res;
        return findViewByIdInParent((View) v.getParent(), ResourseId);
    }

    /**
     * Animates a fraction from 0 to 1 over the given duration and repaints the card background
     * with the blend at each frame.
     */
    public static void changeCardViewColor(final MaterialCardView cardView, final int initialColor, final int finalColor, final long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(animation -> {
            float position = animation.getAnimatedFraction();
            int blended = blendColors(initialColor, finalColor, position);
            cardView.setCardBackgroundColor(blended);
        });

        anim.setDuration(duration).start();
    }

    /**
     * Starts from the current background colour only when it is a ColorDrawable; any other
     * background starts from 0, which blendColors renders as black. The duration is fixed at 4000
     * ms.
     */
    public static void changeViewColor(final View view, final int finalColor) {
        int initialColor;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            initialColor = ((ColorDrawable) background).getColor();
        else
            initialColor = 0;

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(animation -> {
            float position = animation.getAnimatedFraction();
            int blended = blendColors(initialColor, finalColor, position);
            view.setBackgroundColor(blended);
        });

        anim.setDuration(4000).start();
    }

    /**
     * Linear mix per channel, truncated by the int cast: red 255 to blue 255 at 0.25 gives r 191
     * and b 63. Color.rgb makes the result fully opaque, so alpha of either input is dropped.
     */
    private static int blendColors(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Measures every adapter item with unspecified size and sums their heights, then adds dividers
     * for count+1 gaps and the last item's height plus 100 as extra room. Example: three 50 px
     * items with 2 px dividers give 150+8+150=308; a max of 200 clamps it to 200. A max of zero or
     * less means no upper bound, and min is applied last, so it wins when min exceeds max.
     */
    public static int getListViewHeight(final ListView myListView, int minListHeight, int maxListHeight) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return 0;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        int itemHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            //noinspection RedundantCast
            listItem.measure(0, 0);
            itemHeight = listItem.getMeasuredHeight();
            totalHeight += itemHeight;
        }
        int resultListHeight = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() + 1));
        resultListHeight = resultListHeight + (itemHeight + 100);
        if (maxListHeight > 0)
            if (resultListHeight > maxListHeight) resultListHeight = maxListHeight;
        if (resultListHeight < minListHeight) resultListHeight = minListHeight;
        return resultListHeight;
    }

    /**
     * Requires the list to already have layout params.
     */
    public static void setListViewHeight(final ListView myListView, int listHeight) {
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = listHeight;
        myListView.setLayoutParams(params);
    }

    /**
     * getCanonicalPath throws IOException for names the file system cannot resolve, which is used
     * here as the test.
     */
    public static boolean isFilenameValid(String file) {
        File f = new File(file);
        try {
            f.getCanonicalPath();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String tryToGetValidFilename(String file) {
        // Replaces control characters and backtick ? * \ < > | " : with underscores; "a:b?.txt"
        // becomes "a_b_.txt". Slashes are kept, so a path stays a path.
        String s = file.replaceAll("[\n\r\t\f`?*\\\\<>|\":]", "_");
        if (!isFilenameValid(s)) {
            return "";
        }
        return s;
    }

    /**
     * Copies inputPath/inputFile into outputPath under the same name, creating outputPath first,
     * in 1 KB chunks. Failures are logged, not thrown, so the caller cannot tell whether the copy
     * happened.
     */
    public static void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + "/" + inputFile);
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe1) {
            Logger.log(Level.Error, fnfe1, fnfe1.getMessage());
        } catch (Exception e) {
            Logger.log(Level.Error, e, e.toString());
        } finally {
            // Closes again in finally for the error paths; closing an already closed file stream
            // has no effect.
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            try { if (out != null) out.close(); } catch (IOException ignored) { }
        }

    }

    /**
     * Same copy but read from app assets. The asset name is reused as the output name, so a name
     * with a subfolder needs that subfolder to exist under outputPath, as only outputPath itself
     * is created.
     */
    public static void copyFile(AssetManager assetManager, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = assetManager.open(inputFile);
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe1) {
            Logger.log(Level.Error, fnfe1, fnfe1.getMessage());
        } catch (Exception e) {
            Logger.log(Level.Error, e, e.toString());
        } finally {
            try { if (in != null) in.close(); } catch (IOException ignored) { }
            try { if (out != null) out.close(); } catch (IOException ignored) { }
        }

    }

    /**
     * Accepts letters of any script and letter-numbers; a hyphen or space passes only when it is
     * neither the first nor the last character. "Jean-Luc" is true, "-Ann" and "Ann 2" are false,
     * and an empty string is true because the loop never runs.
     */
    public static Boolean isAlpha(String string) {
        char[] chars = string.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            boolean result;
            switch(Character.getType(chars[i])) {
                // Characters outside the basic plane arrive as surrogate halves, whose type falls
                // to default and fails the check.
                case Character.UPPERCASE_LETTER:
                case Character.LOWERCASE_LETTER:
                case Character.TITLECASE_LETTER:
                case Character.MODIFIER_LETTER:
                case Character.OTHER_LETTER:
                case Character.LETTER_NUMBER: {
                    result = true;
                } break;
                default: {
                    result = false;
                } break;
            }
            if (chars[i] == '-' || chars[i] == ' ') {
                if (i > 0 && i < chars.length - 1) result = true;
            }
            if (!result) return false;
        }
        return true;
    }

    public static Boolean isNotAlpha(String string) {
        return !isAlpha(string);
    }

    /**
     * Double.parseDouble also accepts exponents, "NaN", "Infinity" and surrounding whitespace, so
     * all of those count as numeric. A null string throws NullPointerException, which is not
     * caught.
     */
    public static Boolean isNumeric(String string) {
        try {
            Double.valueOf(Double.parseDouble(string));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static Boolean isNotNumeric(String string) {
        return !isNumeric(string);
    }

    /**
     * Tells GPSService to start or stop through the "GPS" extra. On Android O and later a service
     * started with startForegroundService must call startForeground promptly or the system stops
     * the app.
     */
    public static void actionOnGPSService(Context context, Boolean action) {
        Intent intentGPS = new Intent(context, GPSService.class);
        intentGPS.putExtra("GPS", action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentGPS);
        } else
            context.startService(intentGPS);
    }

    /**
     * Passes the on/off flag, the interval and the last exchange index from default preferences
     * ("0" when unset) to ExchangeService, started the same way as the GPS service.
     */
    public static void actionOnExchangeService(Context context, Boolean action, int exchangeInterval) {
        Intent intentExchange = new Intent(context, ExchangeService.class);
        intentExchange.putExtra("KEY_EXCHANGE", action);
        intentExchange.putExtra("KEY_INTERVAL_RUN", exchangeInterval);
        intentExchange.putExtra("keyLastIndex", PreferenceManager.getDefaultSharedPreferences(context).getString("keyLastIndex", "0"));
        Log.d("ExchangeService", "actionOnExchangeService " + action + ": " + exchangeInterval);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentExchange);
        }
        else
            context.startService(intentExchange);
    }

    /**
     * Takes the fragment currently in containerId and scans every fragment of its parent manager
     * for an exact class match; subclasses do not match. A fragment must be present in the
     * container, or tabFragment is null and the loop throws.
     */
    public static Fragment getFragmentFromTabs (AppCompatActivity activity, Class fragmentClass, int containerId) {
        Fragment tabFragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        for (Fragment fragment: tabFragment.getParentFragmentManager().getFragments()) {
            if (fragment != null)
                if (fragment.getClass().equals(fragmentClass))
                    return fragment;
        }
        return null;
    }

    /**
     * Removes each fragment in its own transaction allowing state loss, then executes pending
     * transactions so they are gone when this returns.
     */
    public static void killAllFragments(FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getFragments() == null) return;
        for (Fragment frag : fragmentManager.getFragments()) {
            if (frag != null) fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
        }
        fragmentManager.executePendingTransactions();
    }

    /**
     * Builds a Competitor from the profile's uid and name, copies city, birth year and info, then
     * reuses the Competitor overload.
     */
    public static void showHOF(final Context context, CompetitorProfile competitor) throws Exception {
        Competitor competitor1 = Competitor.createNew(context, competitor.getCUid(), competitor.getName());
        competitor1.city = competitor.getCity();
        competitor1.birthYear = competitor.getBirthYear();
        competitor1.info = competitor.getInfo();
        showHOF(context, competitor1);
    }

    /**
     * Each hall-of-fame record is split on "$", and field 3 is read as a place; a nonblank place
     * of 3 or less counts as a medal, so "…$…$…$2" adds one. A non-numeric place throws
     * NumberFormatException and a record with fewer than four fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void showHOF(final Context context, Competitor competitor) throws Exception {
        if (competitor == null) return;
        final ArrayList<String> hof = Competitor.getHOF(context, competitor.cUID);
        int medals = 0;
        for (String record: hof) {
            if (!record.split("\\$")[3].equalsIgnoreCase(""))
                if (Integer.parseInt(record.split("\\$")[3]) <= 3) medals++;
        }
        Intent hofIntent = new Intent(context, HallOfFameActivity.class);
        hofIntent.putStringArrayListExtra("HOF", hof);
        // String.concat throws on null, so name, city, birthYear and info must all be non-null.
        hofIntent.putExtra("COMPETITOR_INFO", competitor.name
                .concat(" (")
                .concat(competitor.city).concat(") ")
                .concat(competitor.birthYear).concat("\n")
                .concat(competitor.info).concat("\n")
                .concat(context.getString(R.string.s_hof_races, Integer.toString(hof.size()), Integer.toString(medals))));
        context.startActivity(hofIntent);
    }

    public static void focusOnView(final View scrollView, final View scrollToView){
        // Posting defers the scroll until after the pending layout pass, when getBottom holds the
        // laid-out position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollToView.getBottom());
            }
        });
    }

    /**
     * Vibrates once for 200 ms on Android O and later; older versions play the Constants.vibKey
     * pattern once, since -1 means no repeat.
     */
    public static void vibrate(Context context) {
        @SuppressWarnings("deprecation") Vibrator vibrator =
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200L,
                    VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(Constants.vibKey, -1);
        }
    }

    /**
     * Opens the file dialog in folder-selection mode at the exchange folder with request code 3,
     * which the activity's result handler must match.
     */
    public static void selectFileToSaveRace(AppCompatActivity activity) {
        Toast.makeText(activity, activity.getString(R.string.msg_save_to_file_warning), Toast.LENGTH_LONG).show();
        FileDialogOptions fdo = new FileDialogOptions();
        fdo.currentPath = Constants.EXCHANGE_FOLDER.toString();
        fdo.selectFolderMode = true;
        activity.startActivityForResult(fdo.createFileDialogIntent(activity), 3);
    }

    /**
     * Uploads the file as a multipart form part named "file" with a URL-encoded name and
     * image/jpeg type, to a URL ending in the object type and the file's SHA-1 checksum, and
     * returns the "uid" field of the JSON reply. The call is synchronous, so it must run off the
     * main thread.
     */
    public static String uploadFile(Context context, File file, String objectType) throws Exception {
        String saveUrl = ServerAddress.url("http://fileserver.example:6571") + "/files/" + objectType + "/" +
                "hash/" + Hash.SHA1.checksum(file);
        JSONObject jsonResponse;
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", URLEncoder.encode(file.getName(), "utf-8"),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder().url(saveUrl).post(requestBody).build();
        Response response;
        // Restricting the client to HTTP/1.1 keeps it from negotiating HTTP/2.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .protocols(protocols)
                        .build();
        try {
            response = client.newCall(request).execute();
        } catch (Exception e) {
            throw new Exception(context.getString(R.string.msg_fileserver_error, e.getMessage()));
        }
        if (response == null) throw new IOException(context.getString(R.string.msg_fileserver_error, "null"));
        // A non-2xx reply is closed and reported with its status code and message.
        if (!response.isSuccessful()) {
            response.close();
            throw new Exception(context.getString(R.string.msg_fileserver_error,
                    response.code() + " " + response.message()));
        }
        // When the body is null the empty JSONObject remains, so getString("uid") throws
        // JSONException.
        jsonResponse = new JSONObject();
        try {
            if (response.body() != null) {
                jsonResponse = new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            throw new Exception(context.getString(R.string.msg_fileserver_error, e.getMessage()));
        }
        return jsonResponse.getString("uid");
    }

    /**
     * Appends " (n)" before the extension, so an existing "photo.jpg" becomes "photo (1).jpg",
     * then "photo (2).jpg", up to 10000 tries, then a random UUID. The absolute path must contain
     * a dot, or substring throws.
     */
    public static File getFreeFileName(File file) {
        if (!file.exists()) return file;
        for (int i=1; i<=10000; i++) {
            File newFile = new File(file.getAbsolutePath()
                    .substring(0, file.getAbsolutePath().lastIndexOf(".")) +
                    " (" + i + ")." +
                    file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1));
            if (!newFile.exists()) return newFile;
        }
        return new File(file.getAbsolutePath()
                .substring(0, file.getAbsolutePath().lastIndexOf(".")) +
                " (" + UUID.randomUUID().toString() + ")." +
                file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".")+1));
    }

    /**
     * Returns the text after the last dot: "archive.tar.gz" gives "gz", "file." gives "" and a
     * name without a dot gives "".
     */
    public static String getFileExtension(String filename) {
        if (filename.contains(".")) {
            return filename.substring(filename.lastIndexOf(".") + 1);
        } else {
            return "";
        }
    }

    /**
     * Files already in the tmp folder are returned unchanged, so output of a previous resize is
     * not processed again. The decoded image is scaled down only when it exceeds the bounds; on
     * any failure the original path is returned.
     */
    public static String resizeImage(String imagePath, int resultWidth, int resultHeight){
        Bitmap scaledBitmap = null;
        Bitmap unscaledBitmap = null;
        String scaledFilePath = null;
        if (imagePath.startsWith(App.Companion.getDATA_FOLDER() + "/tmp")) return imagePath;
        try {
            unscaledBitmap = ScalingUtilities.decodeFile(imagePath, resultWidth, resultHeight, ScalingUtilities.ScalingLogic.FIT);
            if (unscaledBitmap.getWidth() <= resultWidth && unscaledBitmap.getHeight() <= resultHeight) {
                scaledBitmap = unscaledBitmap;
            } else {
                // Scale image
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, resultWidth, resultHeight, ScalingUtilities.ScalingLogic.FIT);
            }
            // saveTmpImage recycles the bitmap it is given.
            scaledFilePath = saveTmpImage(scaledBitmap, "." + Service.getFileExtension(imagePath));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (scaledBitmap != null)    scaledBitmap.recycle();
            if (unscaledBitmap != null)  unscaledBitmap.recycle();
        }
        if (scaledFilePath == null || scaledFilePath.isEmpty()) return imagePath;
        else return scaledFilePath;
    }

    /**
     * Always compresses as JPEG at quality 75, whatever the extension, under a random UUID name
     * with ".jpg" as the default extension. It returns an empty string if compress reports failure
     * or an exception occurs. mkdir creates only the tmp folder, so the data folder must exist.
     * The bitmap is recycled, so the caller must not use it afterwards.
     */
    public static String saveTmpImage(Bitmap bitmap, String fileExtension) {
        String scaledFilePath = "";
        if (fileExtension.isEmpty()) fileExtension = ".jpg";
        try {
            File mFolder = new File(App.Companion.getDATA_FOLDER() + "/tmp");
            if (!mFolder.exists()) mFolder.mkdir();

            String scaledFileName = UUID.randomUUID().toString() + fileExtension;
            File scaledFile = new File(mFolder.getAbsolutePath(), scaledFileName);
            FileOutputStream fos = new FileOutputStream(scaledFile);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
            fos.close();
            if (saved) scaledFilePath = scaledFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null)  bitmap.recycle();
        }
        return scaledFilePath;
    }

    /**
     * Tries three sources in order: Picasso's cache only, then the network with an error
     * placeholder, then the path as a local file. errorHandler is called only after all three
     * fail. fit() waits until the ImageView has a measured size. An empty path returns without
     * touching the view.
     */
    public static void loadImageIntoViewThumb(final String imagePath, final ImageView imageView,
                                              final ErrorHandler errorHandler) {
        if (imagePath.isEmpty()) return;
        Picasso.get().load(imagePath).networkPolicy(NetworkPolicy.OFFLINE).fit().noFade()
                    .into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }
                @Override
                public void onError(Exception e) {
                    //Try to load from net
                    Picasso.get().load(imagePath).fit().noFade().error(R.drawable.error_image)
                            .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError(Exception e) {
                            //Try to load from file directly
                            Picasso.get().load(new File(imagePath)).fit().noFade().error(R.drawable.error_image)
                                    .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                }
                                @Override
                                public void onError(Exception e) {
                                    if (errorHandler != null) {
                                        errorHandler.onError(e);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });
    }

    public static void loadImageIntoViewThumb(final String imagePath, final ImageView imageView) {
        loadImageIntoViewThumb(imagePath, imageView, null);
    }

    /**
     * Same three-step fallback as the thumbnail loader but without fit or noFade, so the image
     * keeps its own size and fades in. The final failure is also reported to Crashlytics, but only
     * when a handler is given.
     */
    public static void loadImageIntoView(final String imagePath, final ImageView imageView,
                                         final ErrorHandler errorHandler) {
        if (imagePath.isEmpty()) return;
        Picasso.get().load(imagePath).networkPolicy(NetworkPolicy.OFFLINE)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError(Exception e) {
                        //Try to load from net
                        Picasso.get().load(imagePath).error(R.drawable.error_image)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }
                                    @Override
                                    public void onError(Exception e) {
                                        //Try to load from file directly
                                        Picasso.get().load(new File(imagePath))
                                                .error(R.drawable.error_image)
                                                .into(imageView, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }
                                                    @Override
                                                    public void onError(Exception e) {
                                                        if (errorHandler != null) {
                                                            errorHandler.onError(e);
                                                            FirebaseCrashlytics.getInstance().recordException(e);
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                });
                    }
                });
    }

    public static void loadImageIntoView(final String imagePath, final ImageView imageView) {
        loadImageIntoView(imagePath, imageView, null);
    }

    /**
     * Scales by the smaller of the two ratios so the longer side becomes maxImageSize: 400x200
     * with max 100 gives ratio 0.25 and 100x50. Smaller images are enlarged the same way, and the
     * source bitmap is left for the caller to recycle.
     */
    public static Bitmap scaleBitmapKeepAspectRatio(Bitmap realImage, float maxImageSize,
                                                    boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    /**
     * Returns false when no user id is stored; otherwise the user has rights when an "ORG"
     * registration for this race and user exists in the database.
     */
    public static boolean checkRights(Context context, String rUID) throws Exception {
        final String userUID = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("userUID", "");
        if (userUID.isEmpty()) return false;
        // This user always has organizer rights
        if (userUID.equals("00000000-0000-0000-0000-000000000000")) return true;
        Registration reg = Registration.getFromDB(context, rUID, userUID, "ORG");
        return reg != null;
    }

    /**
     * A worksUntil of 0 means no limit. Otherwise the time-shifted now is compared to it, and once
     * past it a toast is shown and false returned.
     */
    public static boolean checkWorkingPeriod(Context context, long worksUntil) {
        if (worksUntil != 0L) {
            if (getNow() + App.Companion.getTimeShift() > worksUntil) {
                Toast.makeText(context, context.getString(R.string.msg_demo_period_is_over), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Checks against Constants.WORKING_PERIOD.
     */
    public static boolean checkWorkingPeriod(Context context) {
        return checkWorkingPeriod(context, Constants.WORKING_PERIOD);
    }
}
