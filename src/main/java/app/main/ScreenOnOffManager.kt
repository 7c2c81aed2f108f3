/*
 * Registers one broadcast receiver for screen-on and screen-off events and manages a
 * reference-counted Wi-Fi lock. Both are kept in companion fields, so every instance shares them.
 * registerScreenReceiver creates a ScreenOnOffReceiver bound to the calling manager and sets
 * receiverRegistered. unregisterScreenReceiver clears that flag, so registration and
 * unregistration are meant to alternate. keepWifiOn builds the lock on first use and then acquires
 * or releases it.
 */
package app.main

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ScreenOnOffManager {

    /**
     * Registers the screen on/off receiver unless it is already registered.
     */
    fun registerScreenReceiver(context: Context) {
        // The flag is shared through the companion, so a second manager instance also skips
        // registration once any instance has registered.
        if (Companion.receiverRegistered) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ScreenOnOffManager", "initScreenOnOffReceiver"),
                "RECEIVER",
                "initScreenOnOffReceiver : already registered ScreenOnOffReceiver"
            )
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("ScreenOnOffManager", "initScreenOnOffReceiver"),
            "RECEIVER",
            "initScreenOnOffReceiver : register ScreenOnOffReceiver"
        )
        // One filter matches both actions, so a single receiver handles screen-on and screen-off.
        val screenFilter: IntentFilter =
            IntentFilter(Intent.ACTION_SCREEN_ON).apply {
                addAction(
                    Intent.ACTION_SCREEN_OFF
                )
            }
        // Each registration replaces the companion reference, and unregisterScreenReceiver later
        // passes that same object to unregisterReceiver.
        screenReceiver = ScreenOnOffReceiver(this)
        // From API 33 the receiver is registered as not exported, so other apps cannot send it
        // these actions; earlier versions use the two-argument overload.
        if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                screenReceiver!!,
                screenFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(
                screenReceiver,
                screenFilter
            )
        }
        // The flag is set only after registerReceiver returns, so if registration throws, the flag
        // stays false.
        Companion.receiverRegistered = true
    }

    companion object {
        @JvmField
        var screenReceiver: ScreenOnOffReceiver? = null
        @JvmField
        var receiverRegistered: Boolean = false
        @JvmField
        var wifiLock: WifiManager.WifiLock? = null

        @JvmField
        var instance: ScreenOnOffManager? = null

        @JvmStatic
        fun getInstance(): ScreenOnOffManager? {
            synchronized(ScreenOnOffManager::class.java) {
                if (instance == null) {
                    instance = ScreenOnOffManager()
                }
            }
            return instance
        }

        @JvmStatic
        fun keepWifiOn(keepOn: Boolean) {
            // The lock is created once and then reused; if no WifiManager is available, the lock
            // stays null and the call does nothing.
            if (wifiLock == null) {
                val wm: WifiManager? = MainApplication.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager?
                if (wm != null) {
                    // High-performance mode is used from API 29; older versions get full mode.
                    wifiLock = wm.createWifiLock(if (VERSION.SDK_INT >= VERSION_CODES.Q) WifiManager.WIFI_MODE_FULL_HIGH_PERF else WifiManager.WIFI_MODE_FULL, "RECEIVER")
                    // With reference counting, each acquire needs its own release: two
                    // keepWifiOn(true) calls followed by one keepWifiOn(false) leave the lock
                    // held.
                    wifiLock!!.setReferenceCounted(true)
                }
            }

            val lock = wifiLock
            if (lock != null) {
                if (keepOn) {
                    lock.acquire()
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ScreenOnOffManager", "keepWiFiOn"),
                        "RECEIVER",
                        "Acquired WiFi lock"
                    )
                } else {
                    // Releasing only while the lock is held turns extra keepWifiOn(false) calls
                    // into no-ops instead of releasing an unheld lock.
                    if (lock.isHeld()) {
                        wifiLock!!.release()
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ScreenOnOffManager", "keepWiFiOn"),
                            "RECEIVER",
                            "Released WiFi lock"
                        )
                    }
                }
            }
        }

        /**
         * Unregisters screen on/off receiver.
         */
        @JvmStatic
        fun unregisterScreenReceiver(context: Context) {
            if (receiverRegistered) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ScreenOnOffManager", "unregisterScreenOnOffReceiver"),
                    "RECEIVER",
                    "unregisterScreenOnOffReceiver : unregister previously ScreenOnOffReceiver"
                )
                // A failed unregister is logged and the flag is still cleared, so a later
                // registerScreenReceiver call is not blocked.
                try {
                    context.unregisterReceiver(screenReceiver)
                } catch (e: Exception) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("ScreenOnOffManager", "unregisterScreenOnOffReceiver"),
                        "RECEIVER",
                        e.message
                    )
                }
                receiverRegistered = false
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ScreenOnOffManager", "unregisterScreenOnOffReceiver"),
                    "RECEIVER",
                    "unregisterScreenOnOffReceiver : ScreenOnOffReceiver not registered"
                )
            }
        }
    }
}
