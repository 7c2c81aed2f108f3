package com.dormeren.smartms.lib.core.api.geolocation

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.geolocation.ChangeTrackingRuleCallbackHelper
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.lib.logger.Logger

/**
 * Outcome of the settings request that changes the active geolocation tracking rule: once the
 * server accepts it, the rule is stored as the active one ("ActiveGeolocationTrackingRule", the
 * preference the location monitoring reads) and the result reported true; a refused or failed
 * request reports false (ChangeTrackingRuleCallbackHelper turns false into error 9). The shape of
 * pellanor.GeolocSettingsCallback for the GeolocationActivated setting.
 */
class TrackingRuleSettingsCallback(
    private val context: Context,
    private val trackingRuleUuid: String?,
    private val result: ChangeTrackingRuleCallbackHelper
) : SettingsRequestCallback {

    override fun onSuccess() {
        Logger.d(Pair.create("GeolocManager", "changeGeolocationTrackingRuleRequest"), "GEOLOC",
            "send SettingsMessageRequest succeeds!")
        PreferenceStore.getPreferences(context).putString("ActiveGeolocationTrackingRule", trackingRuleUuid)
        result.deliverResult(true)
    }

    override fun onErrorCode(errorCode: Int) {
        Logger.e(Pair.create("GeolocManager", "changeGeolocationTrackingRuleRequest"), "GEOLOC",
            "send SettingsMessageRequest error : $errorCode")
        result.deliverResult(false)
    }

    override fun onFailure(reason: String) {
        Logger.e(Pair.create("GeolocManager", "changeGeolocationTrackingRuleRequest"), "GEOLOC",
            "send SettingsMessageRequest failed : $reason")
        result.deliverResult(false)
    }
}
