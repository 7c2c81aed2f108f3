/*
 * Tracks Bluetooth audio for VoIP calls through a lazily created singleton and a shared static
 * listener set. notifyConnexionStateChanged does nothing unless a VoIP session exists; otherwise
 * it sets a connected or disconnected callback on the audio output state and tells every listener.
 * startBluetoothSco schedules the SCO start 500 ms later on the main thread, unless SCO is already
 * on or a start is pending. stopBluetoothSco cancels that pending work, unregisters any SCO
 * receiver and turns SCO off.
 */
package app.receiver;

import app.dispatch5.TaskRunnable;

import app.dispatch6.CallbackDispatcher;

import app.attachment.download.SwitchSupplier;

import app.media.AudioOutputManager;


import core.SdkEnvironment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.hardware.bluetooth.BluetoothManagerListener;
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;

import kotlin.Unit;
import java.util.Iterator;

public final class BluetoothManager2 {
    /**
     * Created on the first getInstance call and written only while the class lock is held.
     */
    public static BluetoothManager2 instance;
    public Handler handler;
    /**
     * Static and shared by every instance; changing it while a notify loop iterates would throw
     * ConcurrentModificationException.
     */
    public static final HashSet<BluetoothManagerListener> listeners = new HashSet<>();
    public CallbackDispatcher audioCallback = null;
    public MultiEventReceiver scoReceiver = null;
    /**
     * Static flag that stops startBluetoothSco from scheduling twice; it is set when a start is
     * scheduled and cleared by stopBluetoothSco.
     */
    public static boolean scoConnecting = false;

    /**
     * The method is synchronized on the class and also locks it inside, so the check and the
     * creation run under one lock and two callers cannot build two instances.
     */
    public static synchronized BluetoothManager2 getInstance() {
        BluetoothManager2 bluetoothManager2;
        synchronized (BluetoothManager2.class) {
            if (instance == null) {
                Logger.i(Pair.create("BluetoothManager", "getInstance"), "BLUETOOTH",
                        "initialize BluetoothManager singleton");
                BluetoothManager2 bluetoothManager22 = new BluetoothManager2();
                bluetoothManager22.handler = null;
                bluetoothManager22.audioCallback = null;
                bluetoothManager22.scoReceiver = null;
                instance = bluetoothManager22;
            }
            bluetoothManager2 = instance;
        }
        return bluetoothManager2;
    }

    public static void notifyConnexionStateChanged(boolean z) {
        // With no VoIP sessions the change is only logged; neither the audio state nor the
        // listeners hear about it.
        if (VoipSessionManager.getInstance().voipSessions.size() == 0) {
            Logger.d(Pair.create("BluetoothManager", "bluetoothDeviceConnexionStateChanged"), "BLUETOOTH",
                    "ignore Bluetooth device Connection Changed");
            return;
        }
        Logger.d(Pair.create("BluetoothManager", "bluetoothDeviceConnexionStateChanged"), "BLUETOOTH",
                StringFormatter.concat("notifyOnBluetoothConnected, isConnected = ", z));
        if (z) {
            // Each branch registers its own callback on the audio output state; when it runs, it
            // creates and invokes a SwitchSupplier and returns Unit.
            AudioOutputManager.INSTANCE.getAudioOutputState().setBluetoothConnectedCallback(() -> {
                new SwitchSupplier(4).invoke();
                return Unit.INSTANCE;
            });
        } else {
            AudioOutputManager.INSTANCE.getAudioOutputState().setBluetoothDisconnectedCallback(() -> {
                new SwitchSupplier(7).invoke();
                return Unit.INSTANCE;
            });
        }
        HashSet<BluetoothManagerListener> hashSet = listeners;
        if (hashSet != null) {
            Iterator<BluetoothManagerListener> it = hashSet.iterator();
            while (it.hasNext()) {
                it.next().onBluetoothConnexionStatusChanged(z);
            }
        }
    }

    /**
     * Unlike the connection notice, SCO changes reach listeners even when no VoIP session exists.
     */
    public static void notifyScoStateChanged() {
        HashSet<BluetoothManagerListener> hashSet = listeners;
        if (hashSet != null) {
            Iterator<BluetoothManagerListener> it = hashSet.iterator();
            while (it.hasNext()) {
                it.next().onBluetoothAudioScoStateChanged();
            }
        }
    }

    public final void startBluetoothSco(Context appInstanceContext) {
        Logger.i(Pair.create("BluetoothManager", "startBluetoothSco"), "BLUETOOTH", "do start bluetooth sco");
        AudioManager audioManager = (AudioManager) appInstanceContext.getSystemService("audio");
        boolean isBluetoothScoOn = audioManager.isBluetoothScoOn();
        Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                "isBluetoothScoOn = " + isBluetoothScoOn + " ,mBluetoothScoConnecting = " + scoConnecting);
        // Returning early when SCO is already on or a start is pending means repeated calls
        // schedule at most one task until stopBluetoothSco clears the flag.
        if (isBluetoothScoOn || scoConnecting) {
            return;
        }
        scoConnecting = true;
        // The main-looper Handler is kept in the field so stopBluetoothSco can cancel the delayed
        // task.
        this.handler = new Handler(Looper.getMainLooper());
        int i = 3;
        // The task runs 500 ms later and receives this manager, the context, the value 3 and the
        // AudioManager.
        this.handler.postDelayed(new TaskRunnable(this, appInstanceContext, i, audioManager), 500L);
    }

    public final void stopBluetoothSco(AudioManager audioManager) {
        this.audioCallback = null;
        scoConnecting = false;
        Handler handler = this.handler;
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the scheduled SCO start.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        MultiEventReceiver multiEventReceiver = this.scoReceiver;
        if (multiEventReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is logged, and the field keeps its value.
            try {
                SdkEnvironment.sdkState.context.unregisterReceiver(multiEventReceiver);
                this.scoReceiver = null;
            } catch (IllegalArgumentException e) {
                Logger.e(Pair.create("BluetoothManager", "stopModeBlueToothSco"), e, "BLUETOOTH",
                        "IllegalArgumentException unregisterReceiver");
            }
        }
        // SCO is switched off even when there was no handler or receiver to clean up.
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }
}
