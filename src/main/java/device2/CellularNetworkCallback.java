/*
 * Reacts to platform network events for the cellular request made by NetworkCapabilityManager,
 * which creates two instances of this class, one for listening and one for requesting, both
 * pointing back at it. An available network is handed to the manager, which binds the whole
 * process to it. A lost network unbinds the process only when the account allows fallback, and
 * either change can schedule a VoIP reset. Each handler acts only once the manager's callback
 * field is set.
 */
package device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.util.Pair;

import account.AccountManager;

import com.dormeren.smartms.lib.logger.Logger;

public final class CellularNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Owner whose callback and connectivityManager fields, and whose monitor, are read by every
     * handler here.
     */
    public final NetworkCapabilityManager manager;
    public final Context context;

    public CellularNetworkCallback(NetworkCapabilityManager networkCapabilityManager, Context context) {
        super();
        this.manager = networkCapabilityManager;
        this.context = context;
    }

    @Override
    public final void onAvailable(Network network) {
        // Both the listen and the request instances receive this event, but the second bind
        // returns early inside bindNetworkForProcess because the network already equals the bound
        // one.
        if (manager.callback != null) {
            Logger.i(Pair.create("NetworkCapabilityManager", "onAvailable"),
                    "CONFIGURATION", "received network available : " + network.toString());
            manager.bindNetworkForProcess(network);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Logger.i(Pair.create("NetworkCapabilityManager", "requestCellularNetwork"),
                "CONFIGURATION", "networkCapabilities = " + networkCapabilities.toString());
        // Reads manager.connectivityManager, which requestCellularNetwork assigns before
        // registering these callbacks; the state is logged only when the platform still returns
        // info for the network.
        NetworkInfo networkInfo = manager.connectivityManager.getNetworkInfo(network);
        if (networkInfo != null) {
            Logger.i(Pair.create("NetworkCapabilityManager", "onCapabilitiesChanged"),
                    "CONFIGURATION", "network info state = " + networkInfo.getState());
        }
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public final void onLost(Network network) {
        if (manager.callback != null) {
            Logger.i(Pair.create("NetworkCapabilityManager", "onLost"),
                    "CONFIGURATION", "on lost network : " + network.toString());
            // Reset the network bound to the process, only when falling back is allowed
            synchronized (manager) {
                // Locking the manager shares the monitor of the synchronized
                // bindNetworkForProcess, so a bind and this reset cannot interleave.
                if (manager.connectivityManager == null) {
                    Logger.w(Pair.create("NetworkCapabilityManager", "resetBoundNetworkForProcess"),
                            "CONFIGURATION", "connectivityManager is not initialized ");
                } else if (!AccountManager.INSTANCE.isDedicatedNetFallbackEnabled(context)) {
                    Logger.w(Pair.create("NetworkCapabilityManager", "resetBoundNetworkForProcess"),
                            "CONFIGURATION",
                            "ignore reset bound network for process because fallback is not allowed ");
                } else {
                    // The process binding is cleared whatever network it points to, without
                    // comparing it to the lost one. When the second instance delivers the same
                    // loss, the binding is already null, so only the debug line is logged.
                    Network boundNetwork = manager.connectivityManager.getBoundNetworkForProcess();
                    if (boundNetwork == null) {
                        Logger.d(Pair.create("NetworkCapabilityManager", "resetBoundNetworkForProcess"),
                                "CONFIGURATION", "lastNetworkBounded is null ");
                    } else {
                        Logger.d(Pair.create("NetworkCapabilityManager", "resetBoundNetworkForProcess"),
                                "CONFIGURATION", "saved lastNetworkBounded = " + boundNetwork.toString());
                        // Binding to null returns the process to the default network; VoIP
                        // connections are reset only when the platform reports success.
                        boolean wasBound = manager.connectivityManager.bindProcessToNetwork(null);
                        if (wasBound)
                            manager.resetVoipConnections();
                        Logger.i(Pair.create("NetworkCapabilityManager", "resetBoundNetworkForProcess"),
                                "CONFIGURATION",
                                "Reset bound to cellular network [wasBound : " + wasBound + "]");
                    }
                }
            }
        }
        super.onLost(network);
    }
}
