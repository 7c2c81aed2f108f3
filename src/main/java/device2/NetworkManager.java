/*
 * Tracks device connectivity: it derives a NetworkStatus from the airplane-mode setting and the
 * active network's transports. It keeps a set of subscribed components; the first entry starts a
 * platform network callback and the last removal stops it. It also fans out status values to
 * registered listeners. The no-argument constructor used by getInstance builds the callback
 * dispatcher, a HashSet of components and a null status, while the other builds a listener map, a
 * copy-on-write set of registrations and an atomic value holder.
 * needRefreshInconsistentNetworkStatus is shared between the dispatch loop in setCurrentValue and
 * the refresh path.
 */
package device2;

import app.http.NetworkCallbackDispatcher;

import observable.ListenerRegistration;
import observable.FailedValue;
import observable.NetworkStatusSource;
import observable.StatusListener;

import app.tasks.FutureValue;
import com.google.common.util.concurrent.Futures;

import state.StatusValue;

import com.google.common.util.concurrent.ListenableFuture;

import core.CoreConfig;
import core.SdkEnvironment;

import account.AccountManager;

import app.eventbus.MessageEvent;
import app.eventbus.MessageEventBusService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class NetworkManager implements NetworkStatusSource {

    /**
     * Version counter for setCurrentValue dispatches; registerNetworkReceiver resets it to 0 when
     * monitoring starts.
     */
    public int refreshCount = 0;
    /** Last network callback seen by NetworkCallbackDispatcher: 0 none yet, 1 available, 2 lost. */
    public int callbackState;
    /**
     * Guards the listener map, the component set and the dispatch version.
     */
    public final Object lock = new Object();
    public static NetworkManager instance;

    /**
     * Constructor for listener fan-out: status becomes a listener-to-registration map and
     * networkCallbackRef becomes an AtomicReference starting at value. The copy-on-write set lets
     * setCurrentValue iterate over a snapshot outside the lock.
     */
    public NetworkManager(Object value){
        this.status = new HashMap<StatusListener, ListenerRegistration>();
        this.registeredComponents = new CopyOnWriteArraySet<ListenerRegistration>();
        this.networkCallbackRef = new AtomicReference<>(value);
    }

    /**
     * Set while a dispatch loop runs in setCurrentValue. While it is true, getCurrentNetworkStatus
     * refreshes on every call, and refreshNetworkStatus clears it and posts a status event.
     */
    public boolean needRefreshInconsistentNetworkStatus = false;

    /**
     * Holds either the current NetworkStatus or the listener map, depending on the constructor.
     */
    public Serializable status;
    /**
     * Holds NetworkComponent values or ListenerRegistration objects, depending on the constructor.
     */
    public final AbstractSet registeredComponents;

    /**
     * Either the NetworkCallbackDispatcher registered with the platform or an AtomicReference to
     * the latest StatusValue.
     */
    public final Object networkCallbackRef;

    public NetworkManager() {
        super();
        this.status = null;
        this.registeredComponents = new HashSet<NetworkComponent>();
        this.networkCallbackRef = new NetworkCallbackDispatcher(this, 3);
        // Status is computed at construction only when a telephony service exists; otherwise it
        // stays null until a later refresh.
        TelephonyManager telephonyManager = (TelephonyManager)SdkEnvironment.sdkState.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            Logger.w(Pair.create("NetworkManager", "NetworkManager"),
                    "NETWORK", "telephonyManager is null");
            return;
        }
        refreshNetworkStatus();
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * True when the active network reports a Wi-Fi, cellular, Bluetooth, Ethernet or VPN
     * transport. With no active network the capabilities are null and the result is false, and any
     * exception is logged and also gives false.
     */
    public static boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)SdkEnvironment.sdkState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                Logger.w(Pair.create("NetworkManager", "isConnected"),
                        "NETWORK", "connectivityManager is null");
                return false;
            }
            NetworkCapabilities nwCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            boolean onWifiNetwork = (nwCapabilities != null) && (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                    nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));

            Logger.d(Pair.create("NetworkManager", "isConnected"),
                    "VOIP_WIFI_LOCK|NETWORK", "isOnWifiNetwork for 23+ = " + onWifiNetwork);
            return onWifiNetwork;
        } catch (Exception e) {
            Logger.e(Pair.create("NetworkManager", "isConnected"),
                    "NETWORK", "isConnected method check failed");
        }
        return false;
    }

    /**
     * @return current network status (eg : FLIGHT_MODE, TELEPHONY_ONLY, ...)
     */
    public NetworkStatus getCurrentNetworkStatus(boolean needToRefreshStatus) {
        Logger.d(Pair.create("NetworkManager", "getCurrentNetworkStatus"),
                "NETWORK", "mRegisteredComponentSet size = " + registeredComponents.size()
                        + ", needToRefreshStatus = " + needToRefreshStatus
                        + ", mNeedRefreshInconsistentNetworkStatus = " + needRefreshInconsistentNetworkStatus);
        // A refresh runs when no component is registered, when the caller asks for one, or while
        // the inconsistency flag is set; otherwise the stored value is returned as it is.
        if (registeredComponents.isEmpty() || needToRefreshStatus || needRefreshInconsistentNetworkStatus) {
            refreshNetworkStatus();
        }
        Logger.d(Pair.create("NetworkManager", "getCurrentNetworkStatus"),
                "NETWORK", "getCurrentNetworkStatus : status = " + status);
        // Null when no refresh has yet assigned a status.
        return (NetworkStatus) status;
    }

    @Override
    public void registerListener(Executor executor, StatusListener listener) {
        ListenerRegistration newRegistration;
        synchronized (lock) {
            // A listener registered twice keeps only its newest registration; the old one is
            // marked inactive and removed from the set.
            ListenerRegistration oldRegistration =
                    (ListenerRegistration) ((HashMap) status).remove(listener);
            if (oldRegistration != null) {
                oldRegistration.active.set(false);
                registeredComponents.remove(oldRegistration);
            }
            newRegistration = new ListenerRegistration(
                    (AtomicReference<StatusValue>) networkCallbackRef, executor, listener);
            ((HashMap) status).put(listener, newRegistration);
            registeredComponents.add(newRegistration);
        }
        // The first delivery, with version 0, runs outside the lock, after the registration is
        // already visible to setCurrentValue.
        newRegistration.dispatch(0);
    }

    /**
     * @return a future holding the current value, or a failed one when the value is an error
     */
    @Override
    public ListenableFuture getStatusFuture() {
        // A FailedValue yields a FutureValue built with null and 1. Any other value, null
        // included, becomes an already-completed future.
        Object value = ((AtomicReference<StatusValue>)networkCallbackRef).get();
        if (value instanceof FailedValue) {
            return new FutureValue(null, 1);
        }
        else {
            return Futures.immediateFuture(value);
        }
    }

    @Override
    public void unregisterListener(StatusListener listenerToUnregister) {
        synchronized (lock) {
            // Unknown listeners are ignored; a known one is marked inactive and dropped from both
            // collections.
            ListenerRegistration oldRegistration = (ListenerRegistration) ((HashMap) status).remove(listenerToUnregister);
            if (oldRegistration != null) {
                oldRegistration.active.set(false);
                registeredComponents.remove(oldRegistration);
            }
            return;
        }
    }

    /**
     * Matches by code rather than by identity; an empty set returns false at once.
     */
    public boolean isComponentRegistered(NetworkComponent networkComponent) {
        synchronized (lock) {
            if (registeredComponents.isEmpty())
                return false;

            for (NetworkComponent cmp
                    : (HashSet<NetworkComponent>) registeredComponents) {
                if (cmp.code == networkComponent.code) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param registeredComponent : define which manager has registered into this NetworkManager
     */
    public void registerNetworkReceiver(NetworkComponent registeredComponent) {
        synchronized (lock) {
            Logger.d(Pair.create("NetworkManager", "registerNetworkReceiver"),
                    "NETWORK", "registerNetworkReceiver : registeredComponent = " + registeredComponent.getName());

            // Only the first component starts monitoring; later ones are simply added to the set.
            if (registeredComponents.isEmpty()) {
                Logger.i(Pair.create("NetworkManager", "registerNetworkReceiver"),
                        "NETWORK", "Monitor network status (START)");
                refreshCount = 0;

                CoreConfig coreConfig = SdkEnvironment.sdkState;
                ConnectivityManager connectivityManager = (ConnectivityManager) coreConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without the service, the method returns before adding the component, so the set
                // stays empty and the next call tries again.
                if (connectivityManager == null) {
                    Logger.e(Pair.create("NetworkManager", "registerNetworkReceiver"),
                            "NETWORK", "connectivityManager is null");
                    return;
                }

                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                int networkCapability = AccountManager.INSTANCE.getRestrictedNetworkCapability(coreConfig.context);
                boolean isDedicatedNetFallBackEnable = AccountManager.INSTANCE.isDedicatedNetFallbackEnabled(coreConfig.context);
                // Capability 1 or an allowed fallback watches any internet-capable network and
                // also asks NetworkCapabilityManager for the restricted cellular network. For the
                // value 1, requestCellularNetwork itself returns early.
                if (networkCapability == 1
                        || isDedicatedNetFallBackEnable) {
                    // register wifi and cellular network
                    networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), (NetworkCallbackDispatcher) networkCallbackRef);
                    Logger.d(Pair.create("NetworkManager", "registerNetworkReceiver"), "NETWORK",
                            "registerNetworkReceiver (API:21+) : Network Status monitoring enabled");

                    NetworkCapabilityManager.INSTANCE.requestCellularNetwork(coreConfig.context);
                } else {
                    // register only network type defined on account configuration
                    if (networkCapability == 2)
                        networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_CBS);
                    else if (Build.VERSION.SDK_INT >= 29) {
                        networkRequestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_MCX);
                    }

                    // Without fallback, only the restricted network is watched: CBS for the value
                    // 2, MCX for other values on API 29 and later, and on older releases a request
                    // with no added capability.
                    connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), (NetworkCallbackDispatcher) networkCallbackRef);
                    Logger.d(Pair.create("NetworkManager", "registerNetworkReceiver"), "NETWORK", "registerNetworkReceiver (" + "API:21+) : Network Status monitoring enabled for restricted network only ");
                }

            }
            // Added on every call, but the set drops duplicates, so a component registered twice
            // needs only one removal.
            registeredComponents.add(registeredComponent);
        }
    }

    /**
     * When called, tell if the IM Sending is available
     * <p>
     * Based on {@link NetworkManager#getCurrentNetworkStatus(boolean)} result
     *
     * @return true if IM Sending is available, false otherwise
     */
    public boolean imSendingAvailable() {
        Logger.d(Pair.create("NetworkManager", "imSendingAvailable"),
                "NETWORK", "IM Status polled");
        // Reuses the cached status unless one of the refresh conditions holds.
        NetworkStatus currentStatus = getCurrentNetworkStatus(false);
        if (currentStatus == null)
            return false;

        // Relies on declaration order: only WIFI_ONLY, TELEPHONY_DATA, TELEPHONY_WIFI and
        // TELEPHONY_DATA_WIFI come after TELEPHONY_ONLY, so FLIGHT_MODE and TELEPHONY_ONLY give
        // false.
        return currentStatus.compareTo(NetworkStatus.TELEPHONY_ONLY) > 0;
    }

    /**
     * @param registeredComponent : define which manager has registered into this NetworkManager
     */
    public void unregisterNetworkReceiver(NetworkComponent registeredComponent) {
        synchronized (lock) {
            Logger.d(Pair.create("NetworkManager", "unregisterNetworkReceiver"), "NETWORK",
                    "unregisterNetworkReceiver : registeredComponent = " + registeredComponent.getName());
            // An empty set makes the whole call a no-op.
            if (!registeredComponents.isEmpty()) {

                for (NetworkComponent networkComponent : (HashSet<NetworkComponent>) registeredComponents)
                    Logger.d(Pair.create("NetworkManager", "unregisterNetworkReceiver"),
                            "NETWORK", "registered component : " + networkComponent.getName());

                // The STOP line is logged on every call with a non-empty set, even when monitoring
                // continues afterwards.
                Logger.i(Pair.create("NetworkManager", "unregisterNetworkReceiver"),
                        "NETWORK", "Monitor network status (STOP)");

                // All drops every component at once and stops monitoring, whatever the set held.
                if (registeredComponent.code == NetworkComponent.All.code) {
                    registeredComponents.clear();

                    ConnectivityManager connectivityManager = (ConnectivityManager) SdkEnvironment.sdkState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        Logger.e(Pair.create("NetworkManager", "unregisterNetworkReceiver"),
                                "NETWORK", "connectivityManager is null");
                        return;
                    }

                    connectivityManager.unregisterNetworkCallback((NetworkCallbackDispatcher) networkCallbackRef);
                    Logger.d(Pair.create("NetworkManager", "unregisterNetworkReceiver"), "NETWORK", "unregisterNetworkReceiver (API:21+) : Network Status monitoring disabled");

                } else {

                    // A component that was not registered leaves both the set and the platform
                    // callback untouched.
                    if (registeredComponents.remove(registeredComponent)) {

                        // The network callback is unregistered once no component remains
                        if (registeredComponents.isEmpty()) {

                            ConnectivityManager connectivityManager = (ConnectivityManager) SdkEnvironment.sdkState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            if (connectivityManager == null) {
                                Logger.e(Pair.create("NetworkManager", "unregisterNetworkReceiver"),
                                        "NETWORK", "connectivityManager is null");
                                return;
                            }
                            connectivityManager.unregisterNetworkCallback((NetworkCallbackDispatcher) networkCallbackRef);
                            Logger.d(Pair.create("NetworkManager", "unregisterNetworkReceiver"),
                                    "NETWORK", "unregisterNetworkReceiver (API:21+) : Network Status monitoring disabled");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the status from two inputs: airplane mode off means telephony is available, and the
     * active network's transports decide the rest. For example, airplane mode off with the active
     * network on Wi-Fi gives TELEPHONY_WIFI, and airplane mode on with no connection gives
     * FLIGHT_MODE.
     */
    public void refreshNetworkStatus() {
        int airplaneMode;
        CoreConfig coreConfig = SdkEnvironment.sdkState;

        // A missing setting reads as 0, meaning airplane mode is off.
        airplaneMode = Settings.Global.getInt(
                coreConfig.context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);

        boolean isFlyMode = airplaneMode == 1;

        boolean telephonyAvailable = !isFlyMode;

        Logger.d(Pair.create("NetworkManager", "refreshNetworkStatus"),
                "NETWORK", "isFlyMode = " + isFlyMode + ", telephonyAvailable = " + telephonyAvailable);

        boolean wifiAvailable;

        // With no usable transport, the status depends on airplane mode alone.
        if (!isConnected()) {
            if (telephonyAvailable)
                status = NetworkStatus.TELEPHONY_ONLY;
            else
                status = NetworkStatus.FLIGHT_MODE;
            Logger.d(Pair.create("NetworkManager", "refreshNetworkStatus"),
                    "NETWORK", "refreshNetworkStatus : status =  " + status);
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) coreConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected but with no connectivity service, the status is left unchanged.
        if (connectivityManager == null) {
            Logger.w(Pair.create("NetworkManager", "refreshNetworkStatus"),
                    "NETWORK", "connectivityManager is null");
            return;
        }
        NetworkCapabilities nwCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // Unlike isConnected, cellular does not count here, so a device on mobile data alone has
        // wifiAvailable false and ends in TELEPHONY_DATA.
        wifiAvailable = (nwCapabilities != null) &&
                (nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                        nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        nwCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        Logger.d(Pair.create("NetworkManager", "refreshNetworkStatus"),
                "VOIP_WIFI_LOCK|NETWORK", "wifiAvailable for 23+ = " + wifiAvailable);

        // Airplane mode on with only a cellular transport matches no branch and keeps the previous
        // status.
        if (!telephonyAvailable && wifiAvailable) {
            status = NetworkStatus.WIFI_ONLY;

        } else if (telephonyAvailable && wifiAvailable) {
            status = NetworkStatus.TELEPHONY_WIFI;

        } else if (telephonyAvailable) {
            status = NetworkStatus.TELEPHONY_DATA;
        }

        if (needRefreshInconsistentNetworkStatus) {
            // We should refresh network status, so we should re-send NETWORK_STATUS_CHANGED event
            // to notify all the listeners
            needRefreshInconsistentNetworkStatus = false;
            Logger.w(Pair.create("NetworkManager", "refreshNetworkStatus"),
                    "NETWORK", "send NETWORK_STATUS_CHANGE since mNeedRefreshInconsistentNetworkStatus is true");
            // The event is posted whenever the flag was set, even when the status did not change.
            MessageEventBusService.getInstance().post(new MessageEvent(87, (NetworkStatus) status));
        }

        Logger.d(Pair.create("NetworkManager", "refreshNetworkStatus"), "NETWORK",
                "refreshNetworkStatus : status =  " + status);
    }

    /**
     * Stores a new value and delivers it to every registration, merging concurrent updates. An
     * equal value returns at once, each change bumps refreshCount, and a call that finds a
     * dispatch already running returns and leaves that loop to deliver again. For example, thread
     * A dispatches version 1; thread B sets a new value, making refreshCount 2, and returns; A
     * then sees that 2 differs from 1, takes a fresh iterator and dispatches version 2.
     */
    public void setCurrentValue(StatusValue value) {
        int version;
        Iterator iterator;
        synchronized (lock) {
            if (Objects.equals(((AtomicReference<StatusValue>)networkCallbackRef).getAndSet(value), value)) return;
            version = ++refreshCount;
            if (needRefreshInconsistentNetworkStatus) return;
            needRefreshInconsistentNetworkStatus = true;
            // The copy-on-write set's iterator is a snapshot, so listeners can register or leave
            // while the loop runs outside the lock.
            iterator = registeredComponents.iterator();
        }

        while (true) {
            while (iterator.hasNext()) {
                ((ListenerRegistration) iterator.next()).dispatch(version);
            }
            synchronized (lock) {
                // The loop ends only when no newer version arrived during the pass. The flag is
                // cleared under the same lock as this check, so a later call starts a fresh loop.
                if (refreshCount != version) {
                    iterator = registeredComponents.iterator();
                    version = refreshCount;
                } else {
                    needRefreshInconsistentNetworkStatus = false;
                    return;
                }
            }
        }
    }
}
