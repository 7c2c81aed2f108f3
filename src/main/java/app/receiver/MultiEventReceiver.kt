package app.receiver

import androidx.core.content.ContextCompat
import app.async.tasks.SdkConfigurationManager
import app.attachment.download.SwitchSupplier
import app.beacon.SwBeaconManager
import app.di.PreferenceStore
import app.valviro.ValviRoManager
import app.media.AudioHelper
import app.media.AudioHelper2
import app.media.AudioOutputManager
import app.media.CommonUtil
import app.media.WakeLockManager
import app.registry.SetRegistry
import app.sip.SipManager
import app.audio2.AudioOutputHelper
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.util.Pair

import battery.BatteryInfo

import app.prefs.PreferenceStoreFactory

import com.dormeren.smartms.lib.core.api.hardware.headset.IHeadSetListener
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger

import core.SdkEnvironment

import app.battery.BatteryMonitor

import geolocation2.GeolocManager

import java.util.HashSet

/**
 * One BroadcastReceiver class serves several unrelated broadcasts, and the constructor's type
 * picks the branch that onReceive runs: 0 for SCO audio state, 1 for screen on/off, 2 for
 * Bluetooth adapter and profile connections, 3 for the wired headset plug, 4 for battery, and any
 * other value for device idle mode. Each instance handles only the branch for its own type. The
 * companion fields are static, so every instance of the class shares them, whatever its type.
 */
class MultiEventReceiver(val type: Int) : BroadcastReceiver() {

    companion object {

        /**
         * This is the only type value with a name. The other branches match the literals 1 to 4
         * and else, so adding a named constant means keeping it equal to the literal that its
         * branch already uses.
         */
        const val BLUETOOTH_SCO_STATE: Int = 0

        /**
         * This is read only by the SCO branch, and it is assigned somewhere other than this class.
         * Its instance is cast to Context and its component to BluetoothManager2, so whatever
         * object is stored here must expose values of those types.
         */
        @JvmField
        var listener: WakeLockManager? = null
        /**
         * This holds the last device recorded by the type-2 branch. The adapter connection-state
         * action and the headset/A2DP profile actions both read and write it, so a duplicate check
         * made in one of them also covers events that arrived through the other.
         */
        @JvmField
        var connectedDevice: BluetoothDevice? = null
        /**
         * This holds the state recorded with connectedDevice, and -1 means no state has been
         * recorded yet. While it is -1 the duplicate check always lets the next event through.
         */
        @JvmField
        var connectionState = -1
    }

    /**
     * Each branch ends in a return, so at most one branch runs for each broadcast. Every branch
     * takes its data from the intent and from the shared static fields; the fields of the receiver
     * instance itself are never used.
     */
    override fun onReceive(context: Context, intent: Intent?) {

        when (type) {
            BLUETOOTH_SCO_STATE -> {

                // A null intent is only logged, and no listener or state is touched.
                if (intent == null) {
                    Logger.w(
                        Pair.create("BluetoothScoStateReceiver", "onReceive"),
                        "BLUETOOTH",
                        "intent is null"
                    )
                } else {
                    val action = intent.action
                    // An action that is null or empty goes to the warning in the outer else, so
                    // only a non-empty action is compared.
                    if (!action.isNullOrEmpty()) {
                        Logger.i(
                            Pair.create("BluetoothScoStateReceiver", "onReceive"),
                            "BLUETOOTH",
                            "action = $action"
                        )
                        // The action is compared without regard to case here, while the screen and
                        // headset branches compare it exactly.
                        if (action.equals(
                                "android.media.ACTION_SCO_AUDIO_STATE_UPDATED",
                                ignoreCase = true
                            )
                        ) {
                            // A missing extra is read as -1, which the code below treats the same
                            // as an explicit ERROR state.
                            val bluetoothScoState =
                                intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1)
                            Logger.i(
                                Pair.create("BluetoothScoStateReceiver", "onReceive"),
                                "BLUETOOTH",
                                "bluetoothScoState = $bluetoothScoState"
                            )
                            // SCO handling depends on listener being set elsewhere. While it is
                            // null, every SCO state update is logged and then ignored, and no
                            // listener is notified.
                            val multiEventReceiver = listener
                            if (multiEventReceiver != null) {
                                // In the error case the connecting flag is cleared before
                                // listeners are notified, so they never see a state that is both
                                // errored and still connecting.
                                if (-1 == bluetoothScoState) {
                                    Logger.i(
                                        Pair.create("BluetoothManager", "onErrorState"),
                                        "BLUETOOTH",
                                        "received sco state is ERROR"
                                    )
                                    BluetoothManager2.scoConnecting = false
                                    BluetoothManager2.notifyScoStateChanged()
                                } else {
                                    // The Context is taken from the listener, not from the
                                    // onReceive parameter. This local name shadows the parameter
                                    // for the rest of this block.
                                    val context = multiEventReceiver.instance as Context
                                    if (1 == bluetoothScoState) {
                                        Logger.i(
                                            Pair.create("BluetoothManager", "onConnectedState"),
                                            "BLUETOOTH",
                                            "received sco state is CONNECTED"
                                        )
                                        // The flag is cleared first, so a DISCONNECTED event that
                                        // arrives later is not treated as a failed connection
                                        // attempt and does not retry.
                                        BluetoothManager2.scoConnecting = false
                                        val audioManager = context.getSystemService("audio") as AudioManager
                                        // The SCO audio route is switched on only if it is not on
                                        // already, so the callback below is always given true
                                        // unless the platform refuses the change.
                                        if (!audioManager.isBluetoothScoOn) {
                                            audioManager.isBluetoothScoOn = true
                                        }
                                        // The callback is used once: it is called with the current
                                        // SCO state and then set to null, so a second CONNECTED
                                        // event does not call it again. A callback that is already
                                        // null is skipped.
                                        val manager = multiEventReceiver.component as BluetoothManager2?
                                        val audioManagerCallback = manager!!.audioCallback
                                        if (audioManagerCallback != null) {
                                            audioManagerCallback.onBluetoothChanged(audioManager.isBluetoothScoOn)
                                            manager.audioCallback = null
                                        }
                                        BluetoothManager2.notifyScoStateChanged()
                                    } else {
                                        // Only the values 0 and 2 are matched below. Any other
                                        // value ends this block without a log line or a
                                        // notification.
                                        if (bluetoothScoState == 0) {
                                            Logger.i(
                                                Pair.create("BluetoothManager", "onDisconnected"),
                                                "BLUETOOTH",
                                                "received sco state is DISCONNECTED"
                                            )
                                            // A disconnect that arrives while SCO was still
                                            // connecting and any VoIP session is open starts SCO
                                            // again, so a failed connection during a call is
                                            // retried. Otherwise the disconnect is only reported.
                                            if (BluetoothManager2.scoConnecting && VoipSessionManager.getInstance().voipSessions.size > 0) {
                                                Logger.i(
                                                    Pair.create("BluetoothManager", "onDisconnected"),
                                                    "BLUETOOTH",
                                                    "old sco state CONNECTING and new sco state DISCONNECTED : retry star sco"
                                                )
                                                // The SCO retry is started only when an AudioManager
                                                // is returned; a null service skips the retry
                                                // without failing, and the notification after it
                                                // still runs.
                                                val audioManager =
                                                    context.getSystemService("audio") as AudioManager?
                                                audioManager?.startBluetoothSco()
                                            }
                                            BluetoothManager2.notifyScoStateChanged()
                                        } else if (2 == bluetoothScoState) {
                                            Logger.i(
                                                Pair.create("BluetoothManager", "onConnectingState"),
                                                "BLUETOOTH",
                                                "received sco state is CONNECTING"
                                            )
                                            BluetoothManager2.notifyScoStateChanged()
                                        }
                                    }
                                }
                            }
                        } else {
                            // SCO events are taken only from the ACTION_SCO_AUDIO_STATE_UPDATED
                            // action; any other action is logged and ignored.
                            Logger.i(
                                Pair.create("BluetoothScoStateReceiver", "onReceive"),
                                "BLUETOOTH",
                                "do not accept this action"
                            )
                        }
                    } else {
                        Logger.w(
                            Pair.create("BluetoothScoStateReceiver", "onReceive"),
                            "BLUETOOTH",
                            "action is null or it is empty"
                        )
                    }
                }
                return
            }
            // Screen on/off
            1 -> {

                // Only the two exact action strings are acted on, and any other action is ignored.
                // The screen state is passed on as a boolean: false for off and true for on.
                if (intent!!.action == "android.intent.action.SCREEN_OFF") {
                    ValviRoManager.instance.handleDeviceScreenOnOffChanged(false)
                } else if (intent.action == "android.intent.action.SCREEN_ON") {
                    ValviRoManager.instance.handleDeviceScreenOnOffChanged(true)
                }
                return
            }
            // Bluetooth adapter and profile connection state
            2 -> {

                // As in the other branches, a null intent is only logged here and none of the
                // shared state is touched.
                if (intent == null) {
                    Logger.d(
                        Pair.create("BluetoothReceiver", "onReceive"),
                        "RECEIVER",
                        " aboard the receiver since intent is null."
                    )
                } else {
                    val action = intent.action
                    // The constant string is the receiver of equals, so a null action matches none
                    // of the three actions and falls through without a log.
                    if ("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED".equals(
                            action
                        )
                    ) {
                        Logger.d(
                            Pair.create("BluetoothReceiver", "onReceive"),
                            "RECEIVER",
                            "ACTION_CONNECTION_STATE_CHANGED"
                        )
                        // The extras are checked before the device is read, so an intent with no
                        // bundle is logged and does nothing else.
                        if (intent.extras == null) {
                            Logger.d(
                                Pair.create("BluetoothReceiver", "onReceive"),
                                "RECEIVER",
                                "aboard the action connection state changed receiver since intent extras is null."
                            )
                        } else {
                            val device = intent.extras!!.getParcelable<BluetoothDevice?>("android.bluetooth.device.extra.DEVICE")
                            if (device != null) {
                                // A missing connection-state extra gives -1, and that value is
                                // still recorded in connectionState below.
                                val state = intent.getIntExtra(
                                    "android.bluetooth.adapter.extra.CONNECTION_STATE", -1
                                )
                                Logger.d(
                                    Pair.create("BluetoothReceiver", "onReceive"),
                                    "RECEIVER",
                                    "receive ACTION_CONNECTION_STATE_CHANGED : bluetoothDevice state = $state"
                                )
                                // The event counts as new when no device is recorded, the address
                                // differs, no state is recorded, or the state differs. For
                                // example, a second state-2 event for the same address is logged
                                // as a duplicate. Two -1 events in a row both pass, because the
                                // recorded state is then -1.
                                val bluetoothDevice = connectedDevice
                                if (bluetoothDevice == null || !bluetoothDevice.getAddress()
                                        .equals(device.getAddress()) || connectionState == -1 || connectionState != state
                                ) {
                                    // Device and state are recorded before the permission and
                                    // device-class checks. An event dropped by those checks still
                                    // suppresses a later identical event.
                                    connectedDevice = device
                                    connectionState = state
                                    if (state == 2) {
                                        // On API 31 and above, checkSelfPermission returns 0 only
                                        // when the permission is granted. Without
                                        // BLUETOOTH_CONNECT, a connection is recorded but nothing
                                        // is notified.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                                SdkEnvironment.sdkState.context,
                                                "android.permission.BLUETOOTH_CONNECT"
                                            ) != 0
                                        ) {
                                            Logger.w(
                                                Pair.create("BluetoothHelperUtil", "isAudioVideoBluetoothMajorDeviceClass"),
                                                "BLUETOOTH",
                                                "BLUETOOTH PERMISSION NOT GRANTED!!!"
                                            )
                                        } else {
                                            // A device with no Bluetooth class, or one that is not
                                            // audio/video, never produces a connected notification,
                                            // even though its state was recorded.
                                            if (device.bluetoothClass?.majorDeviceClass != BluetoothClass.Device.Major.AUDIO_VIDEO) {
                                                Logger.d(
                                                    Pair.create("BluetoothHelperUtil", "isAudioVideoBluetoothMajorDeviceClass"),
                                                    "BLUETOOTH",
                                                    "bluetoothClass is null or not AUDIO_VIDEO"
                                                )
                                            } else {
                                                Logger.d(
                                                    Pair.create("BluetoothReceiver", "onReceive"),
                                                    "RECEIVER",
                                                    "save new bluetooth device connected with address mac:  " + device.getAddress()
                                                )
                                                // The value that getInstance returns is not used
                                                // here; the notification is made through the static
                                                // method.
                                                BluetoothManager2.getInstance()
                                                BluetoothManager2.notifyConnexionStateChanged(true)
                                            }
                                        }
                                    } else if (state == 0) {
                                        BluetoothManager2.getInstance()
                                        BluetoothManager2.notifyConnexionStateChanged(false)
                                    }
                                } else {
                                    Logger.d(
                                        Pair.create("BluetoothReceiver", "onReceive"),
                                        "RECEIVER",
                                        "isSameExtra = true"
                                    )
                                }
                            } else {
                                Logger.d(
                                    Pair.create("BluetoothReceiver", "onReceive"),
                                    "RECEIVER",
                                    " Bluetooth Device is null"
                                )
                            }
                        }
                    } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(
                            action,
                            ignoreCase = true
                        ) || "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(
                            action,
                            ignoreCase = true
                        )
                    ) {
                        // The action cannot be null here, because a null action would not have
                        // matched either string above.
                        Logger.d(
                            Pair.create("BluetoothReceiver", "onReceive"),
                            "RECEIVER",
                            action!!
                        )
                        val extras = intent.extras
                        if (extras == null) {
                            Logger.w(
                                Pair.create("BluetoothReceiver", "onReceive"),
                                "RECEIVER",
                                "Extra is null"
                            )
                            // Missing extras end onReceive at once, which has the same effect as
                            // the return at the end of this branch.
                            return
                        } else {
                            val extra =
                                extras.getParcelable<BluetoothDevice?>("android.bluetooth.device.extra.DEVICE")
                            if (extra == null) {
                                Logger.w(
                                    Pair.create("BluetoothReceiver", "onReceive"),
                                    "RECEIVER",
                                    "device is null"
                                )
                            } else {
                                // Bundle.getInt returns 0 when the key is absent, so a profile
                                // event without a state is handled as a disconnect.
                                val extra2 =
                                    extras.getInt("android.bluetooth.profile.extra.STATE")
                                val bluetoothDevice: BluetoothDevice? = connectedDevice
                                // This check reads the same fields as the adapter branch. If an
                                // adapter event records a device in state 2 and a profile event
                                // then reports the same address in state 2, the profile event is
                                // logged as a duplicate and does not notify.
                                if (bluetoothDevice == null || !bluetoothDevice.getAddress()
                                        .equals(extra.getAddress()) || connectionState == -1 || connectionState != extra2
                                ) {
                                    connectedDevice = extra
                                    connectionState = extra2
                                    // The name is used only as a guard. Without BLUETOOTH_CONNECT
                                    // on API 31 and above, or when getName returns null, the state
                                    // is recorded but nothing is logged or notified. Unlike the
                                    // adapter path, no device-class check is made here.
                                    var name: String? = null
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                                            SdkEnvironment.sdkState.context,
                                            "android.permission.BLUETOOTH_CONNECT"
                                        ) != 0
                                    ) {
                                        name = null
                                    } else {
                                        name = extra.getName()
                                    }
                                    if (name != null) {
                                        // Only state 2 and state 0 notify listeners. States 1 and
                                        // 3 are only logged, and any other value passes silently.
                                        if (2 == extra2) {
                                            Logger.d(
                                                Pair.create("BluetoothReceiver", "onReceive"),
                                                "RECEIVER",
                                                "bluetoothDevice = $name"
                                            )
                                            BluetoothManager2.getInstance()
                                            BluetoothManager2.notifyConnexionStateChanged(true)
                                        } else if (extra2 == 0) {
                                            Logger.d(
                                                Pair.create("BluetoothReceiver", "onReceive"),
                                                "RECEIVER",
                                                "bluetoothDevice  disconnected = $name ,state = $extra2"
                                            )
                                            BluetoothManager2.getInstance()
                                            BluetoothManager2.notifyConnexionStateChanged(false)
                                        } else if (1 == extra2) {
                                            Logger.d(
                                                Pair.create("BluetoothReceiver", "onReceive"),
                                                "RECEIVER",
                                                "bluetoothDevice " + name + " Is reconnecting"
                                            )
                                        } else if (3 == extra2) {
                                            Logger.d(
                                                Pair.create("BluetoothReceiver", "onReceive"),
                                                "RECEIVER",
                                                "bluetoothDevice  " + name + " Is disconnecting "
                                            )
                                        }
                                    }
                                } else {
                                    Logger.d(
                                        Pair.create("BluetoothReceiver", "onReceive"),
                                        "RECEIVER",
                                        "isSameExtra = true"
                                    )
                                }
                            }
                        }
                    } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                        // This check guards only against a missing bundle. An extra that is absent
                        // from a bundle that exists still reads as -1 and matches neither value.
                        if (intent.extras == null) {
                            Logger.d(
                                Pair.create("BluetoothReceiver", "onReceive"),
                                "RECEIVER",
                                "aboard the bluetooth action state changed receiver since intent extras is null."
                            )
                        } else if (intent.getIntExtra(
                                "android.bluetooth.adapter.extra.STATE",
                                -1
                            ) == 10
                        ) {
                            // Only the two values that the logs call disconnected and connected
                            // reach the beacon manager. Every other adapter state is ignored.
                            Logger.d(
                                Pair.create("BluetoothReceiver", "onReceive"),
                                "RECEIVER",
                                "Bluetooth is disconnected"
                            )
                            // The value that getInstance returns is not used; the static handler
                            // gets the receiver's own context.
                            SwBeaconManager.getInstance()
                            SwBeaconManager.handleBluetoothStateChanged(context, false)
                        } else if (intent.getIntExtra(
                                "android.bluetooth.adapter.extra.STATE",
                                -1
                            ) == 12
                        ) {
                            Logger.d(
                                Pair.create("BluetoothReceiver", "onReceive"),
                                "RECEIVER",
                                "Bluetooth is connected"
                            )
                            SwBeaconManager.getInstance()
                            SwBeaconManager.handleBluetoothStateChanged(context, true)
                        }
                    }
                }
                return
            }
            // Wired headset plug
            3 -> {

                if (intent == null) {
                    Logger.d(
                        Pair.create("HeadSetReceiver", "onReceive"),
                        "RECEIVER",
                        " aboard the receiver since intent is null."
                    )
                } else {
                    val action = intent.action
                    // isEmpty treats null and "" alike, so both are logged and dropped.
                    if (TextUtils.isEmpty(action)) {
                        Logger.d(
                            Pair.create("HeadSetReceiver", "onReceive"),
                            "RECEIVER",
                            " aboard the receiver since intent action is empty."
                        )
                    } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                        // A missing state extra gives -1, which matches neither branch, so the
                        // event is only logged.
                        val state = intent.getIntExtra("state", -1)
                        Logger.d(
                            Pair.create("HeadSetReceiver", "onReceive"),
                            "RECEIVER",
                            "ACTION_HEADSET_PLUG with state : $state"
                        )
                        if (state == 0) {
                            // The unplug broadcast is checked again against AudioManager. If
                            // AudioHelper2 still reports a headset plugged in, the event is
                            // ignored and no callback or listener is touched.
                            val isHeadsetReallyPlugged =
                                AudioHelper2.isHeadsetPlugged(AudioHelper.instance.audioManager)
                            Logger.i(
                                Pair.create("HeadSetReceiver", "onReceive"),
                                "RECEIVER",
                                ConfigurationTextHelper.translate(
                                    " Headset is unplugged, isHeadsetReallyPlugged = ",
                                    isHeadsetReallyPlugged
                                )
                            )
                            if (isHeadsetReallyPlugged) {
                                Logger.w(
                                    Pair.create("HeadSetReceiver", "onReceive"),
                                    "RECEIVER",
                                    " Ignore event, receive headset unplugged despite the headset is plugged"
                                )
                            } else {
                                (AudioOutputManager.lazyAudioOutputState.value as AudioOutputHelper).setHeadsetUnpluggedCallback {
                                    SwitchSupplier(5)()
                                }
                                // The registry is created on first use under the class lock, so
                                // receivers that run at the same time cannot create two instances.
                                // The listener set is read after the lock has been released.
                                synchronized(SetRegistry::class.java) {
                                    if (SetRegistry.instance == null) {
                                        SetRegistry.instance = SetRegistry()
                                    }
                                }
                                val listeners = SetRegistry.listeners
                                if (listeners != null) {
                                    // The set is cast to HashSet, so the order in which listeners
                                    // are called is not defined. A null set means that no listener
                                    // is called.
                                    for (listener in listeners as HashSet<IHeadSetListener>) {
                                        listener.onHeadSetUnplugged()
                                    }
                                }
                            }
                        } else if (state == 1) {
                            // The plugged path does not repeat the AudioManager check; only the
                            // unplugged path is double-checked.
                            Logger.i(
                                Pair.create("HeadSetReceiver", "onReceive"),
                                "RECEIVER",
                                " Headset is plugged"
                            )
                            (AudioOutputManager.lazyAudioOutputState.value as AudioOutputHelper).setHeadsetPluggedCallback {
                                // This mirrors the unplugged callback, but it uses SwitchSupplier
                                // with 6.
                                SwitchSupplier(6)()
                            }
                            synchronized(SetRegistry::class.java) {
                                if (SetRegistry.instance == null) {
                                    SetRegistry.instance = SetRegistry()
                                }
                            }
                            val listeners = SetRegistry.listeners
                            if (listeners != null) {
                                // Listeners receive onHeadSetPlugged in HashSet order, after the
                                // plugged callback has been registered.
                                for (listener in listeners as HashSet<IHeadSetListener>) {
                                    listener.onHeadSetPlugged()
                                }
                            }
                        }
                    }
                }
                return
            }
            // Battery state
            4 -> {

                // Each battery broadcast replaces the whole snapshot, and a null intent keeps the
                // previous one. Missing extras are stored as -1, and values are stored raw: level
                // 45 with scale 100 is kept as 45 and 100, with no percentage computed here.
                if (intent != null) {
                    val status = intent.getIntExtra("status", -1)
                    val plugged = intent.getIntExtra("plugged", -1)
                    val health = intent.getIntExtra("health", -1)
                    val level = intent.getIntExtra("level", -1)
                    val scale = intent.getIntExtra("scale", -1)
                    val temperature = intent.getIntExtra("temperature", -1)
                    val voltage = intent.getIntExtra("voltage", -1)
                    BatteryMonitor.batteryInfo =
                        BatteryInfo(status, plugged, health, level, scale, temperature, voltage)
                }
                return
            }
            // Device idle mode
            else -> {

                // Any type other than 0 to 4 reaches this branch, and every such broadcast is
                // logged as an idle-mode change.
                Logger.i(
                    Pair.create("SmartMsManager", "registerIdleModeObserver"),
                    "APPLICATION",
                    "onReceive ACTION_DEVICE_IDLE_MODE_CHANGED"
                )
                // Work is done only when the device is in idle mode. Leaving idle mode produces
                // only the log line above.
                if (CommonUtil.isDeviceIdleMode2(context)) {
                    Logger.i(
                        Pair.create("SmartMsManager", "registerIdleModeObserver"),
                        "APPLICATION",
                        "Device become in Idle Mode"
                    )
                    // Geolocation is launched for every idle entry before the preferences are
                    // read, so it does not depend on the connection settings below.
                    GeolocManager.getInstance()
                    GeolocManager.launchGeolocation(context)
                    val preferenceStore = PreferenceStore.getPreferences(context)
                    // The if/else only copies the stored boolean, which defaults to false when the
                    // key is absent.
                    var isAlwaysConnected: Boolean
                    if (preferenceStore.getBoolean("AlwaysConnected", false)) {
                        isAlwaysConnected = true
                    } else {
                        isAlwaysConnected = false
                    }
                    // The value that getInstance returns is not used.
                    SdkConfigurationManager.getInstance()
                    // Event 17 is sent if either preference allows it. When both are false, idle
                    // entry only launches geolocation.
                    if (PreferenceStoreFactory.getPreferences(context).isIgnoringIdle() || isAlwaysConnected) {
                        SipManager.getInstance().sendEvent(17, null)
                    }
                }
                return
            }
        }
    }

}
