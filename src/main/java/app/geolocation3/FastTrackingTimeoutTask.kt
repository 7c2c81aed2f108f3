/*
 * Waits for the given timeout and then switches fast tracking off in every place it is recorded:
 * it clears the dispatcher flag, writes 0 as the stored end date, dispatches
 * FastTrackingRequestedByDispatcher(false) and leaves emergency mode. Both preference writes
 * happen before the event is dispatched.
 */
package app.geolocation3

import android.util.Pair
import app.di.PreferenceStore
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.delay

internal class FastTrackingTimeoutTask(private val timeoutMillis: Long) {

    suspend fun run() {
        // If the calling coroutine is cancelled during this delay, none of the reset steps below
        // run.
        delay(timeoutMillis)
        Logger.d(
            Pair.create("GeolocationManagerKt", "handleFastTrackingActivatedByDispatcher"),
            "GEOLOCATION",
            "timeout for fast tracking activated by dispatcher"
        )
        GeolocationManager.prefs.putFastTrackingActivatedByDispatcher(false)
        Logger.d(
            Pair.create("GeolocationProviderImpl", "putGeolocationFastTrackingEndDate"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "put geolocation fast tracking end date into pref"
        )
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong("fast_tracking_activated_by_dispatcher_end_date", 0L)
        GeolocationManager.dispatch(GeolocationEvents.FastTrackingRequestedByDispatcher(false))
        GeolocationManager.enableGeolocationEmergencyMode(false)
    }
}
