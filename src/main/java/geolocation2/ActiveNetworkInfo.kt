package geolocation2

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

/**
 * The device's active network as the geolocation reports give it (log tag
 * "SignalStrengthHelperUtil"): its type ("None", "NA", "2G" to "5G", "WIFI", the PhoneItem
 * labels) and signal level. The cellular level and the 5G NSA flag are kept up to date in
 * [signalLevelCache] by the registered TelephonyCallback (API 31+) or PhoneStateListener.
 */
object ActiveNetworkInfo {

    /** The shared cellular signal state, written by the listeners. */
    class SignalLevelCache {
        /** -1 while unknown. */
        @JvmField
        var signalLevel: Int = -1

        @JvmField
        var is5GNsaNetwork: Boolean = false

        @JvmField
        var telephonyCallback: TelephonyCallback? = null

        @JvmField
        var phoneStateListener: PhoneStateListener? = null
    }

    @JvmField
    val signalLevelCache = SignalLevelCache()

    /** The network type label and its signal level (-1 when unknown). */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getNetworkTypeAndSignalStrength(context: Context): Pair<String, Int> {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return Pair.create("None", -1)
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            @Suppress("DEPRECATION")
            val level = wifiManager?.connectionInfo?.rssi?.let { WifiManager.calculateSignalLevel(it, 5) } ?: -1
            return Pair.create("WIFI", level)
        }
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return Pair.create("NA", -1)
        }
        val networkType = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.dataNetworkType
                ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
        } catch (e: SecurityException) {
            Logger.e(Pair.create("SignalStrengthHelperUtil", "getNetworkTypeAndSignalStrength"), e, "GEOLOC", "READ_PHONE_STATE not granted")
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        val label = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> if (signalLevelCache.is5GNsaNetwork) "5G" else "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "NA"
        }
        return Pair.create(label, signalLevelCache.signalLevel)
    }
}
