package app.main

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.lib.logger.Logger

/**
 * Result of the SettingsMessageRequest that tells the server the geolocation device status
 * (GeolocManager): the status is stored as "GeolocationDeviceStatus" only once the server accepts
 * it, and the failures are only logged, so the stored status stays as it was. This is the
 * settings-callback role of the VisibilityHolder R8 merge (its (enabled, unused) constructor); that
 * merge cannot compile, so GeolocManager uses this class instead.
 */
class GeolocationStatusRequestCallback(
    private val context: Context,
    @JvmField val enabled: Boolean,
) : SettingsRequestCallback {

    override fun onSuccess() {
        Logger.d(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"), "GEOLOC",
            "send SettingsMessageRequest succeeds!"
        )
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(context), enabled, "GeolocationDeviceStatus")
    }

    override fun onErrorCode(errorCode: Int) {
        Logger.e(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"), "GEOLOC",
            "send SettingsMessageRequest error : $errorCode"
        )
    }

    override fun onFailure(reason: String?) {
        Logger.e(
            Pair.create("GeolocManager", "synchronizeGeolocationLocalStatus"), "GEOLOC",
            "send SettingsMessageRequest : result : $reason"
        )
    }
}
