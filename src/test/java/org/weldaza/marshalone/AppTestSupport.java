package org.weldaza.marshalone;

import android.provider.Settings;

import com.squareup.picasso.Picasso;

import org.koin.core.context.GlobalContext;
import org.robolectric.RuntimeEnvironment;
import org.weldaza.utils.database.DBHelper;

import java.lang.reflect.Field;

/** The host's part of a start; and App.onCreate starts Koin and sets Picasso's singleton, both static: undone after each test. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** A device has an ANDROID_ID, which the app keeps as its device id; Robolectric's host has none. */
    public static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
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
