/*
 * Receives legacy PhoneStateListener callbacks and writes their results into the shared
 * ActiveNetworkInfo.signalLevelCache. Signal-strength changes set the signal level, and both
 * service-state and display-info changes set a 5G NSA flag. Because two callbacks write
 * is5GNsaNetwork, whichever arrived last decides its value.
 */
package app.media

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import geolocation2.ActiveNetworkInfo
import androidx.core.content.ContextCompat

private const val GEOLOC = "GEOLOC"

@Suppress("DEPRECATION")
class PhoneStateListenerHolder : PhoneStateListener() {
    val signalState = ActiveNetworkInfo.signalLevelCache

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        // Stays -1 when level throws SecurityException, so readers see -1 instead of the previous
        // level.
        var signalLevel = -1
        try {
            signalLevel = signalStrength!!.level
        } catch (se: SecurityException) {
            Logger.e(Pair.create("SignalStrengthHelperUtil", "onSignalStrengthsChanged"), se, GEOLOC, "getLevel throw SecurityException!")
        }
        signalState.signalLevel = signalLevel
    }

    override fun onServiceStateChanged(serviceState: ServiceState?) {
        // A null service state becomes empty text and so clears the flag. Otherwise the flag is
        // found by searching the state's text form for an NR state of CONNECTED or NOT_RESTRICTED.
        val serviceStateStr = serviceState?.toString() ?: ""
        val networkState = ActiveNetworkInfo.signalLevelCache
        networkState.is5GNsaNetwork = serviceStateStr.contains("nrState=CONNECTED") ||
                serviceStateStr.contains("nrState=NOT_RESTRICTED")
        Logger.d(Pair.create("SignalStrengthHelperUtil", "onServiceStateChanged"), GEOLOC, "is5GNsaNetwork : ${networkState.is5GNsaNetwork}")
    }

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        // From API 31 on, if BLUETOOTH_CONNECT is not granted, the callback returns before calling
        // super or touching the cache, and the previous flag stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(SdkEnvironment.sdkState.context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Logger.w(Pair.create("SignalStrengthHelperUtil", "onDisplayInfoChanged"), GEOLOC, "BLUETOOTH PERMISSION NOT GRANTED!!!")
                return
            }
        }
        super.onDisplayInfoChanged(telephonyDisplayInfo)
        // TelephonyDisplayInfo fields are read only from API 30 on, and the NR_ADVANCED override
        // is checked only from API 31, where that constant exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val overrideNetworkType = telephonyDisplayInfo.overrideNetworkType
            // The flag is set by an NR network type, LTE with override value 2, the NR_NSA
            // override or the NR_ADVANCED override; any other combination writes false.
            val is5GNsa = (telephonyDisplayInfo.networkType == TelephonyManager.NETWORK_TYPE_NR ||
                    (telephonyDisplayInfo.networkType == TelephonyManager.NETWORK_TYPE_LTE && overrideNetworkType == 2) ||
                    overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED))
            with(ActiveNetworkInfo.signalLevelCache) {
                this.is5GNsaNetwork = is5GNsa
                Logger.d(Pair.create("SignalStrengthHelperUtil", "onDisplayInfoChanged"), GEOLOC, "getOverrideNetworkType : $overrideNetworkType - is5GNsaNetwork : $is5GNsaNetwork")
            }
        }
    }
}
