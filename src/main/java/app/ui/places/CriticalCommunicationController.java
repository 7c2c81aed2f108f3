package app.ui.places;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dormeren.smartms.lib.hardware.api.devices.IDeviceEventCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;

/**
 * Hands the hardware buttons of the supported devices (PTT, SOS, channel switch) to the app's
 * device callback. The receivers that STWSupportedDeviceManager registers are kept here, so that
 * they can be unregistered together. The press and release calls come under several names, one
 * for each kind of receiver; they all end in the same callback call.
 */
public class CriticalCommunicationController {
    private static final String TAG = "CriticalCommunicationController";

    private static CriticalCommunicationController instance;

    public IDeviceEventCallback deviceEventCallback;

    public BroadcastReceiver deviceReceiver;
    public BroadcastReceiver criticalCommunicationReceiver;
    public BroadcastReceiver keyEventReceiver2;
    public BroadcastReceiver keyEventReceiver4;
    public BroadcastReceiver keyEventReceiver5;
    public BroadcastReceiver keyEventReceiver6;
    public BroadcastReceiver keyEventReceiver7;
    public BroadcastReceiver keyEventReceiver8;
    public BroadcastReceiver keyEventReceiver9;
    public BroadcastReceiver keyEventReceiver10;
    public BroadcastReceiver keyEventReceiver11;
    public BroadcastReceiver keyEventReceiver15;
    public BroadcastReceiver keyEventReceiver16;
    public BroadcastReceiver keyEventReceiver17;
    public BroadcastReceiver keyEventReceiver19;

    private CriticalCommunicationController() {
    }

    public static synchronized CriticalCommunicationController getInstance() {
        if (instance == null) {
            instance = new CriticalCommunicationController();
        }
        return instance;
    }

    public static void enableReceiver(Context context, Class<?> receiverClass) {
        setReceiverState(context, receiverClass, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableReceiver(Context context, Class<?> receiverClass) {
        setReceiverState(context, receiverClass, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setReceiverState(Context context, Class<?> receiverClass, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiverClass), state, PackageManager.DONT_KILL_APP);
    }

    /** The callback when one is set and it takes the actions now, else null. */
    private IDeviceEventCallback handler() {
        IDeviceEventCallback callback = deviceEventCallback;
        if (callback == null) {
            Logger.debug(TAG, "no device event callback");
            return null;
        }
        return callback.shouldHandleActions() ? callback : null;
    }

    // PTT

    public void onPttButtonPressed() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onPttButtonPressed();
    }

    public void onPttButtonReleased() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onPttButtonReleased();
    }

    public void onPttPressed() { onPttButtonPressed(); }
    public void onPttReleased() { onPttButtonReleased(); }
    public void onPttKeyDown() { onPttButtonPressed(); }
    public void onPttKeyUp() { onPttButtonReleased(); }
    public void onPttDown() { onPttButtonPressed(); }
    public void onPttUp() { onPttButtonReleased(); }
    public void startPtt() { onPttButtonPressed(); }
    public void stopPtt() { onPttButtonReleased(); }
    /** The critical communication control key is the PTT key. */
    public void onControlKeyPressed() { onPttButtonPressed(); }
    public void onControlKeyReleased() { onPttButtonReleased(); }

    // SOS

    public void onSosButtonPressed() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onSosButtonPressed();
    }

    public void onSosButtonReleased() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onSosButtonReleased();
    }

    public void onEmergencyPressed() { onSosButtonPressed(); }
    public void onEmergencyReleased() { onSosButtonReleased(); }
    public void onEmergencyButtonPressed() { onSosButtonPressed(); }
    public void onEmergencyButtonReleased() { onSosButtonReleased(); }
    public void onSosKeyDown() { onSosButtonPressed(); }
    public void onSosKeyUp() { onSosButtonReleased(); }
    public void onSosDown() { onSosButtonPressed(); }
    public void onSosUp() { onSosButtonReleased(); }
    public void onSosKeyPressed() { onSosButtonPressed(); }
    public void onSosKeyReleased() { onSosButtonReleased(); }

    // channel switch

    public void onPressPreviousSwitch() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onPressPreviousSwitch();
    }

    public void onPressNextSwitch() {
        IDeviceEventCallback callback = handler();
        if (callback != null) callback.onPressNextSwitch();
    }

    public void onSwitchPrevious() { onPressPreviousSwitch(); }
    public void onSwitchNext() { onPressNextSwitch(); }
    public void onPreviousSwitch() { onPressPreviousSwitch(); }
    public void onNextSwitch() { onPressNextSwitch(); }
    public void onPreviousChannel() { onPressPreviousSwitch(); }
    public void onNextChannel() { onPressNextSwitch(); }
    public void selectPreviousGroup() { onPressPreviousSwitch(); }
    public void selectNextGroup() { onPressNextSwitch(); }

    /** Unregisters every receiver registered for the supported devices and forgets them. */
    public synchronized void unregisterForSupportedDevices(Context context) {
        unregister(context, deviceReceiver);
        unregister(context, criticalCommunicationReceiver);
        unregister(context, keyEventReceiver2);
        unregister(context, keyEventReceiver4);
        unregister(context, keyEventReceiver5);
        unregister(context, keyEventReceiver6);
        unregister(context, keyEventReceiver7);
        unregister(context, keyEventReceiver8);
        unregister(context, keyEventReceiver9);
        unregister(context, keyEventReceiver10);
        unregister(context, keyEventReceiver11);
        unregister(context, keyEventReceiver15);
        unregister(context, keyEventReceiver16);
        unregister(context, keyEventReceiver17);
        unregister(context, keyEventReceiver19);
        deviceReceiver = null;
        criticalCommunicationReceiver = null;
        keyEventReceiver2 = keyEventReceiver4 = keyEventReceiver5 = keyEventReceiver6 = null;
        keyEventReceiver7 = keyEventReceiver8 = keyEventReceiver9 = keyEventReceiver10 = null;
        keyEventReceiver11 = keyEventReceiver15 = keyEventReceiver16 = keyEventReceiver17 = null;
        keyEventReceiver19 = null;
    }

    /**
     * Before the auto-support configuration takes the buttons over: the supported-device
     * receivers and their callback are dropped, so a press is not handled twice.
     */
    public synchronized void reset(Context context) {
        unregisterForSupportedDevices(context);
        deviceEventCallback = null;
    }

    private static void unregister(Context context, BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.debug(TAG, "receiver was not registered");
        }
    }
}
