package app.media;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

import app.di.PreferenceStore;
import core.SdkEnvironment;

public abstract class GeolocationUtil {

    // lower bound of the accepted location delta time
    public static final long MIN_DELTA_TIME = TimeUnit.MINUTES.toMillis(5);

    /**
     * It represents the limit time after which we should consider the subscriber location as too much obsolete.
     * It equals to 2 * SubscriberDataUpdateInterval (in minutes), and is never less than five minutes.
     *
     * @return the accepted delta time in milliseconds
     */
    public static long getAcceptedLocationDeltaTime() {
        // The interval is in minutes, default 5; times 120000 is twice the interval in ms, e.g. 5
        // gives 600000 ms (10 minutes).
        long acceptedLocationDeltaTime = Math.max(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                .getLong(5L, "SubscriberDataUpdateInterval")
                * 120000L, MIN_DELTA_TIME);

        Logger.d(Pair.create("STWGeolocationUtil", "sortPositionListByDistance"),
                "GEOLOC_WHERE_ARE_YOU",
                "acceptedLocationDeltaTime = " + acceptedLocationDeltaTime);

        return acceptedLocationDeltaTime;
    }

}
