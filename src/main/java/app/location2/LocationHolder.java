package app.location2;

import com.dormeren.smartms.lib.core.api.emergency.LocationCallback;

public final class LocationHolder {
    public static LocationHolder sInstance;

    /** The probe scenario's last position: latitude, longitude and address ("" when unknown). */
    public static kotlin.Triple<String, String, String> location = new kotlin.Triple<>("", "", "");

    /** The same position as a flow, for the probe screens that observe it. */
    public static final kotlinx.coroutines.flow.MutableStateFlow<kotlin.Triple<String, String, String>> locationFlow =
            kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(new kotlin.Triple<>("", "", ""));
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
