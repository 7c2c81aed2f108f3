package com.dormeren.smartms.lib.core.api.geolocation

import android.content.Context
import android.util.Pair
import app.beacon.SwBeaconManager
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.logger.Logger

/**
 * Entry point to the sdk Beacon features
 *
 */
class STWBeaconManager private constructor() {
    /**
     * Enable or disable the beacon service
     *
     * @param enabled to enable or disable beacon service
     * @param context app context
     * @param callback to notify about the beacon service result or errors
     */
    fun enableBeaconService(context: Context, enabled: Boolean, callback: STWBeaconServiceCallback?) {
        // Passes straight through to SwBeaconManager, and a null callback is forwarded unchanged.
        SwBeaconManager.getInstance().enableBeaconService(context, enabled, callback)
    }

    fun isBeaconServiceAllowed(context: Context): Boolean {
        return STWGeolocationApi.isBeaconServiceAllowed(context)
    }

    fun isBeaconActivated(context: Context): Boolean {
        return SwBeaconManager.getInstance().isBeaconActivated(context)
    }

    companion object {

        private const val CLASS_NAME = "STWBeaconManager"

        private var mInstance: STWBeaconManager? = null

        /**
         * Synchronized so concurrent first calls create and log only one instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): STWBeaconManager {
            if (mInstance == null) {
                Logger.i(
                    Pair.create(
                        CLASS_NAME,
                        "getInstance"
                    ),
                    "VOIP",
                    "initialize STWBeaconManager singleton"
                )
                mInstance = STWBeaconManager()
            }
            // Never null here, because the branch above assigns the instance under the same lock.
            return mInstance as STWBeaconManager
        }
    }
}
