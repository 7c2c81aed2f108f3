/*
 * Receives ConnectivityManager network events and routes them by version, treating target as a
 * NetworkManager for availability and loss. On those two transitions it records callbackState (1
 * available, 2 lost) to drop repeated calls, then posts BusEvent 87 with a freshly computed
 * network status. onAvailable also decides whether to bind the process to the new network and
 * flags an inconsistent status. Capability changes are only logged, and every other callback goes
 * to the platform default.
 */
package app.http

import events.BusEvent
import app.eventbus.MessageEventBusService as EventBus
import account.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import device2.NetworkCapabilityManager
import device2.NetworkManager
import device2.NetworkStatus

/**
 * Callback réseau générique : chaque valeur de `version` délègue les événements à un type de cible différent.
 */

@SuppressLint("NewApi")
class NetworkCallbackDispatcher(
    val target: Any,
    val version: Int
) : ConnectivityManager.NetworkCallback() {
    /**
     * Version 3 (the only one created, by NetworkManager) drives NetworkManager; others fall back
     * to the platform default.
     */
    override fun onAvailable(network: Network) {
        when (version) {
            3 -> (target as NetworkManager).apply {
                // The non-local return exits onAvailable itself, so a second onAvailable without
                // an onLost in between posts nothing.
                if (this.callbackState == 1) return
                this.callbackState = 1
                Logger.d(
                    Pair.create("NetworkManager", "initializeNetWorkCallback"),
                    "NETWORK",
                    "NetworkCallback (API:21+) : onAvailable"
                )
                AccountManager.getRestrictedNetworkCapability(SdkEnvironment.sdkState.context).also { networkCapability ->
                    AccountManager.isDedicatedNetFallbackEnabled(SdkEnvironment.sdkState.context).let { isDedicatedNetFallbackEnabled ->
                        Logger.d(
                            Pair.create("NetworkManager", "initializeNetWorkCallback"),
                            "NETWORK",
                            "onAvailable callback with restrictedNetworkType = $networkCapability - isRestrictedNetworkFallbackAllowed = $isDedicatedNetFallbackEnabled"
                        )
                        // Binding happens only when the restricted capability is not 1 and
                        // fallback is off. For example, capability 0 with fallback false binds the
                        // process, while capability 1 never binds.
                        if (networkCapability != 1 && !isDedicatedNetFallbackEnabled) {
                            NetworkCapabilityManager.INSTANCE.bindNetworkForProcess(network)
                        }
                        val networkStatus = getCurrentNetworkStatus(true)
                        // A null status, or one ordered at or below TELEPHONY_ONLY, conflicts with
                        // a network having just become available, so a refresh flag is set. The
                        // event is still posted with that status.
                        if (networkStatus == null || networkStatus <= NetworkStatus.TELEPHONY_ONLY) {
                            Logger.w(
                                Pair.create("NetworkManager", "initializeNetWorkCallback"),
                                "NETWORK",
                                "inconsistent network status !"
                            )
                            needRefreshInconsistentNetworkStatus = true
                        }
                        // This uses the same event id as onLost, so subscribers receive the
                        // recomputed status after either transition.
                        EventBus.getInstance().post(BusEvent(87, networkStatus))
                    }
                }
            }
            else -> super.onAvailable(network)
        }
    }

    /**
     * Every version is treated as NetworkManager.
     */
    override fun onLost(network: Network) {
        when (version) {
            else -> (target as NetworkManager).apply {
                // There is no version check here, so the cast throws ClassCastException whenever
                // target is not a NetworkManager, whatever the version.
                if (this.callbackState == 2) return
                this.callbackState = 2
                Logger.d(
                    Pair.create("NetworkManager", "initializeNetWorkCallback"),
                    "NETWORK",
                    "NetworkCallback (API:21+) : onLost"
                )
                EventBus.getInstance().post(BusEvent(87, getCurrentNetworkStatus(true)))
            }
        }
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        when (version) {
            else -> super.onLosing(network, maxMsToLive)
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        when (version) {
            3 -> {
                Logger.i(Pair.create("NetworkManager", "initializeNetWorkCallback"), "NETWORK", "networkCapabilities = $networkCapabilities")
                // This lookup only feeds a log line. A missing ConnectivityManager or NetworkInfo
                // just skips the log, and the super call below still runs.
                with(SdkEnvironment.sdkState.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)  {
                    val networkInfo = this?.getNetworkInfo(network)
                    networkInfo?.let {
                        Logger.i(Pair.create("NetworkManager","onCapabilitiesChanged"), "NETWORK", "network info state = ${networkInfo.state}")
                    }
                }
                super.onCapabilitiesChanged(network, networkCapabilities)
            }
            else -> super.onCapabilitiesChanged(network, networkCapabilities)
        }
    }

    override fun onUnavailable() {
        when (version) {
            else -> super.onUnavailable()
        }
    }

    /**
     * As with onLosing and onUnavailable, the when has only an else branch, so every version
     * defers to the platform callback.
     */
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        when (version) {
            else -> super.onLinkPropertiesChanged(network, linkProperties)
        }
    }
}
