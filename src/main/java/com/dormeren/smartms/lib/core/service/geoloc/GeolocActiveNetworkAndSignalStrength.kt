/*
 * Starts and stops signal strength monitoring on the device's telephony service, choosing the
 * platform API by Android version. Registration creates a listener, stores it in
 * SignalStrengthListeners and hands it to TelephonyManager. Unregistration reads that stored
 * listener back, detaches it and clears the field. Both calls launch their work on the SDK's
 * application coroutine scope and return without waiting for it, so a caller cannot see whether
 * the work succeeded.
 */
package com.dormeren.smartms.lib.core.service.geoloc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Pair
import androidx.core.content.ContextCompat
import core.SdkEnvironment
import com.dormeren.smartms.lib.logger.Logger
import executor.ExecutorProvider
import kotlinx.coroutines.launch
import signalstrength.SignalStrengthListeners

object GeolocActiveNetworkAndSignalStrength {

    private const val TAG = "GeolocActiveNetworkAndSignalStrength"

    /**
     * Register on active network to receive signal strength change updates.
     */
    fun registerForSignalStrengthUpdates(context: Context) {
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // The permission is read once up front and only matters on the pre-Android-12 path,
            // where it gates the display info event.
            val hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED

            // getSystemService can yield null here; then a warning is logged and nothing is
            // registered or stored.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (telephonyManager == null) {
                Logger.w(Pair.create(TAG, "registerForSignalStrengthUpdates"), "GEOLOC", "telephonyManager is null")
                return@launch
            }

            // From Android 12 (S) the TelephonyCallback API is used, and its callbacks run on the
            // shared executor passed in below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val telephonyCallback = SignalStrengthListeners.TelephonyCallbackImpl()
                // Stored before registering so unregisterFromSignalStrengthUpdates can remove this
                // same instance.
                SignalStrengthListeners.telephonyCallback = telephonyCallback
                Logger.i(Pair.create(TAG, "registerForSignalStrengthUpdates"), "GEOLOC", "register to TelephonyCallback ")
                val executor = ExecutorProvider.executorService
                telephonyManager.registerTelephonyCallback(executor, telephonyCallback)
            } else {
                val phoneStateListener = SignalStrengthListeners.PhoneStateListenerImpl()
                SignalStrengthListeners.phoneStateListener = phoneStateListener
                // Event bits are OR-ed together: below Q only signal strengths, from Q service
                // state as well, and from R display info too, but only when READ_PHONE_STATE is
                // granted, since the platform guards that event by this permission.
                var flag = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    flag = flag or PhoneStateListener.LISTEN_SERVICE_STATE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasReadPhoneStatePermission) {
                        flag = flag or PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED
                        Logger.i(Pair.create(TAG, "registerForSignalStrengthUpdates"), "GEOLOC", "PermissionGrantedFlag")
                    }
                }
                Logger.i(Pair.create(TAG, "registerForSignalStrengthUpdates"), "GEOLOC", "listen for PhoneStateListener with flags = $flag")
                telephonyManager.listen(phoneStateListener, flag)
            }
        }
    }

    /**
     * Unregister from active network updates
     */
    fun unregisterFromSignalStrengthUpdates(context: Context) {
        SdkEnvironment.mApplicationCoroutineScope.launch {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (telephonyManager == null) {
                Logger.w(Pair.create(TAG, "unregisterFromSignalStrengthUpdates"), "GEOLOC", "telephonyManager is null")
                return@launch
            }

            // Unregistration follows the same SDK split as registration, so it reads the field
            // that the matching registration path filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Null means nothing was registered or it was already removed; the call then has
                // no effect, so unregistering twice does nothing more.
                if (SignalStrengthListeners.telephonyCallback != null) {
                    Logger.i(Pair.create(TAG, "unregisterFromSignalStrengthUpdates"), "GEOLOC", "unregister from TelephonyCallback ")
                    telephonyManager.unregisterTelephonyCallback(SignalStrengthListeners.telephonyCallback!!)
                    SignalStrengthListeners.telephonyCallback = null
                }
            } else {
                if (SignalStrengthListeners.phoneStateListener != null) {
                    Logger.i(Pair.create(TAG, "unregisterFromSignalStrengthUpdates"), "GEOLOC", "remove listen to PhoneStateListener (flags = LISTEN_NONE)")
                    // Listening with LISTEN_NONE is how the older API detaches a listener; the
                    // field is then cleared for the next registration.
                    telephonyManager.listen(SignalStrengthListeners.phoneStateListener, PhoneStateListener.LISTEN_NONE)
                    SignalStrengthListeners.phoneStateListener = null
                }
            }
        }
    }
}
