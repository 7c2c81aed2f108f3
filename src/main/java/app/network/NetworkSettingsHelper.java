/*
 * Answers connectivity questions from the active network's capabilities as reported by
 * ConnectivityManager. isConnected uses a caller-supplied context and accepts any of five
 * transports, while isOnWifiNetwork uses the application context and checks Wi-Fi alone. Both
 * return false when the connectivity service is missing or no capabilities are found, and both log
 * their outcome.
 */
package app.network;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Pair;

import logging.LogHelper;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LoggerDelegate;

public abstract class NetworkSettingsHelper {
   /**
    * An exception during the lookup is caught, logged as an error and returned as false instead of
    * reaching the caller.
    */
   public static boolean isConnected(Context context) {
      boolean result = false;

      LoggerDelegate logger;
      Pair logTag;
      boolean connected;
      try {
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
         if (connectivityManager == null) {
            logger = LOGGER;
            logTag = Pair.create("NetworkSettingsHelper", "isConnected");
            logger.w(logTag, "NETWORK", "connectivityManager is null");
            return false;
         }

         NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
         // Wi-Fi, cellular, Ethernet, Bluetooth or VPN transport
         if (capabilities != null && (capabilities.hasTransport(1) || capabilities.hasTransport(0) || capabilities.hasTransport(3) || capabilities.hasTransport(2) || capabilities.hasTransport(4))) {
            connected = true;
         } else {
            connected = false;
         }

         LoggerDelegate debugLogger = LOGGER;
         Pair debugTag = Pair.create("NetworkSettingsHelper", "isOnWifiNetwork");
         debugLogger.d(debugTag, "VOIP_WIFI_LOCK|NETWORK", "isOnWifiNetwork for 23+ = " + connected);
      } catch (Exception e) {
         logger = LOGGER;
         logTag = Pair.create("NetworkSettingsHelper", "isConnected");
         logger.e(logTag, "NETWORK", "isConnected method check failed");
         return result;
      }

      // Reached only on success after the debug log; result stays false on every early return.
      result = connected;
      return result;
   }

   /**
    * Unlike isConnected, nothing is caught here, so an exception from the lookup propagates to the
    * caller.
    */
   public static boolean isOnWifiNetwork() {
      ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getContext().getSystemService("connectivity");
      if (connectivityManager == null) {
         LOGGER.w(Pair.create("NetworkSettingsHelper", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|NETWORK", "connectivityManager is null");
         return false;
      } else {
         NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
         boolean onWifi = false;
         // Wi-Fi transport
         if (capabilities != null && capabilities.hasTransport(1)) {
            onWifi = true;
         }

         LogHelper.logValue("isOnWifiNetwork for 23+ = ", onWifi, LOGGER, Pair.create("NetworkSettingsHelper", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|NETWORK");
         return onWifi;
      }
   }
}
