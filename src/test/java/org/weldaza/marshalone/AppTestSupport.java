package org.weldaza.marshalone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.squareup.picasso.Picasso;

import org.koin.core.context.GlobalContext;
import org.robolectric.RuntimeEnvironment;
import org.weldaza.utils.database.DBHelper;

import java.lang.reflect.Field;
import java.time.Duration;

/** The host's part of a start; and App.onCreate starts Koin and sets Picasso's singleton, both static: undone after each test. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** A device has an ANDROID_ID, which the app keeps as its device id; Robolectric's host has none. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** A check that may throw, for waitFor. */
    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper, and lets the app's background threads run, until the condition holds;
     * the looper's clock runs on as time passes, so delayed work comes due as on a device. A check
     * that throws (a view or dialog not there yet) is tried again until the time is up.
     */
    public static void waitFor(Condition condition) {
        long shown = System.currentTimeMillis(), end = shown + 60_000;
        Exception last = null;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - shown));
            shown = now;
            try {
                if (condition.met()) return;
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time", last);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void reset() throws Exception {
        GlobalContext.INSTANCE.stopKoin();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // each test is a new process on the host: DBHelper's per-process instance goes with it
        Field db = DBHelper.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
    }
}
