/*
 * Handles Knox licence callbacks. Licence state changes are saved under the
 * "isKnoxLicenceActivated" preference, which HardwareEventHandler2 reads before requesting
 * activation. The handler also supplies the licence key and reports whether the device is on a
 * restricted network the app is not yet allowed on. Once permission is granted, it enables the
 * restricted-network capability. It keeps no fields; all state lives in preferences and the
 * library singletons.
 */
package app.hardware

import android.util.Pair
import app.util.DeviceCompatibility
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWHardwareApi
import com.dormeren.smartms.lib.hardware.api.devices.IKnoxLicenceCallback
import com.dormeren.smartms.lib.hardware.api.devices.STWKnoxLicenceManager
import preferences.PreferenceHelper

class KnoxLicenceCallbackHandler : IKnoxLicenceCallback {
    override fun onLicenseStateChanged(isActivated: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("HardwareMainManager", "onLicenseStateUpdated"), "HARDWARE", "Licence state is updated, new status = $isActivated")
        // Storing the flag means later library-1 reports skip the activation request once it is
        // true.
        PreferenceHelper.getPreferenceHelper(MainApplication.context).putBoolean("isKnoxLicenceActivated", isActivated)
    }

    override fun knoxLicenceKey(): String? {
        // Prefers the key from STWHardwareApi and uses the bundled string resource only when that
        // returns null.
        return STWHardwareApi.getKnoxKey(MainApplication.context) ?: MainApplication.context.resources.getString(R.string.knox_licence_key)
    }

    override fun isForRestrictedNetwork(): Boolean {
        val appAllowedOnRestrictedNetwork = STWKnoxLicenceManager.getInstance().isAppAllowedOnRestrictedNetwork(MainApplication.context,MainApplication.context.packageName)
        // Returns true only when both conditions hold. For example, an app already allowed yields
        // false even on a restricted network.
        return DeviceCompatibility.isRestrictedSamsungNetwork(MainApplication.context) &&
                !appAllowedOnRestrictedNetwork
    }

    override fun onAppBecomeAllowedToRestrictedNetwork(isAllowed: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("HardwareMainManager", "onAppBecomeAllowedToRestrictedNetwork"), "HARDWARE", "App become allowed to restricted network : $isAllowed")
        // A false value is only logged; nothing is disabled.
        if (isAllowed) {
            val isRestricted = STWAccountManager.getInstance().getRestrictedNetworkCapability(MainApplication.context)
            val isPublicInternetFallbackEnabled = STWAccountManager.getInstance().isDedicatedNetFallbackEnabled(MainApplication.context)
            // Passes the account's restricted capability and fallback setting so the configuration
            // applies them now that permission is granted.
            STWConfiguration.enableRestrictedNetworkCapabilityAfterPermissionGranted(MainApplication.context, isRestricted, isPublicInternetFallbackEnabled)
        }
    }



}
