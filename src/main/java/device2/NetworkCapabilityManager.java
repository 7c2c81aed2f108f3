/*
 * Holds the process-wide state for reaching a restricted cellular network. It files a listen and a
 * request with the platform, binds the whole process to the network those callbacks report, and
 * after each successful bind schedules a deferred VoIP reset. requestCellularNetwork must run
 * first, since it assigns connectivityManager and callback, which CellularNetworkCallback and
 * bindNetworkForProcess check. The instance itself is the lock that bindNetworkForProcess and
 * CellularNetworkCallback.onLost share.
 */
package device2;

import app.util.DeferredActionRunnable;

import account.AccountManager;

import app.media.CommonUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public final class NetworkCapabilityManager {

    public static final NetworkCapabilityManager INSTANCE = new NetworkCapabilityManager();

    /**
     * Assigned lazily in requestCellularNetwork from the context's connectivity service; it stays
     * null until then.
     */
    public ConnectivityManager connectivityManager;
    /**
     * Set only after requestNetwork succeeds, so a failed or skipped request lets the next call
     * try again.
     */
    public boolean registered = false;
    /**
     * Main-looper handler that holds the pending VoIP reset; resetVoipConnections replaces it on
     * each call.
     */
    public Handler handler = null;

    /**
     * Request callback. It is non-null once a request was attempted, which enables the handlers in
     * CellularNetworkCallback and makes the next attempt unregister the old pair first.
     */
    public CellularNetworkCallback callback;
    /**
     * Listen callback, registered with the same kind of request as callback.
     */
    private CellularNetworkCallback listenCallback;

    public final void requestCellularNetwork(Context context) {

        // Once a request has succeeded, later calls do nothing, even if the account configuration
        // has changed since.
        if (registered) {
            Logger.d(Pair.create("NetworkCapabilityManager", "requestCellularNetwork"),
                    "CONFIGURATION", " already registered on restricted network capabilities changes !");
            return;
        }

        int networkCapability = AccountManager.INSTANCE.getRestrictedNetworkCapability(context);

        // These four checks, like the two platform permission checks below, only feed the debug
        // logs; the request goes ahead whatever they return.
        boolean isApnPermissionGranted = CommonUtil.checkPermissionGranted(context, "com.samsung.android.knox.permission.KNOX_APN");
        boolean isCriticalCommunicationsGranted = CommonUtil.checkPermissionGranted(context, "com.samsung.android.knox.permission.KNOX_CRITICAL_COMMUNICATIONS");
        boolean isCustomSystemGranted = CommonUtil.checkPermissionGranted(context, "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM");
        boolean isKnoxCustomSystemGranted = CommonUtil.checkPermissionGranted(context, "com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM");

        Logger.d(
                Pair.create("NetworkCapabilityManager", "requestCellularNetwork"),
                "CONFIGURATION",
                "isApnPermissionGranted = " + isApnPermissionGranted
                        + "  isCriticalCommunicationsGranted = " + isCriticalCommunicationsGranted
                        + " isCustomSystemGranted = " + isCustomSystemGranted
                        + " isKnoxCustomSystemGranted = " + isKnoxCustomSystemGranted
        );

        boolean connectivityInternalPermissionGranted = context.checkSelfPermission("android.permission.CONNECTIVITY_INTERNAL") == PackageManager.PERMISSION_GRANTED;
        boolean connectivityUseRestrictedNetworksGranted = context.checkSelfPermission("android.permission.CONNECTIVITY_USE_RESTRICTED_NETWORKS") == PackageManager.PERMISSION_GRANTED;

        Logger.d(
                Pair.create("NetworkCapabilityManager", "requestCellularNetwork"),
                "CONFIGURATION",
                " android.permission.CONNECTIVITY_INTERNAL granted = " + connectivityInternalPermissionGranted
        );
        Logger.d(
                Pair.create("NetworkCapabilityManager", "requestCellularNetwork"),
                "CONFIGURATION",
                " android.permission.CONNECTIVITY_USE_RESTRICTED_NETWORKS granted = " + connectivityUseRestrictedNetworksGranted
        );

        // A capability value of 1 means no restricted network is configured, so nothing is
        // requested and registered stays false.
        if (networkCapability == 1) {
            Logger.i(
                    Pair.create("NetworkCapabilityManager", "requestCellularNetwork"), "CONFIGURATION",
                    "restricted network capability is not enabled "
            );
            return;
        }
        boolean isDedicatedNetFallBackEnable = AccountManager.INSTANCE.isDedicatedNetFallbackEnabled(context);
        Logger.i(
                Pair.create("NetworkCapabilityManager", "requestCellularNetwork"), "CONFIGURATION",
                "request for a cellular network : restricted network type = "
                        + networkCapability + " - isFallbackAllowed = " + isDedicatedNetFallBackEnable
        );
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        // A value of 2 asks for the CBS capability. Any other value asks for MCX, but only on API
        // 29 and later, so on older releases the request carries the cellular transport alone.
        if (networkCapability == 2)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_CBS);
        else if (Build.VERSION.SDK_INT >= 29)
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_MCX);

        // An earlier attempt whose requestNetwork threw has left both callbacks set, so they are
        // removed before new ones are created. An IllegalArgumentException for a callback the
        // platform does not know is logged and ignored.
        if (callback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(listenCallback);
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException e) {
                Logger.e(Pair.create("NetworkCapabilityManager", "requestCellularNetwork"), e, "CONFIGURATION",
                        "Error when execute unregisterNetworkCallback");
            }
        }
        // The listen and the request each use their own callback instance, since the platform
        // rejects a callback that is already registered.
        callback = new CellularNetworkCallback(this, context);
        listenCallback = new CellularNetworkCallback(this, context);
        // The listen is filed before the try, so an exception here propagates to the caller and
        // leaves registered false.
        connectivityManager.registerNetworkCallback(builder.build(), listenCallback);
        try {
            // builder.build() is called a second time, so each registration gets its own
            // NetworkRequest.
            connectivityManager.requestNetwork(builder.build(), callback);
            registered = true;
        } catch (Exception e) {
            Logger.e(Pair.create("NetworkCapabilityManager", "requestCellularNetwork"), e,
                    "CONFIGURATION", "Exception when requesting network with restricted capability !");
        }
    }

    /**
     * Synchronized on the instance, the same monitor that onLost uses. Rebinding to the network
     * that is already bound returns early, so duplicate onAvailable events from the two callbacks
     * lead to one VoIP reset.
     */
    public final synchronized void bindNetworkForProcess(Network network) {
        if (connectivityManager == null) {
            Logger.w(
                    Pair.create("NetworkCapabilityManager", "bindNetworkForProcess"),
                    "CONFIGURATION", "connectivityManager is not initialized "
            );
            return;
        }
        Logger.i(Pair.create("NetworkCapabilityManager", "bindNetworkForProcess"),
                "CONFIGURATION", "network = " + network.toString());
        Network boundNetwork = connectivityManager.getBoundNetworkForProcess();
        if (boundNetwork != null && boundNetwork.equals(network)) {
            Logger.i(Pair.create("NetworkCapabilityManager", "bindNetworkForProcess"),
                    "CONFIGURATION", "network is already bounded ! ");
            return;
        }
        // A true result means the binding took effect, and only then are VoIP connections reset.
        boolean wasBound = connectivityManager.bindProcessToNetwork(network);
        if (wasBound)
            resetVoipConnections();
        Logger.i(Pair.create("NetworkCapabilityManager", "bindNetworkForProcess"),
                "CONFIGURATION", "Configured cellular network is available "
                        + "[wasBound : " + wasBound + "]");
    }

    /**
     * Debounces VoIP resets: each call cancels anything still pending on the previous handler and
     * posts a fresh DeferredActionRunnable on the main thread one second later. Several binds
     * within one second therefore end in a single reset.
     */
    public final void resetVoipConnections() {
        Logger.i(Pair.create("NetworkCapabilityManager", "resetVoipConnections"),
                "CONFIGURATION", "Reset VoIP connections with delay of 1 second ");
        if (handler != null) {
            // Passing null removes every callback and message of that handler, including a reset
            // that has not run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DeferredActionRunnable(13), 1000L);
    }
}
