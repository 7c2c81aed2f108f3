/*
 * Turns the Aina accessory's button characteristic into press, release and long-press events for
 * the registered IBleEventCallBack set. onCharacteristicUpdated reads one unsigned byte and
 * compares it with the last byte seen to find which key changed and in which direction. It then
 * hands the key and action to handleButtonEvent, which maps them to a notify method. The static
 * previousKey and previousAction hold the last handled event, so an MBF release can tell a short
 * press from one that followed a long press. The class also exposes the service and characteristic
 * UUIDs it is identified by, plus a MAC-prefix test.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class AinaVoiceResponder extends BleDeviceHandler {

    private static final String CLASS_NAME = AinaVoiceResponder.class.getSimpleName();

    private static AinaVoiceResponder mInstance = null;

    private static String previousAction;
    /**
     * Starts at -1, which matches no key, so the very first MBF release cannot count as a press;
     * being static, it and previousAction are shared by every instance.
     */
    private static int previousKey = -1;

    private static final String AINA_ACTION_DOWN = "AINA_ACTION_DOWN";
    private static final String AINA_ACTION_UP = "AINA_ACTION_UP";
    private static final String AINA_ACTION_LONG_PRESS = "AINA_ACTION_LONG_PRESS";

    private static final String AINA_MAC_ADDRESS_PREFIX = "38:B8:EB:3";

    //Headset button keys
    private static final int AINA_PTT1_KEY = 1;
    /**
     * Like PTT1 at 1, each key is a distinct power of two, so a byte below 128 acts as a bitmask
     * of held keys, and a single key change shifts it by exactly that key's value.
     */
    private static final int AINA_SOS_KEY = 2;
    private static final int AINA_PTT2_KEY = 4;
    private static final int AINA_SWITCH_LEFT_KEY = 8;
    private static final int AINA_SWITCH_RIGHT_KEY = 16;
    private static final int AINA_MBF_KEY = 32;
    //Aina Service UUID
    private static final UUID SERVICE_UUID = UUID.fromString("127FACE1-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID BUTTONS_UUID = UUID.fromString("127fbeef-cb21-11e5-93d0-0002a5d5c51b");
    private static final UUID CONFIG_CHAR_UUID = UUID.fromString("127FDEAF-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID SW_VERSIONS_UUID = UUID.fromString("127FC0FF-CB21-11E5-93D0-0002A5D5C51B");
    private static final UUID BATTERY_SERVCE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    private static final UUID CLIENT_CHAR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Last raw byte seen, including the bit at 128 when it was a long press; it starts at 0,
     * meaning no key is held.
     */
    private int mLastCharacteristicValue = 0;

    public static synchronized AinaVoiceResponder getInstance() {
        if (mInstance == null) {
            mInstance = new AinaVoiceResponder();
        }
        return mInstance;
    }

    public static boolean isAINADevice(BluetoothDevice pBleDevice) {
        // Matches by address prefix only; a null device throws NullPointerException.
        if (pBleDevice.getAddress().startsWith(AINA_MAC_ADDRESS_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isAinaDeviceConnected(UUID uuid) {
        // True only when the given UUID equals the button characteristic UUID; a null uuid gives
        // false.
        if (BUTTONS_UUID != null && BUTTONS_UUID.equals(uuid)) {
            return true;
        }

        return false;
    }

    private void handleButtonEvent(int pButtonKey, String pAction) {

        Logger.debug(CLASS_NAME, "handleAINAButtonEvent : action =  " + pAction + " , key = " + pButtonKey);


        // With no callbacks there is no listener to ask whether to act, so the event is dropped
        // before the previous key and action are touched.
        if (mBleEventCallBacks == null || mBleEventCallBacks.isEmpty()) {
            Logger.debug(CLASS_NAME, "handleAINAButtonEvent : mBleEventCallBacks is empty ");
            return;
        }

        // The first callback the set's iterator yields decides muting; events dropped here also
        // leave the previous key and action unchanged.
        if (!shouldHandleActions()) {
            Logger.debug(CLASS_NAME, "handleAINAButtonEvent : application is muted ");
            return;
        }


        // SOS and switch events return without updating the previous key and action
        switch (pButtonKey) {
            case AINA_PTT1_KEY: {
                if (AINA_ACTION_DOWN.equals(pAction)) {
                    notifyPressPTT1();
                } else if (AINA_ACTION_UP.equals(pAction)) {
                    notifyReleasePTT1();
                }
                break;

            }
            case AINA_PTT2_KEY: {
                if (AINA_ACTION_DOWN.equals(pAction)) {
                    notifyPressPTT2();
                } else if (AINA_ACTION_UP.equals(pAction)) {
                    notifyReleasePTT2();
                }
                break;

            }
            case AINA_SOS_KEY: {
                if (AINA_ACTION_UP.equals(pAction)) {
                    notifyReleaseSOS();
                } else if (AINA_ACTION_DOWN.equals(pAction)) {
                    notifyPressSOS();
                }
                return;
            }
            case AINA_SWITCH_LEFT_KEY:
                if (AINA_ACTION_DOWN.equals(pAction)) {
                    notifySwitchNext();
                }
                return;
            case AINA_SWITCH_RIGHT_KEY:
                if (AINA_ACTION_DOWN.equals(pAction)) {
                    notifySwitchPrevious();
                }
                return;
            case AINA_MBF_KEY:
                // An MBF press is reported on release, not on down: a release right after an MBF
                // down gives a short press, while a release after a long press does not, because
                // previousAction is then LONG_PRESS.
                if (!AINA_ACTION_DOWN.equals(pAction)) {
                    if (AINA_ACTION_LONG_PRESS.equals(pAction)) {
                        notifyLongClickMBF();
                    } else if (AINA_ACTION_UP.equals(pAction) && previousKey == AINA_MBF_KEY && AINA_ACTION_DOWN.equals(previousAction)) {
                        notifyPressMBF();
                    }
                }
                break;
            // A value that is not a single known key, such as 3 when PTT1 and SOS change in one
            // update, only logs here, yet still overwrites previousKey and previousAction.
            default:
                Logger.debug(CLASS_NAME, "Unsupported Key : action =  " + pAction + " , key = " + pButtonKey);
        }
        previousAction = pAction;
        previousKey = pButtonKey;
    }

    private void notifyLongClickMBF() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onLongClickMBF();
            }
        }
    }

    private void notifyPressMBF() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onPressMBF();
            }
        }
    }

    private void notifyPressPTT1() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onPressPTT1();
            }
        }
    }

    private void notifyPressPTT2() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onPressPTT2();
            }
        }

    }

    private void notifyPressSOS() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onPressSOS();
            }
        }
    }

    private void notifyReleasePTT1() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onReleasePTT1();
            }
        }
    }

    private void notifyReleasePTT2() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onReleasePTT2();
            }
        }
    }

    private void notifyReleaseSOS() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onReleaseSOS();
            }
        }
    }

    private void notifySwitchNext() {
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onSwitchNext();
            }
        }
    }

    private void notifySwitchPrevious() {

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callBack : mBleEventCallBacks) {
                callBack.onSwitchPrevious();
            }
        }
    }

    private boolean shouldHandleActions() {
        // HashSet iteration order is unspecified, so with several callbacks it is not fixed which
        // one decides.
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            Iterator<IBleEventCallBack> iterator = mBleEventCallBacks.iterator();
            if (iterator.hasNext()) {
                IBleEventCallBack next = iterator.next();
                return next.shouldHandleActions();
            }
        }

        return false;
    }

    @Override
    public String getAccessoriesName() {
        // No accessory name is handled here, and the handler contract allows null.
        return null;
    }

    public UUID getBatteryLevelUuid() {
        return BATTERY_LEVEL_UUID;
    }

    public UUID getBatteryServiceUUID() {
        return BATTERY_SERVCE_UUID;
    }

    @Override
    public UUID getCharacteristicsUUID() {
        return BUTTONS_UUID;
    }

    public UUID getClientCharConfig() {
        return CLIENT_CHAR_CONFIG;
    }

    public UUID getConfigCharUUID() {
        return CONFIG_CHAR_UUID;
    }

    @Override
    public UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    public UUID getSwVersionUUID() {
        return SW_VERSIONS_UUID;
    }

    @Override
    public void onCharacteristicUpdated(BluetoothGattCharacteristic pCharacteristic) {
        int buttonKey;
        int action;
        // Reads the first byte as unsigned, 0 to 255; a value above 128 marks a long press.
        int characteristicUpdate = pCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

        //if characteristic update > 128 then LONG press is triggered
        boolean isLongPress = characteristicUpdate > 128;

        // A repeated value is ignored and does not update mLastCharacteristicValue.
        if (characteristicUpdate == mLastCharacteristicValue) {
            return;
        }

        // Also ignored is a value equal to the last one without its long-press bit, e.g. 32 after
        // 160, so leaving a long press without a key change fires nothing.
        if (characteristicUpdate == mLastCharacteristicValue % 128) {
            return;
        }

        // Both masks are reduced mod 128, and their difference gives the changed key, with the
        // sign giving the direction. Example: last 0 and new 1 gives +1, a PTT1 down; a following
        // 0 gives -1, a PTT1 up.
        action = characteristicUpdate % 128 - (mLastCharacteristicValue % 128);
        String sAction = "";

        if (action > 0) {
            sAction = AINA_ACTION_DOWN;
        } else if (action < 0) {
            sAction = AINA_ACTION_UP;
        }

        buttonKey = Math.abs(action);

        // A long press overrides the difference and reuses the last value as the key. Example:
        // last 32 (MBF held) and new 160 gives a difference of 0, then key 32 with LONG_PRESS; a
        // later 0 gives -32, an MBF up that does not count as a press.
        if (isLongPress) {
            buttonKey = mLastCharacteristicValue;
            sAction = AINA_ACTION_LONG_PRESS;
        }

        Logger.debug(CLASS_NAME, "onCharacteristicUpdated : Aina new ButtonEvent: action :" + sAction + " , buttonKey = " + buttonKey);

        handleButtonEvent(buttonKey, sAction);

        // Stored after handling, so the next update is compared with this value, long-press bit
        // included.
        mLastCharacteristicValue = characteristicUpdate;

    }


    @Override
    public void writeCharacteristic(int pByteValue) {

    }
}
