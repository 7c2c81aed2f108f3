package valviro

import app.api.EventBus

import app.account.AccountManager

import app.di.PreferenceStore

import core.SdkEnvironment

import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent

/**
 * Object class used to manage blocked access states for the Lone Worker feature.
 */
object ValviRoAccessController : EventBus() {

    /** Cached blocked state; null until it is computed. */
    @JvmField
    var accessBlocked: Boolean? = null

    // The names the callers reach the controller by.
    @JvmField
    val instance: ValviRoAccessController = this

    @JvmStatic
    fun getInstance(): ValviRoAccessController = this

    /**
     * Checks whether the user has saved profile settings.
     *
     * @return true if profile settings exist, false otherwise.
     */
    @JvmStatic
    fun hasUserProfileSettings(): Boolean {
        val context = SdkEnvironment.sdkState.context
        val configured = AccountManager.isSettingsModificationAllowed(context)
        // Profile settings count as present only when user settings are configured and a non-zero
        // file timestamp was saved.
        return configured && PreferenceStore.getPreferences(context).getLong(0L, "UserProfileSettingsFileTimestamp") != 0L
    }

    /**
     * Determines if access to the Lone Worker feature should be blocked based on
     * device calibration, whether the user may change the feature, and user profile settings.
     *
     * @return true if access is blocked, false otherwise.
     */
    @JvmStatic
    fun isAccessToValviRoBlocked(): Boolean {
        // The result is cached after the first call; handleAccessBlockedChanged clears it to force
        // a new check.
        if (accessBlocked == null) {
            val context = SdkEnvironment.sdkState.context
            val allowUserToChangeValviRo = PreferenceStore.getPreferences(context).getBoolean("Allow_User_To_Change_Lone_Worker", true)
            val deviceCalibrated = STWValviRoManager.getInstance().isDeviceCalibrated
            STWLoggerHelper.LOGGER.d(
                Pair.create("ValviRoManagerKt", "isAccessToValviRoBlocked"),
                "SETTINGS|SETTINGS_USER",
                """allowUserToChangeValviRo : $allowUserToChangeValviRo &isSettingsModificationAllowed = ${hasUserProfileSettings()} & calibrationIsDone = $deviceCalibrated """
            )

            // Access is blocked only when no profile settings exist, the user may not change the
            // feature and the device is calibrated; any one of those conditions unblocks it.
            accessBlocked = when {
                hasUserProfileSettings() -> {
                    false
                }
                allowUserToChangeValviRo -> {
                    false
                }
                !deviceCalibrated -> {
                    false
                }
                else -> {
                    true
                }
            }
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("ValviRoManagerKt", "isAccessToValviRoBlocked"),
            "SETTINGS|SETTINGS_USER", "isAccessToValviRoBlocked : $accessBlocked"
        )
        // Falls back to blocked if the cache is still null.
        return accessBlocked ?: true
    }

    /**
     * Handles changes in the access blocked state.
     * If the state changes, it triggers an event indicating the new state.
     */
    fun handleAccessBlockedChanged() {
        // The old value must be read before the cache is cleared, so the comparison reflects the
        // change in settings; an event is posted only when the state actually flips.
        val old = isAccessToValviRoBlocked()
        accessBlocked = null
        val new = isAccessToValviRoBlocked()
        STWLoggerHelper.LOGGER.d(
            Pair.create("ValviRoManagerKt", "handleAccessBlockedChanged"),
            "SETTINGS|SETTINGS_USER", "oldValue : $old && newValue = $new "
        )
        if (old != new) {
            dispatch(
                ValviRoProtectionEvent.ValviRoProtectionFeaturesAllowed(
                    new,
                    "lone.worker.protection.block.access.allowed"
                )
            )
        }
    }
}
