/*
 * Holds one integer kind plus two loose slots, payload and built, whose meaning depends on the
 * path in use. The shared instance from getInstance serves the call-time Wi-Fi switch, where
 * payload caches a WifiManager and built records that Wi-Fi was turned off here. In map use,
 * payload is a HashMap, and built is true while putValue may add entries and is cleared once
 * buildHashMap hands the map out. The Activity constructor stores an application Context so that
 * playSound can load a raw resource, and toString differs only for kind 10.
 */
package device2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.util.SparseBooleanArray;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.logger.Logger;

import app.camera.PlaybackCompletionListener;
import app.camera.PlayerErrorListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Multi-purpose holder: {@code kind} selects which role {@code payload} and {@code built} play.
 **/
public final class DeviceStateHolder {

    public int kind;
    public Object payload;
    public boolean built;

    public DeviceStateHolder(int kind, boolean built) {
        this.kind = kind;
    }

    /**
     * Kind 13 starts with no payload; every other kind gets a fresh SparseBooleanArray as payload,
     * and built stays false.
     */
    public DeviceStateHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 13:
                payload = null;
                built = false;
                return;
            default:
                payload = new SparseBooleanArray();
                return;
        }
    }

    public static DeviceStateHolder instance = null;

    /**
     * Creates the shared kind-0 holder once, under the class lock, with no payload and built
     * false; later calls return the same object.
     */
    public static DeviceStateHolder getInstance() {
        synchronized (DeviceStateHolder.class) {
            if (instance == null) {
                DeviceStateHolder singleton = new DeviceStateHolder(0, false);
                singleton.payload = null;
                singleton.built = false;
                instance = singleton;
            }
        }
        return instance;
    }

    /**
     * Runs when a call invitation arrives: Wi-Fi is switched off only when the active network is
     * not Wi-Fi, built is still false and the radio is on. A null ConnectivityManager or no active
     * network counts as not being on Wi-Fi.
     */
    public void disableWifiOnCall(Context context) {
        Logger.i(Pair.create("DataConnectivitySwitchManager", "onCallInvitationReceived"), "VOIP_WIFI_LOCK|", "on call invitation received : check if wifi network is inactive to disable switch to wifi network");
        boolean wifiNetwork;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Logger.d(Pair.create("DataConnectivitySwitchManager", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|", "ConnectivityManager is null");
            wifiNetwork = false;
        } else {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            wifiNetwork = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            Logger.d(Pair.create("DataConnectivitySwitchManager", "isOnWifiNetwork"), "VOIP_WIFI_LOCK|", ConfigurationTextHelper.translate("isOnWifiNetwork  = ", wifiNetwork));
        }
        if (!wifiNetwork) {
            if (built) {
                Logger.w(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "wifi already disabled and call not yet ended!");
            } else {
                // The WifiManager is fetched from the application context on first use and kept in
                // payload for later calls.
                if (((WifiManager) payload) == null) {
                    payload = (WifiManager) context.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);
                }
                WifiManager wifiManager = (WifiManager) payload;
                if (wifiManager == null) {
                    Logger.w(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "wifiManager is null!");
                } else {
                    if (!wifiManager.isWifiEnabled()) {
                        // Nothing was disabled here, so the cached manager is dropped and built
                        // stays false.
                        payload = null;
                        Logger.d(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", "disableWifi : wifi is already disabled");
                        return;
                    }
                    boolean disableWifi = wifiManager.setWifiEnabled(false);
                    // built is set whatever setWifiEnabled returned, so a repeat call only logs a
                    // warning.
                    built = true;
                    Logger.d(Pair.create("DataConnectivitySwitchManager", "disableWifi"), "VOIP_WIFI_LOCK|", ConfigurationTextHelper.translate("disableWifi : setWifiDisabled  = ", disableWifi));
                }
            }
        }
    }

    /**
     * Hands out the map once: built must be true, and clearing it makes later putValue and
     * buildHashMap calls throw.
     */
    public HashMap buildHashMap() {
        if (!built) {
            throw new IllegalStateException("Underlying map has already been built");
        }
        built = false;
        return (HashMap) payload;
    }

    public boolean isBuilt() {
        return built;
    }

    /**
     * Needs payload to be a Context, as the Activity constructor sets it. The descriptor is closed
     * right after setDataSource has taken its offset and length; on IOException the player is
     * reset and released, while on success it is not released here.
     */
    public void playSound() {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(1));
        mediaPlayer.setOnErrorListener(new PlayerErrorListener(2));
        try {
            AssetFileDescriptor assetFileDescriptor = ((Context) payload).getResources().openRawResourceFd(2131951639);
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            } finally {
                assetFileDescriptor.close();
            }
            // Plays at a tenth of full volume on both channels.
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * The map and a true built flag come in through the (Object, boolean, int) constructor;
     * entries can then be added until buildHashMap is called.
     */
    public void putValue(Object key, Serializable value) {
        if (built) {
            ((HashMap) payload).put(key, value);
        } else {
            throw new IllegalStateException("Underlying map has already been built");
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 10:
                // Kind 10 prints a fixed marker when built is set, otherwise the payload's text,
                // which is "null" when there is no payload.
                return built ? "FALL_THROUGH" : String.valueOf(payload);
            default:
                return super.toString();
        }
    }

    public DeviceStateHolder(Object obj, int i) {
        this.kind=i;
        payload=obj;
    }

    public DeviceStateHolder(Object obj, boolean booleanValue,  int i) {
        this.kind=i;
        payload=obj;
        this.built=booleanValue;
    }

    public DeviceStateHolder(Uri uri,boolean booleanValue,boolean b1) {
        kind=5;
        this.payload=uri;
        built=booleanValue;
    }

    /**
     * Volume keys are routed to stream 3 for this activity, and only the application Context is
     * kept, not the Activity itself.
     */
    public DeviceStateHolder(Activity activity) {
        super();
        kind = 7;
        built = true;
        activity.setVolumeControlStream(3);
        payload = activity.getApplicationContext();
    }
}
