/*
 * Receives TelephonyCallback notifications and updates the shared
 * ActiveNetworkInfo.signalLevelCache with the signal level and a 5G NSA flag. Service-state
 * changes are only logged here, so the flag comes from display-info changes alone. No API-level or
 * permission check is made before reading TelephonyDisplayInfo.
 */
package app.media

import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import geolocation2.ActiveNetworkInfo

private const val GEOLOC = "GEOLOC"

class TelephonyCallbackHolder : TelephonyCallback(), TelephonyCallback.ServiceStateListener,
    TelephonyCallback.SignalStrengthsListener, TelephonyCallback.DisplayInfoListener {

    override fun onServiceStateChanged(serviceState: ServiceState) {
        Logger.d(Pair.create("SignalStrengthHelperUtil", "onServiceStateChangedAPI31"), GEOLOC, "onServiceStateChangedCalled : $serviceState")
    }

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        Logger.d(Pair.create("SignalStrengthHelperUtil", "onSignalStrengthsChangedAPI31"), GEOLOC, "signalStrength : $signalStrength")
        // Stays -1 when level throws SecurityException, and that -1 replaces any earlier level in
        // the cache.
        var signalLevel = -1
        try {
            signalLevel = signalStrength.level
        } catch (se: SecurityException) {
            Logger.e(Pair.create("SignalStrengthHelperUtil", "onSignalStrengthsChangedAPI31"), se, GEOLOC, "getLevel throw SecurityException!")
        }
        ActiveNetworkInfo.signalLevelCache.signalLevel = signalLevel
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        val overrideNetworkType = telephonyDisplayInfo.overrideNetworkType
        // The flag is set by an NR network type, LTE with the LTE_ADVANCED_PRO override, or either
        // NR override. Any other combination clears it; for example, plain LTE with no override
        // writes false.
        val is5GNsa: Boolean = (
                telephonyDisplayInfo.networkType == TelephonyManager.NETWORK_TYPE_NR ||
                        (telephonyDisplayInfo.networkType == TelephonyManager.NETWORK_TYPE_LTE && overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) ||
                        overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                        overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
                )
        with(ActiveNetworkInfo.signalLevelCache) {
            this.is5GNsaNetwork = is5GNsa
            Logger.d(Pair.create("SignalStrengthHelperUtil", "onDisplayInfoChangedPI31"), GEOLOC, "getOverrideNetworkType : $overrideNetworkType - is5GNsaNetwork : $is5GNsaNetwork")
        }
    }
}
