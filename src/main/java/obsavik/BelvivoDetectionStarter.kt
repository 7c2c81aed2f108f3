/*
 * Starts belvivo detection through STWBelvivoDetectionApi only when every gate passes, checked in
 * order: the belvivo_detection_option boolean resource, an authenticated and synced account, then
 * both the stored user flag and STWEmergencyApi's permission for emergency calls. Sensitivity and
 * the two periods come from shared preferences, with fallback defaults when a key is missing.
 * CallSessionListener calls start again after a tracked call session stops, so every gate is
 * checked again on each resume.
 */
package obsavik

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import logging.LogHelper
import preferences.PreferenceHelper

object BelvivoDetectionStarter {
    /**
     * A null context passes the resource check but throws NullPointerException at the account
     * check, where context!! is applied.
     */
    fun start(context: Context?) {
        if (!LogHelper.readBoolean(R.bool.belvivo_detection_option)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BelvivoDetectionService", "startBelvivoDetection"),
                "SETTINGS|BELVIVO_DETECTION",
                "Feature option deactivated"
            )
            return
        }
        val accountManager: STWAccountManager = STWAccountManager.getInstance()
        if (!accountManager.isUserAuthenticatedAndAccountSynced(context!!)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BelvivoDetectionService", "startBelvivoDetection"),
                "SETTINGS|BELVIVO_DETECTION",
                "can't open App'"
            )
            return
        }
        // A missing key reads as false, so detection stays off until true has been stored under
        // this key.
        val isBelvivoDetectionEnabled: Boolean = PreferenceHelper.getSharedPreferences(context)
            .getBoolean("belvivo_detection_feature_enabled", false)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "startBelvivoDetection"),
            "SETTINGS|BELVIVO_DETECTION",
            "isBelvivoDetectionEnabled = $isBelvivoDetectionEnabled"
        )
        val isEmergencyCallAllowed: Boolean = STWEmergencyApi.isEmergencyCallAllowed()
        // If either flag is false the method returns without calling stopBelvivoDetection, so any
        // detection already running is left as it is.
        if (isBelvivoDetectionEnabled && isEmergencyCallAllowed) {
            // The value is stored as a Float and widened, so the default 0.6f becomes
            // 0.6000000238418579 as a Double.
            val accelerometerSensitivity =
                PreferenceHelper.getSharedPreferences(context)
                    .getFloat(
                        "belvivo_detection_sensitivity_value",
                        0.6f
                    ).toDouble()
            // Both periods are passed on as stored, with defaults of 1 and 15; their units are set
            // by startBelvivoDetection.
            val periodToTriggerAlarm =
                PreferenceHelper.getSharedPreferences(context)
                    .getLong(
                        "belvivo_detection_period_to_trigger_alarm",
                        1L
                    )
            val periodPreAlarm =
                PreferenceHelper.getSharedPreferences(context)
                    .getLong("belvivo_detection_period_pre_alarm", 15L)
            STWBelvivoDetectionApi.startBelvivoDetection(
                context,
                accelerometerSensitivity,
                periodToTriggerAlarm,
                periodPreAlarm
            )
        }
    }
}
