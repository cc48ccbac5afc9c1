// Stand-in for Play services' LocationServices (its fused client needs the Play services host): the fused client hands on to the platform's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, new Client(context));
    }

    /** The client's calls the app makes: last location, and updates by LocationCallback on a Looper. */
    @SuppressLint("MissingPermission")
    private static final class Client implements InvocationHandler {
        private final LocationManager manager;
        private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

        Client(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getLastLocation":
                    return Tasks.forResult(lastLocation());
                case "requestLocationUpdates":
                    if (args.length == 3 && args[1] instanceof LocationCallback) {
                        LocationCallback callback = (LocationCallback) args[1];
                        android.location.LocationListener listener = location ->
                                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                        removeUpdates(callback);
                        listeners.put(callback, listener);
                        // Only the GPS provider is asked, with a minimum distance of 0, and only
                        // the interval is read from the LocationRequest; Play services' fused
                        // client also uses other location sources and honours the request's
                        // priority.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                ((LocationRequest) args[0]).getIntervalMillis(), 0f, listener, (Looper) args[2]);
                        return Tasks.forResult(null);
                    }
                    break;
                case "removeLocationUpdates":
                    if (args[0] instanceof LocationCallback) {
                        removeUpdates((LocationCallback) args[0]);
                        return Tasks.forResult(null);
                    }
                    break;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "FusedLocationProviderClient over LocationManager";
            }
            // Every other client call throws here, including the requestLocationUpdates overloads
            // that take an Executor or a PendingIntent; Play services serves them.
            throw new UnsupportedOperationException(method.getName());
        }

        private void removeUpdates(LocationCallback callback) {
            android.location.LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
        }

        /** The newest fix any enabled provider has. */
        private Location lastLocation() {
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
            }
            return last;
        }
    }
}
