// Stand-in for Firebase Crashlytics (a crash-report service, not rebuilt here): keeps the keys and logs what it would report.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, String> keys = new HashMap<>();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "user " + userId + " " + keys, throwable);
    }
}
