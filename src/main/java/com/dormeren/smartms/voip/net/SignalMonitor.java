/*
 * Watches Wi-Fi and cellular conditions. start first creates a telephony monitor suited to the
 * Android version and fetches the ConnectivityManager, then asks for network-state permission and,
 * once it is granted, registers a network callback. Capability updates flow from that callback
 * into the inner NetworkCallback, which classifies the Wi-Fi frequency band and notifies the
 * registered Callback when the band switches. Cell descriptions come from the telephony monitor
 * through getCellularNetworkInfo, and stop unregisters the network callback before stopping the
 * telephony monitor.
 */
package com.dormeren.smartms.voip.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

public class SignalMonitor {
    private Context                mContext                = null;
    private ConnectivityManager    mConnectivityManager    = null;
    private TelephonyMonitorAbstract           mTelephonyMonitor       = null;
    private ConnectivityManager.NetworkCallback        mNetworkCallback        = null;
    /**
     * Band seen in the last Wi-Fi capability update; it is NONE until an update arrives, and again
     * after an update outside every known band.
     */
    private WifiFrequency          mPreviousWifiFrequency  = WifiFrequency.NONE;

    public interface Callback {
        void onWifiFrequencyChanged(WifiFrequency newFrequency);
    }
    /**
     * Package-visible listener for band switches; while it is null, switches go unreported.
     */
    Callback                       mCallback               = null;

    public enum WifiFrequency {
        NONE(0),
        _2_4_GHZ(2400),
        _5_GHZ(5000),
        _6_GHZ(6000);

        private int mValue;

        WifiFrequency(int value) {
            this.mValue = value;
        }

        /**
         * Checks the bands in order and falls back to NONE. Because the bounds are exclusive, 2412
         * gives _2_4_GHZ and 5180 gives _5_GHZ, while exactly 5900 fails both is5GHz and is6GHz
         * and gives NONE.
         */
        public static WifiFrequency fromFrequency(int frequency) {
            if (is24GHz(frequency)) {
                return _2_4_GHZ;
            }
            if (is5GHz(frequency)) {
                return _5_GHZ;
            }
            if (is6GHz(frequency)) {
                return _6_GHZ;
            }
            return NONE;
        }

        public static boolean is24GHz(int freq) {
            return (freq > 2300 && freq < 2900);
        }

        public static boolean is5GHz(int freq) {
            return (freq > 4900 && freq < 5900);
        }

        public static boolean is6GHz(int freq) {
            return (freq > 5900 && freq < 6900);
        }
    }

    public SignalMonitor(Context context) {
        mContext = context;
    }

    public static void onPermissionResult(SignalMonitor t, String permission, int status) {
        t.onNetworkStatePermissionResult(permission, status);
    }

    public static ConnectivityManager getConnectivityManager(SignalMonitor t) {
        return t.mConnectivityManager;
    }

    public static WifiFrequency getPreviousWifiFrequency(SignalMonitor t) {
        return t.mPreviousWifiFrequency;
    }


    /**
     * Registers the network callback once the permission is granted; a denial is only logged, and
     * an already registered callback turns repeated results into no-ops. It needs
     * mConnectivityManager, which startConnectivityMonitoring sets up by running
     * startSignalMonitoring before it requests the permission.
     */
    private void onNetworkStatePermissionResult(String permission, int result) {
        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.err(" Could not get permission '" + permission + "'");
            return;
        }
        if (mNetworkCallback != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android S, FLAG_INCLUDE_LOCATION_INFO lets the transport info keep
            // location-sensitive fields such as SSID and BSSID. Otherwise both branches forward
            // the same three events to an inner NetworkCallback.
            mNetworkCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                final NetworkCallback cb = new NetworkCallback();

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    cb.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    cb.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    cb.onLost(network);
                }
            };
        } else {
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                final NetworkCallback cb = new NetworkCallback();

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                    cb.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLosing(@NonNull Network network, int maxMsToLive) {
                    cb.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    cb.onLost(network);
                }
            };
        }

        // The request uses the builder's default capabilities and is not limited to any transport,
        // so Wi-Fi filtering happens in onCapabilitiesChanged.
        mConnectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mNetworkCallback);
    }

    private void startConnectivityMonitoring() {
        // Skips the permission request when startSignalMonitoring fails, so no registration is
        // attempted after a failed setup.
        if (startSignalMonitoring() == false) {
            return;
        }

        Configuration.requestPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                (permission, result) -> onNetworkStatePermissionResult(permission, result));
    }

    private boolean startSignalMonitoring() {
        // An existing telephony monitor means setup already ran, so repeated starts keep the same
        // instance and ConnectivityManager.
        if (mTelephonyMonitor != null) {
            return true;
        }
        try {
            mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Android S and later use the TelephonyCallback-based monitor; older versions use the
            // PhoneStateListener-based one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mTelephonyMonitor = new TelephonyMonitor31(mContext);
            } else {
                mTelephonyMonitor = new TelephonyMonitor1(mContext);
            }
            return true;
        } catch (Exception e) {
            Log.ifo("Failed to start telephony monitor: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
        return false;
    }

    private void stopConnectivityMonitoring() {
        // The callback reference is cleared after unregistering.
        if (mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    public String getCellularNetworkInfo() {
        if (mTelephonyMonitor == null) {
            return null;
        }
        return mTelephonyMonitor.getCellularNetworkInfo();
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    /**
     * Failures at any stage are logged rather than thrown, and a failed setup leaves no telephony
     * monitor, which the early return checks.
     */
    public void start() {
        try {
            startConnectivityMonitoring();
            if (mTelephonyMonitor == null) {
                Log.dbg("No telephony monitor to start");
                return;
            }
            mTelephonyMonitor.start();
        } catch (Exception e) {
            Log.ifo("Failed to start signal monitor: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    public void stop() {
        try {
            stopConnectivityMonitoring();
            if (mTelephonyMonitor == null) {
                Log.dbg("No telephony monitor to stop");
                return;
            }
            mTelephonyMonitor.stop();
        } catch (Exception e) {
            Log.ifo("Failed to stop signal monitor: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }
    /**
     * Receives the forwarded ConnectivityManager events; as an inner class it reads and writes the
     * monitor's band state and callback directly.
     */
    public class NetworkCallback {
        private void onWifiCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            WifiInfo wifi = (WifiInfo)networkCapabilities.getTransportInfo();
            if (wifi == null) {
                return;
            }

            Log.ifo("Network capabilities changed: WiFi SSID: " + wifi.getSSID() + ", BSSID: " + wifi.getBSSID() + ", frequency: " + wifi.getFrequency());
            SignalMonitor.WifiFrequency freq = WifiFrequency.fromFrequency(wifi.getFrequency());
            // Reports only a switch between two known bands. NONE to _5_GHZ is silent and _2_4_GHZ
            // to _5_GHZ fires. _5_GHZ to NONE is silent but resets the stored band, so the next
            // known band is silent too.
            if (getPreviousWifiFrequency(SignalMonitor.this).equals(WifiFrequency.NONE) != true
                    && freq.equals(WifiFrequency.NONE) != true
                    && getPreviousWifiFrequency(SignalMonitor.this).equals(freq) != true) {
                if (mCallback != null) {
                    mCallback.onWifiFrequencyChanged(freq);
                }
            }
            mPreviousWifiFrequency = freq;
        }

        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            Log.ifo("networkCapabilities: " + networkCapabilities);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                // getTransportInfo, which supplies the WifiInfo, exists only from Android Q, so
                // older versions skip band tracking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    onWifiCapabilitiesChanged(network, networkCapabilities);
                }
            }
        }

        public void onLosing(@NonNull Network network, int maxMsToLive) {
            // Only logs the capabilities that ConnectivityManager currently reports for the
            // network; the band state is left unchanged.
            Log.ifo("networkCapabilities: " + getConnectivityManager(SignalMonitor.this).getNetworkCapabilities(network));
        }

        public void onLost(@NonNull Network network) {
            Log.ifo("networkCapabilities: " + getConnectivityManager(SignalMonitor.this).getNetworkCapabilities(network));
        }
    }
}
