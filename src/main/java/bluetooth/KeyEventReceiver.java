/*
 * Turns hardware-button broadcasts and Bluetooth state broadcasts into calls on the push-to-talk,
 * emergency and channel-switch handlers. Each instance serves one device family, chosen by an
 * integer type. The constructor registers that type's actions on the inherited intent filter.
 * onDataReceived switches on the same type to decode each intent, handing some of the work to the
 * helpers for key reports, headset AT events, Bluetooth state and the cyrus actions. Static fields
 * are shared by every instance: debounce timestamps, the last seen channel, toggle flags for
 * intents that carry no key event, and the last Bluetooth device and state, which are used to drop
 * repeated state broadcasts.
 */
package bluetooth;

import headset.HeadsetManager;

import app.ui.places.CriticalCommunicationController;

import pellanor.KnoxLicenceManager;

import app.util.PermissionUtil;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dormeren.smartms.lib.hardware.api.bluetooth.IBluetoothStateCallback;
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager;
import com.dormeren.smartms.lib.hardware.api.headset.IHeadsetActionCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import java.io.InvalidClassException;
import java.util.HashSet;

/**
 * Receives hardware key and Bluetooth state intents. The receiver type selects which actions
 * are registered and how they are handled.
 */
public final class KeyEventReceiver extends BaseReceiver {

    /**
     * Timestamp of the last accepted shortcut intent for receiver type 3. The -1 start value means
     * the first intent always passes the one-second check, because the current time minus -1 is
     * far above 1000.
     */
    public static long lastPte300PressTime = -1L;
    /**
     * Timestamp for the SOS_BUTTON debounce of type 5. It is written before the emergency handler
     * is called, so the one-second window starts even if that call throws.
     */
    public static long lastRuggearSosTime = -1L;
    /**
     * Last channel number read from a channel event in type 7. The value -1 means no channel is
     * known yet, so the first reported channel always produces a next-switch.
     */
    public static int currentChannel = -1;
    /**
     * Device most recently recorded by isDuplicateDeviceState. Both the adapter branch and the
     * profile branch of handleBluetoothState share it, so a broadcast from one can suppress an
     * identical one from the other.
     */
    public static BluetoothDevice connectedDevice;
    /**
     * State paired with connectedDevice. While it is -1, no broadcast is treated as a duplicate,
     * whatever the device.
     */
    public static int connectedDeviceState = -1;
    /**
     * Timestamp of the last accepted press in type 15. Only a down event that passes the check
     * updates it, and releases are never debounced.
     */
    public static long lastCatPttTime = -1L;
    /**
     * Timestamp of the last accepted emergency start in type 16. A broadcast dropped because of
     * its flag extra leaves it untouched.
     */
    public static long lastColibriEmergencyTime = -1L;
    /**
     * One timestamp shared by both button actions of type 19. A next-switch followed within a
     * second by a previous-switch therefore drops the second one.
     */
    public static long lastCyrusFpbTime = -1L;
    /**
     * Toggle used only by PTT intents that carry no KeyEvent extra: false means the next such
     * intent presses, true means it releases. Intents that carry a key event never change it.
     */
    public static boolean cyrusPttPending;
    /**
     * Same toggle as cyrusPttPending, but for the SOS action when its intent has no KeyEvent
     * extra.
     */
    public static boolean cyrusSosPending;

    /**
     * Selects both the actions registered in the constructor and the branch taken in
     * onDataReceived. It is final, so the two stay matched for the life of the instance.
     */
    public final int receiverType;

    /**
     * Types 1 to 20 each register their own action set; type 0 and any value not listed take the
     * default action. Types 2 and 18 register the same four actions.
     */
    public KeyEventReceiver(int type) {
        receiverType = type;
    
        switch (receiverType) {
            default:
                addIntentFilter("com.meigsmart.meigkeyaccessibility.onkeyevent");
                // Every branch sets priority 1000, the top of the range ordinary apps use for
                // IntentFilter priority. For ordered broadcasts this delivers the intent here
                // before receivers with lower priority.
                getIntentFilter().setPriority(1000);
                break;
            case 1:
                // The result of this licence action is read in onDataReceived and reported as a
                // boolean to the licence manager.
                addIntentFilter("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
                getIntentFilter().setPriority(1000);
                break;
            case 2:
                // Type 2 maps these press and release actions straight to the PTT and SOS
                // handlers, with no extras read.
                addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_PRESS");
                addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_RELEASE");
                addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_PRESS");
                addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_RELEASE");
                getIntentFilter().setPriority(1000);
                break;
            case 3:
                // The two media actions are PTT press and release. The shortcuts action is a
                // debounced SOS press that has no matching release.
                addIntentFilter("com.chivin.action.MEDIA_PTT_DOWN");
                addIntentFilter("com.chivin.action.MEDIA_PTT_UP");
                addIntentFilter("android.intent.action.tdc.shortcuts");
                getIntentFilter().setPriority(1000);
                break;
            case 4:
                // Generic PTT down and up, matched case-insensitively in onDataReceived.
                addIntentFilter("android.intent.action.PTT.down");
                addIntentFilter("android.intent.action.PTT.up");
                getIntentFilter().setPriority(1000);
                break;
            case 5:
                // SOS_BUTTON is debounced, the channel actions switch next or previous, and
                // KEYCODE_SOS reads a KeyEvent extra to choose between press and release.
                addIntentFilter("android.intent.action.SOS_BUTTON");
                addIntentFilter("com.kodiak.intent.action.KEYCODE_SOS");
                addIntentFilter("com.ruggear.intent.action.PTT.CHANNEL.next");
                addIntentFilter("com.ruggear.intent.action.PTT.CHANNEL.prev");
                getIntentFilter().setPriority(1000);
                break;
            case 6:
                // Both spellings are registered because IntentFilter matches actions exactly. The
                // handler compares them ignoring case, so either spelling lands in the same
                // branch.
                addIntentFilter("android.intent.action.SOS.down");
                addIntentFilter("android.intent.action.SOS.up");
                addIntentFilter("android.intent.action.sos.down");
                addIntentFilter("android.intent.action.sos.up");
                getIntentFilter().setPriority(1000);
                break;
            case 7:
                // Key actions map to SOS and PTT. The event action carries a channel number, and
                // the F1 and F2 keys are mapped to PTT and SOS as well.
                addIntentFilter("com.sonim.intent.action.SOS_KEY_DOWN");
                addIntentFilter("com.sonim.intent.action.SOS_KEY_UP");
                addIntentFilter("com.sonim.csm.extra.CURRENT_CHANNEL");
                addIntentFilter("com.sonim.csm.ACTION_CSM_EVENT");
                addIntentFilter("com.sonim.intent.action.PTT_KEY_UP");
                addIntentFilter("com.sonim.intent.action.PTT_KEY_DOWN");
                addIntentFilter("com.sonim.intent.action.F1_KEY_DOWN");
                addIntentFilter("com.sonim.intent.action.F1_KEY_UP");
                addIntentFilter("com.sonim.intent.action.F2_KEY_DOWN");
                addIntentFilter("com.sonim.intent.action.F2_KEY_UP");
                getIntentFilter().setPriority(1000);
                break;
            case 8:
                // KEYCODE_FUNC is handled as an SOS press with no matching release.
                addIntentFilter("android.intent.action.SOS.keydown");
                addIntentFilter("android.intent.action.SOS.keyup");
                addIntentFilter("com.android.action.KEYCODE_FUNC");
                getIntentFilter().setPriority(1000);
                break;
            case 9:
                // Channel actions only; onDataReceived maps down to next-switch and up to
                // previous-switch.
                addIntentFilter("android.intent.action.CHANNELDOWN");
                addIntentFilter("android.intent.action.CHANNELUP");
                getIntentFilter().setPriority(1000);
                break;
            case 10:
                // The report carries a key code and a report type as int extras, and both are
                // passed on to handleHardwareButton.
                addIntentFilter("com.samsung.android.knox.intent.action.HARD_KEY_REPORT");
                getIntentFilter().setPriority(1000);
                break;
            case 11:
                // Each action carries a KeyEvent extra whose action, down or up, selects press or
                // release; L2 maps to PTT and R2 to SOS.
                addIntentFilter("com.symbol.button.L2");
                addIntentFilter("com.symbol.button.R2");
                getIntentFilter().setPriority(1000);
                break;
            case 12:
                // An intent matches a filter only if every category it carries is in the filter,
                // so this category lets vendor headset events that carry it get through.
                addIntentFilterCategory("android.bluetooth.headset.intent.category.companyid.85");
                addIntentFilterCategory("android.bluetooth.headset.intent.category.companyid.85");
                // The vendor event's argument array is decoded by handleAtXevent. ACL connected
                // adds the device to the state manager, while ACL disconnected is only logged.
                addIntentFilter("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
                addIntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
                addIntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
                getIntentFilter().setPriority(1000);
                break;
            case 13:
                addIntentFilter("com.elektrobit.pttbutton.PTTBUTTON_DOWN");
                addIntentFilter("com.elektrobit.pttbutton.PTTBUTTON_UP");
                getIntentFilter().setPriority(1000);
                break;
            case 14:
                // Type 14 sends the adapter, headset and A2DP state broadcasts to
                // handleBluetoothState.
                addIntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                addIntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
                addIntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                addIntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                getIntentFilter().setPriority(1000);
                break;
            case 15:
                // The PTT_BUTTON action is handled only on one manufacturer and model pair; on
                // every other device the up and down actions are used instead.
                addIntentFilter("com.android.ptt.up");
                addIntentFilter("com.android.ptt.down");
                addIntentFilter("com.kodiak.intent.action.PTT_BUTTON");
                addIntentFilter("com.zello.ptt.up");
                addIntentFilter("com.zello.ptt.down");
                // This action is handled as a PTT press with no release.
                addIntentFilter("android.intent.LAUNCH_PRIVILEGED_APP");
                getIntentFilter().setPriority(1000);
                break;
            case 16:
                // The group actions switch channel and the PTT actions press or release. Emergency
                // start is debounced and skipped when its flag extra is set.
                addIntentFilter("com.airbus.pmr.action.GROUP_SELECT_NEXT");
                addIntentFilter("com.airbus.pmr.action.GROUP_SELECT_PREVIOUS");
                addIntentFilter("com.airbus.pmr.action.PTT_STOP");
                addIntentFilter("com.airbus.pmr.action.PTT_START");
                addIntentFilter("com.airbus.pmr.action.EMERGENCY_START");
                getIntentFilter().setPriority(1000);
                break;
            case 17:
                // The first three function-key actions drive PTT and the KEY1 actions drive SOS.
                // The channel actions switch next or previous.
                addIntentFilter("android.intent.action.FUNCTION_KEY_LONG_PRESSED");
                addIntentFilter("android.intent.action.FUNCTION_KEY_RELEASED");
                addIntentFilter("android.intent.action.FUNCTION_KEY_DOWN_PRESSED");
                addIntentFilter("android.intent.action.FUNCTION_KEY1_LONG_PRESSED");
                addIntentFilter("android.intent.action.FUNCTION_KEY1_SHORT_PRESSED");
                addIntentFilter("android.intent.action.FUNCTION_KEY1_RELEASED");
                addIntentFilter("android.intent.action.channeldown.press");
                addIntentFilter("android.intent.action.channelup.press");
                getIntentFilter().setPriority(1000);
                break;
            case 18:
                addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_PRESS");
                addIntentFilter("com.cybertel.android.keyevent.KEY_PTT_RELEASE");
                addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_PRESS");
                addIntentFilter("com.cybertel.android.keyevent.KEY_EMER_RELEASE");
                getIntentFilter().setPriority(1000);
                break;
            case 19:
                // The PTT and SOS actions use a KeyEvent extra or the toggle flags,
                // android.intent.action.SOS only presses, and the two button actions are debounced
                // channel switches; all are handled in handleCyrusIntent.
                addIntentFilter("com.cyrus.intent.action.PTT_BUTTON");
                addIntentFilter("cyrus.intent.action.SOS");
                addIntentFilter("com.cyrus.intent.action.FPB_Button");
                addIntentFilter("com.cyrus.intent.action.FPB_Button_2");
                addIntentFilter("android.intent.action.SOS");
                getIntentFilter().setPriority(1000);
                break;
            case 20:
                // PTT down and up are compared case-sensitively, while the SOS actions are
                // compared ignoring case.
                addIntentFilter("com.ecom.intent.action.PTT_BUTTON_DOWN");
                addIntentFilter("com.ecom.intent.action.PTT_BUTTON_UP");
                addIntentFilter("com.ecom.intent.action.SOS_BUTTON_DOWN");
                addIntentFilter("com.ecom.intent.action.SOS_BUTTON_UP");
                getIntentFilter().setPriority(1000);
                break;
        }
    }

    /**
     * This method is used to handle hardware buttons to trigger an action such as start Critical
     * communication, stop Critical communication, launch emergency etc..
     *
     * @param keyCode  is the hardware key code
     * @param keyEvent is the hardware key report type
     */
    public static void handleHardwareButton(int keyCode, int keyEvent) {

        // Used by receiver type 10 with the key code and report type taken from the report extras.
        String logTag = "XCoverReceiver";

        // Only two key codes are recognised. Report type 1 sends the press and 2 the release. Any
        // other report, including the -1 left when neither report extra was present, does nothing.
        if (keyCode == 1015) {
            // PTT Button
            if (keyEvent == 1) {
                Logger.debug(logTag, "handleHardwareButtonsAction : action ptt down");
                CriticalCommunicationController.getInstance().onPttButtonPressed();
            } else if (keyEvent == 2) {
                Logger.debug(logTag, "handleHardwareButtonsAction : action ptt up");
                CriticalCommunicationController.getInstance().onPttButtonReleased();
            }

        } else if (keyCode == 1079) {
            // SOS Button
            if (keyEvent == 1) {
                Logger.debug(logTag, "handleHardwareButtonsAction : action sos down");
                CriticalCommunicationController.getInstance().onSosButtonPressed();
            } else if (keyEvent == 2) {
                Logger.debug(logTag, "handleHardwareButtonsAction : action sos up");
                CriticalCommunicationController.getInstance().onSosButtonReleased();
            }
        }
    }

    /**
     * This method is used to handle AtXevent events.
     *
     * @param atXeventArgs is the extra parameters
     */
    public static void handleAtXevent(Object[] atXeventArgs) {

        // Used by receiver type 12 with the argument array of a vendor headset event: element 0 is
        // the event name and element 1 the command.
        String logTag = "AtXeventReceiver";
        String message;

        // A null or empty array is logged and ignored without touching the headset manager.
        if (atXeventArgs == null || atXeventArgs.length == 0) {
            message = "handleAtXevent : params empty ";
            Logger.debug(logTag, message);
            return;
        }

        // A single element gives an event with no command, so the call is dropped; elements beyond
        // index 1 are never read.
        if (atXeventArgs.length < 2) {
            message = "handleAtXevent : missing parameters";
            Logger.debug(logTag, message);
            return;
        }

        // String.valueOf turns a null element into the text "null", so the emptiness check below
        // does not catch it. Such an event ends in the default log, and a "null" command matches
        // neither "1" nor "0".
        String eventName = String.valueOf(atXeventArgs[0]);
        String commandName = String.valueOf(atXeventArgs[1]);


        Logger.debug(logTag, "handleAtXevent : eventName = " + eventName + " cmd :" + commandName);

        // Catches elements that are empty strings, or objects whose toString returns an empty
        // string.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(commandName)) {
            message = "handleAtXevent : eventName or cmd  empty ";
            Logger.debug(logTag, message);
            return;
        }

        // The string switch is case-sensitive, so "ptt" falls to the default branch and is only
        // logged.
        switch (eventName) {
            case "PTT":

                // When the classic socket is connected, the log says the socket already handles
                // the action, so the AT command returns here and never reaches the headset
                // manager.
                if (STWBluetoothClassicManager.getInstance().isSocketConnected()) {
                    Logger.debug(logTag, "handleAtXevent : action handled by socket abort AtXevent " +
                            "cmd");
                    return;
                }

                // Command "1" presses and "0" releases. Any other command, for example "2", leaves
                // this case without a call.
                if ("1".equals(commandName))
                    HeadsetManager.getInstance().onHeadsetPttButtonPressed();
                else if ("0".equals(commandName))
                    HeadsetManager.getInstance().onHeadsetPttButtonReleased();
                break;

            // TALK is handled exactly like PTT: the same socket check, then the same headset press
            // or release.
            case "TALK":

                if (STWBluetoothClassicManager.getInstance().isSocketConnected()) {
                    Logger.debug(logTag, "handleAtXevent : action handled by socket abort AtXevent " +
                            "cmd");
                    return;
                }

                if ("1".equals(commandName))
                    HeadsetManager.getInstance().onHeadsetPttButtonPressed();
                else if ("0".equals(commandName))
                    HeadsetManager.getInstance().onHeadsetPttButtonReleased();
                break;

            // SOS skips the socket check and calls the headset action callback directly, gated by
            // its shouldHandleActions answer.
            case "SOS":
                if ("1".equals(commandName)) {
                    HeadsetManager headsetManager = HeadsetManager.getInstance();
                    IHeadsetActionCallback callback = (IHeadsetActionCallback) headsetManager.headsetActionCallback;
                    // No callback registered, or a callback that declines to handle actions, ends
                    // the method with only a log line.
                    if (callback == null || !callback.shouldHandleActions()) {
                        Logger.info("HeadsetManager", "onHeadsetSosButtonPressed : abort handle action");
                        return;
                    }
                    // The field is read again and checked for null again before the press is
                    // delivered.
                    IHeadsetActionCallback actionCallback = (IHeadsetActionCallback) headsetManager.headsetActionCallback;
                    if (actionCallback != null) {
                        actionCallback.onHeadsetSosButtonPressed();
                    }
                } else if ("0".equals(commandName)) {
                    // The release path repeats the same callback lookup and shouldHandleActions
                    // gate before calling onHeadsetSosButtonReleased.
                    HeadsetManager headsetManager = HeadsetManager.getInstance();
                    IHeadsetActionCallback callback = (IHeadsetActionCallback) headsetManager.headsetActionCallback;
                    if (callback == null || !callback.shouldHandleActions()) {
                        Logger.info("HeadsetManager", "onHeadsetSosButtonReleased : abort handle action");
                        return;
                    }
                    IHeadsetActionCallback actionCallback = (IHeadsetActionCallback) headsetManager.headsetActionCallback;
                    if (actionCallback != null) {
                        actionCallback.onHeadsetSosButtonReleased();
                    }
                }
                break;
            // Unknown event names are only logged; the headset manager gets no call.
            default:
                Logger.debug(logTag, "handleAtXevent : eventName " + eventName + " not handled ");
        }

    }

    /**
     * Verify if the device state to be processed is the same as the last processed device state
     *
     * @param device which has changed his state.
     * @param state  state of the device.
     * @return true value if the device is the same as the last processed device with the same state,
     * else return false.
     */
    public static boolean isDuplicateDeviceState(BluetoothDevice device, int state) {

        // we verify the current device state to be processed is the same as the last processed
        // device state or not
        if (connectedDevice != null && connectedDevice.getAddress().equals(device.getAddress())
                && connectedDeviceState != -1 && connectedDeviceState == state)
            return true;
        // Any call that is not a duplicate records this device and state, including calls whose
        // caller later returns early. Example: A with state 2 gives false, A with 2 again gives
        // true, B with 2 gives false, then A with 2 gives false. The device must not be null,
        // because its address is read for the comparison; both callers check for null first.
        connectedDevice = device;
        connectedDeviceState = state;
        return false;
    }

    /**
     * Handle the bluetooth state intent according to its action
     */
    private final void handleBluetoothState(Context context, String action, ValidatingIntent intent) {
        // Serves receiver type 14. Both connection branches pass through isDuplicateDeviceState
        // before changing the state manager.
        String TAG = "BluetoothStateReceiver";

        // Checked before any device name or address is read, since those calls need the Bluetooth
        // connect permission on recent Android versions.
        if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(context)) {
            Logger.error(TAG, "bluetooth permission required");
            return;
        }

        Logger.debug(TAG, "onReceive , action = " + action);

        try {

            // Adapter on/off changes, adapter connection changes, and headset or A2DP profile
            // changes are handled in turn. Any other action falls through with only the log line.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // Verify if bluetooth is connected or disconnected
                Logger.debug(TAG, "onReceive ,receive bluetooth ACTION_STATE_CHANGED");
                // A missing EXTRA_STATE reads as -1, which matches neither OFF nor ON, so that
                // broadcast, and the turning-on and turning-off states, do nothing here.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    Logger.debug(TAG, "onReceive ,Bluetooth is disconnected");
                    BluetoothStateManager bluetoothStateManager = BluetoothStateManager.getInstance();
                    Logger.debug("BluetoothStateManager", "clear list of device address");
                    // The manager's set of connected devices is emptied when the adapter switches
                    // off, so that later connection events start from an empty set.
                    HashSet<?> deviceAddresses = (HashSet<?>) bluetoothStateManager.connectedDevices;
                    if (deviceAddresses != null && !deviceAddresses.isEmpty()) {
                        deviceAddresses.clear();
                    }
                    // The callback is optional; with none registered, the set is still cleared but
                    // no one is told that Bluetooth turned off.
                    IBluetoothStateCallback bluetoothStateCallback =
                            (IBluetoothStateCallback) bluetoothStateManager.bluetoothStateCallback;
                    if (bluetoothStateCallback != null) {
                        bluetoothStateCallback.onBluetoothTurnedOff();
                    }
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // Turning on only notifies the callback; the device set is not changed.
                    Logger.debug(TAG, "onReceive ,Bluetooth is connected");
                    IBluetoothStateCallback bluetoothStateCallback =
                            (IBluetoothStateCallback) BluetoothStateManager.getInstance().bluetoothStateCallback;
                    if (bluetoothStateCallback != null) {
                        bluetoothStateCallback.onBluetoothTurnedOn();
                    }
                }

            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                // An intent with no extras cannot carry the device or the state, so it is dropped
                // before the duplicate filter.
                if (intent.getExtras() == null) {
                    Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is " +
                            "null.");
                    return;
                }

                // The extras were already checked above, so the device comes from the EXTRA_DEVICE
                // parcelable, which may still be absent and so null.
                BluetoothDevice device;
                if (intent.getExtras() == null) {
                    Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is " +
                            "null.");
                    device = null;
                } else {
                    device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
                if (device == null) {
                    return;
                }

                // A missing connection state reads as -1. It matches no branch below, but
                // isDuplicateDeviceState still records it with the device.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                Logger.debug(TAG, "onReceive, receive BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED "
                        + ": bluetoothDevice" +
                        " state = " + state);

                // Example: a headset profile broadcast reports device A connected (2), and an
                // adapter broadcast then reports A connected again. The second one is a duplicate
                // and is skipped, because both branches share one record.
                boolean isSameExtra = isDuplicateDeviceState(device, state);

                if (isSameExtra) {
                    Logger.debug(TAG, "onReceive, isSameExtra = " + true);
                    return;
                }

                // On connect, only devices whose major class is AUDIO_VIDEO are added; the state
                // was recorded beforehand even for devices that are skipped.
                if (BluetoothAdapter.STATE_CONNECTED == state) {

                    try {
                        // A null Bluetooth class is treated as not audio, and the device is
                        // skipped.
                        if (device.getBluetoothClass() == null || device.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.AUDIO_VIDEO) {
                            Logger.debug(TAG, "onReceive, isAudioVideoBluetoothMajorDeviceClass : " +
                                    "bluetoothClass is null or not AUDIO_VIDEO");
                            return;
                        }
                    } catch (SecurityException e) {
                        // getBluetoothClass can throw SecurityException when permission is missing
                        // at call time; in that case the device is not added.
                        Logger.error(TAG, "SecurityException when checking isAudioVideoBluetoothMajorDeviceClass ", e);
                        return;
                    }

                    Logger.info(TAG, "connected bluetoothDevice = " + device.getName() + " - " +
                            "address = " + device.getAddress() + " - type = " + device.getType());

                    // The state manager tracks devices by address string, not by the
                    // BluetoothDevice object.
                    BluetoothStateManager.getInstance().addDeviceByAddress(context, device.getAddress());

                } else if (state == BluetoothAdapter.STATE_DISCONNECTED) {

                    Logger.info(TAG, "disconnected bluetoothDevice = " + device.getName() + " - " +
                            "address = " + device.getAddress());

                    // Disconnect removes by address with no class check, so devices that were
                    // never added also reach removeDeviceByAddress.
                    BluetoothStateManager.getInstance().removeDeviceByAddress(context, device.getAddress());

                } else if (BluetoothAdapter.STATE_CONNECTING == state) {
                    // A connecting state matters only for the device that the classic socket
                    // manager holds as its accessory.
                    String m = "STATE_CONNECTING bluetoothDevice = " + device.getName() + " - address = " + device.getAddress();
                    Logger.debug(TAG, m);

                    // Nothing to do while a socket is connected or connecting
                    BluetoothClassicManager bluetoothClassicManager = BluetoothClassicManager.getInstance();
                    // Both flags are read from the classic manager's fields; either one being true
                    // ends the handling.
                    boolean isSocketConnectedOrConnecting = bluetoothClassicManager.socketOpened
                            || bluetoothClassicManager.socketConnecting;

                    Logger.debug(TAG, "isSocketConnectedOrConnecting = " + isSocketConnectedOrConnecting);

                    if (isSocketConnectedOrConnecting)
                        return;

                    // This local shadows the static connectedDevice field. It holds the classic
                    // manager's accessory device, and the static duplicate-filter record is not
                    // read here.
                    BluetoothDevice connectedDevice = BluetoothClassicManager.getInstance().accessoryDevice;

                    if (connectedDevice == null)
                        Logger.debug(TAG, "connectedDeviceAddress = null");
                    else
                        Logger.debug(TAG, "connectedDeviceAddress = " + connectedDevice.getAddress());

                    // Addresses are compared as strings. With no accessory device, or a different
                    // address, nothing is unregistered.
                    if (connectedDevice == null || !device.getAddress().equals(connectedDevice.getAddress()))
                        return;

                    // The connecting device is the socket's device: remove it
                    boolean removeDevice = BluetoothStateManager.getInstance().unregisterDevice(device);
                    // unregisterDevice returns a boolean that is only logged; a false result does
                    // not change the flow.
                    Logger.debug(TAG, "removeDevice = " + removeDevice);

                }

            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action) ||
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)) {

                // Headset and A2DP broadcasts are matched ignoring case and share this one branch.
                BaseBundle extra = intent.getExtras();
                if (extra == null) {
                    Logger.info(TAG, "Extra is null");
                    return;
                }

                // Same device lookup as in the adapter branch; the second extras check cannot
                // fail, because a null bundle already returned above.
                BluetoothDevice device;
                if (intent.getExtras() == null) {
                    Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is " +
                            "null.");
                    device = null;
                } else {
                    device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
                if (device == null) {
                    Logger.info(TAG, "device is null");
                    return;
                }

                // The state is read from the bundle with no default argument, so a missing key
                // reads as 0. That is the disconnected value, and the broadcast takes the removal
                // branch.
                int state = extra.getInt(BluetoothProfile.EXTRA_STATE);

                // This shares the record with the adapter branch, so a profile broadcast repeating
                // the last adapter device and state is dropped.
                boolean isSameExtra = isDuplicateDeviceState(device, state);
                if (isSameExtra) {
                    Logger.debug(TAG, "onReceive, isSameExtra = " + true);
                    return;
                }

                // Unlike the adapter branch, a profile connect adds the device with no
                // device-class check.
                if (BluetoothProfile.STATE_CONNECTED == state) {

                    Logger.debug(TAG, "connected bluetoothDevice = " + device.getName() + " - " +
                            "address = " + device.getAddress());

                    Logger.debug(TAG, "connected bluetoothDevice type = " + device.getType());

                    // The address is added to the state manager, as on an adapter connect.
                    BluetoothStateManager.getInstance().addDeviceByAddress(context, device.getAddress());

                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger.debug(TAG, "disconnected bluetoothDevice = " + device.getName() + " - " +
                            "address = " + device.getAddress());

                    // Removal by address, as in the adapter branch.
                    BluetoothStateManager.getInstance().removeDeviceByAddress(context, device.getAddress());

                } else if (BluetoothAdapter.STATE_CONNECTING == state) {

                    // BluetoothAdapter.STATE_CONNECTING and BluetoothProfile.STATE_CONNECTING have
                    // the same value, 1, so comparing with the adapter constant matches the
                    // profile connecting state.
                    Logger.debug(TAG, "STATE_CONNECTING bluetoothDevice = " + device.getName() + " - " +
                            "address = " + device.getAddress());

                    // The rest repeats the adapter branch: skip while the socket is open or
                    // connecting, otherwise unregister only the accessory device.
                    BluetoothClassicManager bluetoothClassicManager = BluetoothClassicManager.getInstance();
                    boolean isSocketConnectedOrConnecting = bluetoothClassicManager.socketOpened
                            || bluetoothClassicManager.socketConnecting;

                    Logger.debug(TAG, "isSocketConnectedOrConnecting = " + isSocketConnectedOrConnecting);

                    if (isSocketConnectedOrConnecting)
                        return;

                    // Local that shadows the static field, as above; it holds the classic
                    // manager's accessory device.
                    BluetoothDevice connectedDevice = BluetoothClassicManager.getInstance().accessoryDevice;

                    if (connectedDevice == null)
                        Logger.debug(TAG, "connectedDeviceAddress = null");
                    else
                        Logger.debug(TAG, "connectedDeviceAddress = " + connectedDevice.getAddress());

                    // Nothing is unregistered when there is no accessory device or its address
                    // differs.
                    if (connectedDevice == null || !device.getAddress().equals(connectedDevice.getAddress()))
                        return;

                    // The connecting device is the socket's device: remove it
                    boolean removeDevice = BluetoothStateManager.getInstance().unregisterDevice(device);
                    // The unregister result is only logged.
                    Logger.debug(TAG, "removeDevice = " + removeDevice);

                }

            }

        } catch (InvalidClassException e) {
            // The ValidatingIntent extra getters can throw InvalidClassException; the rest of that
            // broadcast is abandoned after this log line.
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
        }
    }

    /**
     * Handle the cyrus intent according to the action received
     */
    private final void handleCyrusIntent(Context context, String action, ValidatingIntent intent) {

        // Serves receiver type 19. The actions are checked in a fixed order, and anything else is
        // logged and ignored.
        Logger.info("CyrusReceiver", "onDataReceived action : " + action);

        try {

            // Only this action is matched ignoring case; the other cyrus actions use exact equals.
            if ("com.cyrus.intent.action.PTT_BUTTON".equalsIgnoreCase(action)) {

                // When a KeyEvent extra is present, its down or up action decides press or
                // release, and other key actions such as multiple do nothing.
                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");

                if (keyEvent != null) {
                    int keyAction = keyEvent.getAction();
                    Logger.info("CyrusReceiver", "Cyrus key event received = " + keyAction);
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onPttButtonReleased();
                    }
                } else {
                    // Without a key event, alternate intents press and release. Example: the first
                    // such intent sets cyrusPttPending true and presses, the second clears it and
                    // releases, and the third presses again.
                    Logger.error("CyrusReceiver", "Key event is null");
                    if (!cyrusPttPending) {
                        cyrusPttPending = true;
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                    } else {
                        cyrusPttPending = false;
                        CriticalCommunicationController.getInstance().onPttButtonReleased();
                    }
                }

            } else if ("cyrus.intent.action.SOS".equals(action)) {

                // Same handling as the PTT action, but it drives the SOS handlers.
                KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {

                    int keyAction = keyEvent.getAction();
                    Logger.info("CyrusReceiver", "Cyrus key event received = " + keyAction);
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onSosButtonReleased();
                    }
                } else {
                    // Toggle on cyrusSosPending: false presses and sets it, true releases and
                    // clears it.
                    Logger.info("CyrusReceiver", "Key event is null");
                    if (!cyrusSosPending) {
                        cyrusSosPending = true;
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                    } else {
                        cyrusSosPending = false;
                        CriticalCommunicationController.getInstance().onSosButtonReleased();
                    }
                }

            } else if ("android.intent.action.SOS".equals(action)) {
                // This action only ever presses SOS; no release is sent for it.
                Logger.debug("CyrusReceiver", "Start Emergency ");
                CriticalCommunicationController.getInstance().onSosButtonPressed();
            } else if ("com.cyrus.intent.action.FPB_Button".equals(action)) {
                // Example: a switch accepted at time T sets lastCyrusFpbTime to T. Another press
                // from either button at T+400 is dropped, and at T+1000 it is accepted, since the
                // test is strictly less than 1000.
                if (System.currentTimeMillis() - lastCyrusFpbTime < 1000) {
                    Logger.error("CyrusReceiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                } else {
                    CriticalCommunicationController.getInstance().onPressNextSwitch();
                    // The timestamp is taken after the handler returns, so the time the handler
                    // runs is added to the window.
                    lastCyrusFpbTime = System.currentTimeMillis();
                }
            } else if ("com.cyrus.intent.action.FPB_Button_2".equals(action)) {
                // Previous-switch shares the timestamp with next-switch, so the debounce spans
                // both buttons.
                if (System.currentTimeMillis() - lastCyrusFpbTime < 1000) {
                    Logger.error("CyrusReceiver", "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                } else {
                    CriticalCommunicationController.getInstance().onPressPreviousSwitch();
                    lastCyrusFpbTime = System.currentTimeMillis();
                }
            }

        } catch (InvalidClassException e) {
            Logger.error("CyrusReceiver", "Error when trying to retrieve some extras from Intent!", e);
        }
    }

    /**
     * Dispatches on receiverType rather than on the action, so each instance only recognises its
     * own family's actions. Any action it doesn't know, and any type whose branch finds no match,
     * ends without a controller call.
     */
    @Override
    public final void onDataReceived(Context context, String action, ValidatingIntent intent) {

        // Each branch assigns the log tag once; types 14 and 19 pass control to their helpers
        // before any tag is used.
        final String TAG;

        switch (receiverType) {
            case 0:
                TAG = "HyteraReceiver";
                Logger.info(TAG, "onDataReceived action : " + action);
                // Only the registered action is decoded; any other action only leaves the log
                // line.
                if (action.equals("com.meigsmart.meigkeyaccessibility.onkeyevent")) {
                    try {
                        // Both extras default to -1, so a missing key code matches neither branch
                        // and a missing action sends neither press nor release.
                        int keyAction = intent.getIntExtra("action", -1);
                        int keyCode = intent.getIntExtra("keycode", -1);

                        // Each recognised key code returns right after dispatch, so only one key
                        // code is handled per intent.
                        if (keyCode == 142) { // PTT
                            Logger.debug(TAG, "onDataReceived keycode : 142");
                            if (keyAction == KeyEvent.ACTION_DOWN) {
                                CriticalCommunicationController.getInstance().onPttButtonPressed();
                            } else if (keyAction == KeyEvent.ACTION_UP) {
                                CriticalCommunicationController.getInstance().onPttButtonReleased();
                            }
                            return;
                        }

                        // Same down and up handling as the PTT key, but driving the SOS handlers.
                        if (keyCode == 132) { // SOS
                            Logger.debug(TAG, "onDataReceived keycode : 132");
                            if (keyAction == KeyEvent.ACTION_DOWN) {
                                CriticalCommunicationController.getInstance().onSosButtonPressed();
                            } else if (keyAction == KeyEvent.ACTION_UP) {
                                CriticalCommunicationController.getInstance().onSosButtonReleased();
                            }
                            return;
                        }
                    } catch (InvalidClassException e) {
                        Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                    }
                }
                break;
            case 1:
                TAG = "XCoverReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                try {


                    // The licence intent carries a result type and an error code as int extras,
                    // both defaulting to -1.
                    if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {

                        int resultType = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                        int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);

                        Logger.debug(TAG, "onDataReceived, resultType = " + resultType + " errorCode = " + errorCode);

                        // With error code 0: result 800 reports true, 802 reports false and 801
                        // only logs. Any other result type, including -1, reports nothing.
                        if (errorCode == 0) {

                            switch (resultType) {
                                case 800:
                                    Logger.info(TAG, "onDataReceived, license is activated");
                                    KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(true);
                                    break;
                                case 802:
                                    Logger.info(TAG, "onDataReceived, license is deactivated");
                                    KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                                    break;
                                case 801:
                                    Logger.info(TAG, "onDataReceived, license is still valid");
                                    break;
                            }
                        } else {
                            // With a non-zero error code the mapping flips: 800 reports false, 802
                            // reports true and 801 reports false. Example: error 5 with result 802
                            // calls notifyLicenseStateUpdated(true).
                            Logger.error(TAG, "Knox Licence errorCode = " + errorCode + " with resultType = " + resultType);
                            switch (resultType) {
                                case 800:
                                    Logger.info(TAG, "onDataReceived, license is STILL Deactivate");
                                    KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                                    break;
                                case 802:
                                    Logger.info(TAG, "onDataReceived, license is STILL Activate");
                                    KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(true);
                                    break;
                                case 801:
                                    Logger.info(TAG, "onDataReceived, license is no longer valid");
                                    KnoxLicenceManager.getInstance().notifyLicenseStateUpdated(false);
                                    break;
                            }
                        }
                    }

                } catch (InvalidClassException e) {
                    Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                }
                break;
            case 2:
                TAG = "NokiaReceiver";
                Logger.debug(TAG, "onDataReceived | action : " + action);
                // Each action sends exactly one controller call; the comparison ignores case.
                if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_PRESS"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_RELEASE"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_PRESS"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_RELEASE"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                break;
            case 3:
                TAG = "PTE300Receiver";
                Logger.debug(TAG, "onDataReceived");
                // A null action exits without dispatch, before any comparison.
                if (action == null)
                    break;
                if (action.equalsIgnoreCase("com.chivin.action.MEDIA_PTT_DOWN"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.chivin.action.MEDIA_PTT_UP"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                else if (action.equalsIgnoreCase("android.intent.action.tdc.shortcuts")) {
                    // Only the shortcuts action is debounced. Example: accepted at T, dropped at
                    // T+999, accepted again at T+1000; PTT down and up pass through unchecked.
                    if (System.currentTimeMillis() - lastPte300PressTime < 1000) {
                        Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                    } else {
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                        lastPte300PressTime = System.currentTimeMillis();
                    }
                }
                break;
            case 4:
                TAG = "PTTReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                if (action.equalsIgnoreCase("android.intent.action.PTT.down"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("android.intent.action.PTT.up"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                break;
            case 5:
                TAG = "RuggearReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // Matching models return before any action is read, so no event from them is
                // handled in this branch.
                if (Build.MODEL.equalsIgnoreCase("UV350")
                        || (Build.MANUFACTURER.equalsIgnoreCase("Sonimtech") && Build.MODEL.equalsIgnoreCase("XP8800"))) {
                    Logger.error(TAG, "onDataReceived do not accept event from Siyata / Sonim device ");
                    return;
                }

                if (action.equalsIgnoreCase("android.intent.action.SOS_BUTTON")) {
                    // The SOS press is debounced with lastRuggearSosTime and the same
                    // strictly-below-1000 test.
                    if (System.currentTimeMillis() - lastRuggearSosTime < 1000) {
                        Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                    } else {
                        lastRuggearSosTime = System.currentTimeMillis();
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                    }
                } else if (action.equalsIgnoreCase("com.ruggear.intent.action.PTT.CHANNEL.next"))
                    CriticalCommunicationController.getInstance().onPressNextSwitch();
                else if (action.equalsIgnoreCase("com.ruggear.intent.action.PTT.CHANNEL.prev"))
                    CriticalCommunicationController.getInstance().onPressPreviousSwitch();
                else if (action.equalsIgnoreCase("com.kodiak.intent.action.KEYCODE_SOS")) {
                    try {
                        KeyEvent keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                        // Starting at -1 means a missing KeyEvent matches neither down nor up, so
                        // nothing is dispatched.
                        int keyAction = -1;
                        if (keyEvent != null) {
                            keyAction = keyEvent.getAction();
                            Logger.debug(TAG, "keyAction : " + keyAction);
                        }
                        if (keyAction == KeyEvent.ACTION_DOWN) {
                            CriticalCommunicationController.getInstance().onSosButtonPressed();
                        } else if (keyAction == KeyEvent.ACTION_UP) {
                            CriticalCommunicationController.getInstance().onSosButtonReleased();
                        }
                    } catch (InvalidClassException e) {
                        Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                    }
                }
                break;
            case 6:
                TAG = "SOSReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                // Because equalsIgnoreCase is used, the second test in each pair never matches
                // anything the first test missed.
                if (action.equalsIgnoreCase("android.intent.action.SOS.down") || action.equalsIgnoreCase("android.intent.action.sos.down"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("android.intent.action.SOS.up") || action.equalsIgnoreCase("android.intent.action.sos.up"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                break;
            case 7:
                TAG = "SonimReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // The direct SOS and PTT keys are checked first; the rest goes to the channel
                // event, then to the F-key mapping.
                if (action.equalsIgnoreCase("com.sonim.intent.action.SOS_KEY_DOWN"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("com.sonim.intent.action.SOS_KEY_UP"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                else if (action.equalsIgnoreCase("com.sonim.intent.action.PTT_KEY_DOWN"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.sonim.intent.action.PTT_KEY_UP"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                else {

                    if ("com.sonim.csm.ACTION_CSM_EVENT".equals(action)) {
                        // A channel event without the channel extra is ignored, yet still returns
                        // before the F-key checks.
                        if (intent.containsKey("com.sonim.csm.extra.CURRENT_CHANNEL")) {
                            try {
                                // The key was just confirmed present, so the default 0 applies
                                // only if the stored value cannot be read as an int.
                                int newChannel = intent.getIntExtra("com.sonim.csm.extra.CURRENT_CHANNEL", 0);
                                Logger.debug(TAG, "new channel = " + newChannel + ", current Channel = " + currentChannel);

                                // An unchanged channel sends no switch and leaves currentChannel
                                // as it is.
                                if (newChannel == currentChannel) {
                                    Logger.error(TAG, "Do not change current channel");
                                } else {
                                    // Equal values were handled above, so this is a strict
                                    // decrease. Example: -1 to 3 gives next, 3 to 2 gives
                                    // previous, and 2 to 5 gives next.
                                    if (currentChannel != -1 && currentChannel >= newChannel) {
                                        Logger.debug(TAG, "onPressPreviousSwitch");
                                        CriticalCommunicationController.getInstance().onPressPreviousSwitch();
                                    } else {
                                        Logger.debug(TAG, "onPressNextSwitch");
                                        CriticalCommunicationController.getInstance().onPressNextSwitch();
                                    }
                                    // The new channel is stored only after a switch has been sent.
                                    currentChannel = newChannel;
                                }
                            } catch (InvalidClassException e) {
                                Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                            }
                        }
                        // Returning here stops a channel event from reaching the F-key comparisons
                        // below.
                        return;
                    }

                    Logger.debug(TAG, "handleRS8060Actions");
                    // F1 drives PTT and F2 drives SOS; any other action ends the branch with only
                    // the log line.
                    if (action.equalsIgnoreCase("com.sonim.intent.action.F1_KEY_DOWN"))
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                    else if (action.equalsIgnoreCase("com.sonim.intent.action.F1_KEY_UP"))
                        CriticalCommunicationController.getInstance().onPttButtonReleased();
                    else if (action.equalsIgnoreCase("com.sonim.intent.action.F2_KEY_DOWN"))
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                    else if (action.equalsIgnoreCase("com.sonim.intent.action.F2_KEY_UP"))
                        CriticalCommunicationController.getInstance().onSosButtonReleased();
                }
                break;
            case 8:
                TAG = "Telo390Receiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                // Both the keydown action and the function-key action press SOS; only keyup
                // releases it.
                if (action.equalsIgnoreCase("android.intent.action.SOS.keydown")
                        || action.equalsIgnoreCase("com.android.action.KEYCODE_FUNC"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("android.intent.action.SOS.keyup"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                break;
            case 9:
                TAG = "TeloSwitchReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                // Channel down maps to next-switch and channel up to previous-switch.
                if (action.equalsIgnoreCase("android.intent.action.CHANNELDOWN"))
                    CriticalCommunicationController.getInstance().onPressNextSwitch();
                else if (action.equalsIgnoreCase("android.intent.action.CHANNELUP"))
                    CriticalCommunicationController.getInstance().onPressPreviousSwitch();
                break;
            case 10:
                TAG = "XCoverReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                try {
                    if (action.equals("com.samsung.android.knox.intent.action.HARD_KEY_REPORT")) {
                        // Both extras default to -1, and the second report extra is read in case
                        // the first one is absent.
                        int extraKeycode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_CODE", -1);
                        int extraKeyReport = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE", -1);
                        // Try the New Extra ...
                        int extraKeyReportNew  = intent.getIntExtra("com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE_NEW", -1);
                        // The fallback applies only when the first report extra is missing.
                        // Example: first -1, second 1 gives report 1, a press; if both are missing
                        // the report stays -1 and is ignored.
                        if(extraKeyReport == -1)
                            extraKeyReport = extraKeyReportNew;
                        Logger.debug(TAG, "onDataReceived extraKeycode = " + extraKeycode + " ,extraKeyReport = " + extraKeyReport);
                        // The key code and report are passed to handleHardwareButton, which
                        // applies the code and report mapping.
                        handleHardwareButton(extraKeycode, extraKeyReport);
                    }

                } catch (InvalidClassException e) {
                    Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                }
                break;
            case 11: {
                TAG = "ZebraReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);
                // A failed read leaves event null, so the null check below handles both a missing
                // extra and a bad class.
                KeyEvent event = null;
                try {
                    event = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                } catch (InvalidClassException e) {
                    Logger.error(TAG, "InvalidClassException = " + e);
                }

                if (event == null) {
                    Logger.error(TAG, "onDataReceived event is null");
                    return;
                }

                // Auto-repeat events from a held key have a non-zero repeat count. Dropping them
                // means a held key sends a single press followed by a single release.
                if (event.getRepeatCount() != 0) {
                    Logger.error(TAG, "onDataReceived Repeat count different to 0");
                    return;
                }

                int keyAction = event.getAction();
                Logger.debug(TAG, "onDataReceived received key action = " + keyAction);

                // L2 and R2 use the same down/up mapping; any other action, or key actions such as
                // multiple, send nothing.
                if ("com.symbol.button.L2".equalsIgnoreCase(action)) {

                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onPttButtonReleased();
                    }

                } else if ("com.symbol.button.R2".equalsIgnoreCase(action)) {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        CriticalCommunicationController.getInstance().onSosButtonReleased();
                    }
                }
                break;
            }
            case 12:

                TAG = "AtXeventReceiver";

                Logger.info(TAG, "onReceive : action " + action);

                // The permission is checked before any device extra or AT event is read.
                if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(context)) {
                    Logger.error(TAG, "bluetooth permission required");
                    return;
                }

                // This block and the next one both run for every intent. Each looks for its own
                // action, so at most one of them acts.
                try {

                    // The argument extra is cast straight to an object array and passed on;
                    // handleAtXevent covers the null and short cases.
                    if ("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT".equals(action) && intent.getExtras() != null) {
                        // Retrieve the additional parameters of the atxevent intent received
                        handleAtXevent((Object[]) (intent.getExtras().get("android.bluetooth.headset.extra" +
                                ".VENDOR_SPECIFIC_HEADSET_EVENT_ARGS")));
                    }

                } catch (InvalidClassException e) {
                    Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                }


                try {

                    // ACL connected adds the device address to the state manager, with no
                    // device-class or duplicate check.
                    if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
                        // No extras means no device to read, so the branch returns here.
                        if (intent.getExtras() == null) {
                            Logger.info(TAG, "Extra is null");
                            return;
                        }

                        BluetoothDevice device;
                        if (intent.getExtras() == null) {
                            Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is " +
                                    "null.");
                            device = null;
                        } else {
                            device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        }

                        // A missing device extra is only logged.
                        if (device != null) {
                            Logger.info(TAG, "connected bluetoothDevice = " + device.getName() + " - " +
                                    "address = " + device.getAddress() + " - " + "type = " + device.getType());
                            BluetoothStateManager.getInstance().addDeviceByAddress(context, device.getAddress());
                        } else {
                            Logger.info(TAG, "connected device is null");
                        }

                    } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {

                        // Disconnect reads the device only to log it; the state manager is not
                        // changed here.
                        BluetoothDevice device;
                        if (intent.getExtras() == null) {
                            Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is " +
                                    "null.");
                            device = null;
                        } else {
                            device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        }

                        if (device != null) {
                            Logger.info(TAG, "ignore ACTION_ACL_DISCONNECTED action received for " +
                                    "bluetoothDevice = " + device.getName() + " - address = " + device.getAddress());
                        } else {
                            Logger.info(TAG, "ignore ACTION_ACL_DISCONNECTED action received!");
                        }
                    }

                } catch (InvalidClassException e) {
                    // An extra read failure here is logged at debug level with a fixed message,
                    // and the broadcast is dropped.
                    Logger.debug("AtXeventReceiver", "bluetoothDevice  disconnected");
                }

                break;
            case 13:
                TAG = "BittiumReceiver";
                Logger.debug(TAG, "onDataReceived | action : " + action);
                // PTT down and up only, compared ignoring case.
                if (action.equalsIgnoreCase("com.elektrobit.pttbutton.PTTBUTTON_DOWN"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.elektrobit.pttbutton.PTTBUTTON_UP"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                break;
            case 14:
                // All permission checks, duplicate filtering and device bookkeeping for this type
                // happen in handleBluetoothState.
                handleBluetoothState(context, action, intent);
                break;
            case 15:
                TAG = "CatReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // A matching model returns before any action is read.
                if (Build.MODEL.equalsIgnoreCase("UV350")) {
                    Logger.error(TAG, "onDataReceived do not accept event from Siyata device ");
                    return;
                }

                // On this manufacturer and model pair only the PTT_BUTTON action is read; on every
                // other device only the up and down actions are.
                if (Build.MANUFACTURER.equalsIgnoreCase("BullittGroupLimited") && Build.MODEL.equalsIgnoreCase("S48c")) {
                    if ("com.kodiak.intent.action.PTT_BUTTON".equalsIgnoreCase(action)) {
                        KeyEvent keyEvent = null;
                        try {
                            keyEvent = intent.getKeyEvent("android.intent.extra.KEY_EVENT");
                        } catch (InvalidClassException e) {
                            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
                        }

                        // Starts at -1, so a missing or unreadable KeyEvent leaves the later check
                        // false and nothing is sent.
                        int keyAction = -1;

                        if (keyEvent != null) {
                            keyAction = keyEvent.getAction();
                            Logger.debug(TAG, "action : " + keyAction);
                        }

                        if (keyAction != -1) {
                            if (keyAction == KeyEvent.ACTION_DOWN) {
                                // Only presses are debounced. Example: a down at T is accepted and
                                // stored, a down at T+500 is dropped, and an up at T+500 still
                                // releases.
                                if (System.currentTimeMillis() - lastCatPttTime < 1000) {
                                    Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                                } else {
                                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                                    lastCatPttTime = System.currentTimeMillis();
                                }
                            } else if (keyAction == KeyEvent.ACTION_UP) {
                                // Releases are not debounced and never touch lastCatPttTime.
                                CriticalCommunicationController.getInstance().onPttButtonReleased();
                            }
                        }
                    }
                } else {

                    // Two independent tests: no action string satisfies both, so at most one call
                    // is made per intent.
                    if ("com.android.ptt.up".equalsIgnoreCase(action) || "com.zello.ptt.up".equalsIgnoreCase(action))
                        CriticalCommunicationController.getInstance().onPttButtonReleased();

                    if ("com.android.ptt.down".equalsIgnoreCase(action)
                            || "com.zello.ptt.down".equalsIgnoreCase(action)
                            || "android.intent.LAUNCH_PRIVILEGED_APP".equalsIgnoreCase(action))
                        CriticalCommunicationController.getInstance().onPttButtonPressed();
                }
                break;
            case 16:
                TAG = "ColibriReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // A match on the exact model or on a model containing the given substring returns
                // before any action is handled.
                if (Build.MODEL.equalsIgnoreCase("UV350") || Build.MODEL.contains("toronto_sd7")) {
                    Logger.error(TAG, "onDataReceived do not accept event from Siyata device ");
                    return;
                }

                // The group actions use exact equals, while the PTT and emergency actions below
                // are matched ignoring case.
                if ("com.airbus.pmr.action.GROUP_SELECT_NEXT".equals(action))
                    CriticalCommunicationController.getInstance().onPressNextSwitch();
                else if ("com.airbus.pmr.action.GROUP_SELECT_PREVIOUS".equals(action))
                    CriticalCommunicationController.getInstance().onPressPreviousSwitch();

                // These tests are separate from the group test, but action strings are distinct,
                // so one intent triggers at most one of them.
                if (action.equalsIgnoreCase("com.airbus.pmr.action.PTT_START"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.airbus.pmr.action.PTT_STOP"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();

                if (action.equalsIgnoreCase("com.airbus.pmr.action.EMERGENCY_START")) {
                    try {
                        BaseBundle extras = intent.getExtras();
                        // The flag is read only if the key exists; without it, the broadcast goes
                        // on to the debounce check.
                        if (extras != null && extras.containsKey("from_agnet")) {

                            // According to the log, a true flag marks a broadcast sent by this
                            // application; it returns before the debounce, so
                            // lastColibriEmergencyTime is left unchanged.
                            boolean isFromAgnet = extras.getBoolean("from_agnet");
                            if (isFromAgnet) {
                                Logger.error(TAG, " Intent is received from current application, do not handle it");
                                return;
                            }
                        }
                    } catch (InvalidClassException e) {
                        // If the extras cannot be read, the flag check is skipped and the
                        // emergency is still debounced and sent.
                        Logger.error(TAG, "Exception = " + e);
                    }

                    // The same one-second window as the other debounces, kept in
                    // lastColibriEmergencyTime.
                    if (System.currentTimeMillis() - lastColibriEmergencyTime < 1000) {
                        Logger.debug(TAG, "ignore ACTION_DOWN because : currentActionUpTime - lastEventDownTime < DELTA_TIME ");
                    } else {
                        CriticalCommunicationController.getInstance().onSosButtonPressed();
                        lastColibriEmergencyTime = System.currentTimeMillis();
                    }
                }
                break;
            case 17:
                TAG = "CrossCallReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // The long-press and down actions both press PTT, and a release action releases
                // it; the KEY1 actions are matched exactly and drive SOS.
                if (action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_LONG_PRESSED")
                        || action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_DOWN_PRESSED")) {
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                } else if (action.equalsIgnoreCase("android.intent.action.FUNCTION_KEY_RELEASED")) {
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                } else if (action.equals("android.intent.action.FUNCTION_KEY1_LONG_PRESSED")) {
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                } else if (action.equals("android.intent.action.FUNCTION_KEY1_RELEASED")) {
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                } else if ("android.intent.action.channeldown.press".equalsIgnoreCase(action)) {
                    CriticalCommunicationController.getInstance().onPressNextSwitch();
                } else if ("android.intent.action.channelup.press".equalsIgnoreCase(action)) {
                    CriticalCommunicationController.getInstance().onPressPreviousSwitch();
                }

                break;
            case 18:
                TAG = "CybertelReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // Same four actions as type 2 with the same mapping, checked SOS first.
                if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_PRESS"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_EMER_RELEASE"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_PRESS"))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if (action.equalsIgnoreCase("com.cybertel.android.keyevent.KEY_PTT_RELEASE"))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                break;
            case 19:
                TAG = "CyrusReceiver";
                // All decoding for this type happens in handleCyrusIntent, including its toggles
                // and shared debounce.
                handleCyrusIntent(context, action, intent);
                break;
            // Handles type 20 and any type outside 0 to 19.
            default:
                TAG = "EcomReceiver";
                Logger.debug(TAG, "onDataReceived action : " + action);

                // PTT actions match exactly, while the SOS actions are compared ignoring case.
                if ("com.ecom.intent.action.PTT_BUTTON_DOWN".equals(action))
                    CriticalCommunicationController.getInstance().onPttButtonPressed();
                else if ("com.ecom.intent.action.PTT_BUTTON_UP".equals(action))
                    CriticalCommunicationController.getInstance().onPttButtonReleased();
                else if (action.equalsIgnoreCase("com.ecom.intent.action.SOS_BUTTON_DOWN"))
                    CriticalCommunicationController.getInstance().onSosButtonPressed();
                else if (action.equalsIgnoreCase("com.ecom.intent.action.SOS_BUTTON_UP"))
                    CriticalCommunicationController.getInstance().onSosButtonReleased();
        }
    }
}
