package app.location2;

import com.dormeren.smartms.lib.core.api.emergency.LocationCallback;

public final class LocationHolder {
    public static LocationHolder sInstance;
    public LocationCallback callback;

    public static LocationHolder getInstance() {

        synchronized (LocationHolder.class) {

            // The check sits inside the class lock, so concurrent first calls share one instance.
            if (sInstance == null) {
                LocationHolder instance = new LocationHolder();
                instance.callback = null;
                sInstance = instance;
            }
        }

        // Read outside the lock, so callers may see the instance only after a caller has set it.
        return sInstance;
    }
}
