/*
 * Tracks and switches call audio among speaker, earpiece, wired headset and Bluetooth by toggling
 * AudioManager speakerphone and Bluetooth SCO flags. Each redirect changes those flags, then
 * checks whether the target output is in effect; on success it rebuilds the option list published
 * through the StateFlow and records the numeric output code. It then passes the check's result to
 * the matching callback. The Bluetooth path can be asynchronous: it may give a dispatcher to the
 * shared Bluetooth manager, which starts SCO and reports back later. currentOutput is set once in
 * init and afterwards changes only on a successful redirect.
 */
package app.audio2

import app.attachment.download.SwitchSupplier
import app.media.AudioHelper
import app.media.AudioHelper2
import app.media.AudioOutputManager
import app.media.CommonUtil
import app.receiver.BluetoothManager2
import app.dispatch6.CallbackDispatcher
import android.bluetooth.BluetoothManager
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.device.isAndroidXDeviceInEarphone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class OldApiAudioHelper(
    private val audioManager: AudioManager
) : AudioOutputHelper {

    /**
     * The first list is built during construction, before init assigns currentOutput;
     * buildAvailableOutputs reads only audioManager and the shared device state, so that order is
     * harmless.
     */
    private val outputsState = MutableStateFlow<List<AudioOutputOption>>(buildAvailableOutputs())

    val outputsFlow : StateFlow<List<AudioOutputOption>> = outputsState.asStateFlow()

    override fun getOutputOptionsFlow(): StateFlow<List<AudioOutputOption>> = outputsFlow

    /**
     * This and the next three callbacks receive the result of every attempt of their redirect,
     * true when the target output ended up active, not only on failure.
     */
    var headsetCallback: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    var earpieceCallback: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    var speakerCallback: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    var bluetoothCallback: ((Boolean) -> Unit)? = null
        set(value) {
            field = value
        }

    // 3: bluetooth, 2: headset, 0: speaker, 1: earpiece, -1: none
    private var currentOutput: Int

    init {
        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "getCurrentAudioOutput"), "VOIP_AUDIO", "isBluetoothScoOn: ${audioManager.isBluetoothScoOn}")
        // The order sets priority. For example, a plugged headset with speakerphone on fails the
        // Bluetooth and headset checks, which both require speaker off, and yields 0. With nothing
        // matching, the value is -1.
        currentOutput = when {
            isBluetoothAudioActive() -> 3
            isWiredHeadsetActive() -> 2
            audioManager.isSpeakerphoneOn -> 0
            isEarpieceActive() -> 1
            else -> -1
        }
    }

    override fun setHeadsetRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        headsetCallback = callback
    }

    override fun setEarpieceRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        earpieceCallback = callback
    }

    override fun setSpeakerRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        speakerCallback = callback
    }

    override fun setBluetoothRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        bluetoothCallback = callback
    }

    override fun getCurrentOutput(): Int = currentOutput

    override fun isBluetoothScoActive(): Boolean = audioManager.isBluetoothScoOn

    override suspend fun redirectToBluetooth() {
        val bluetoothManager = BluetoothManager2.getInstance()
        val context = SdkEnvironment.sdkState.context
        val audioManager = audioManager
        // Runs whenever a SCO result arrives, here or later from the Bluetooth manager. Only a
        // true result refreshes the list and sets code 3, but bluetoothCallback gets either
        // result.
        val callback = CallbackDispatcher { result ->
            if (result) {
                outputsState.update { buildAvailableOutputs() }
                currentOutput = 3
            }
            bluetoothCallback?.invoke(result)
        }
        // Locks the shared manager instance so the connection checks and the SCO start happen as
        // one step against other code that locks the same object.
        synchronized(bluetoothManager) {
            // 2: A2DP profile, 1: headset profile
            val adpConnected = CommonUtil.isBluetoothDeviceConnected(2, context)
            val headsetConnected = CommonUtil.isBluetoothDeviceConnected(1, context)
            Logger.i(Pair.create("BluetoothManager", "existBluetoothDeviceConnected"), "BLUETOOTH",
                "existAdpBluetoothDeviceConnected = $adpConnected existHeadsetBluetoothDeviceConnected = $headsetConnected")
            // With neither an A2DP nor a headset-profile device connected, no SCO start is tried;
            // the current SCO state from AudioOutputManager is reported instead.
            if (!adpConnected && !headsetConnected) {
                Logger.i(Pair.create("BluetoothManager", "existBluetoothDeviceConnected"), "BLUETOOTH",
                    "No bluetooth device connected : ignore checkModeBluetooth")
                Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                    "No bluetooth device connected : ignore checkModeBluetooth")
                callback.onBluetoothChanged(AudioOutputManager.isScoActive())
            } else {
                val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                if (adapter != null) {
                    if (audioManager.isBluetoothScoAvailableOffCall) {
                        Logger.d(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                            "Device support connection bluetooth")
                        if (adapter.isEnabled) {
                            Logger.d(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                                "Mode Bluetooth is enabled")
                            val bluetoothScoOn = audioManager.isBluetoothScoOn
                            Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                                "isBluetoothScoOn = $bluetoothScoOn ,mBluetoothScoConnecting = ${BluetoothManager2.scoConnecting}")
                            // SCO is started only when it is off and no connection attempt is in
                            // progress; its result then comes back through audioCallback. If SCO
                            // is off but already connecting, neither branch runs and nothing is
                            // reported from this call.
                            if (!bluetoothScoOn && !BluetoothManager2.scoConnecting) {
                                Logger.d(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                                    "Audio Manager -> set Mode MODE_IN_COMMUNICATION = ${audioManager.mode} for bluetooth device connexion")
                                bluetoothManager.audioCallback = callback
                                bluetoothManager.startBluetoothSco(context)
                            } else if (bluetoothScoOn) {
                                Logger.i(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                                    "Bluetooth sco is already TRUE")
                                callback.onBluetoothChanged(audioManager.isBluetoothScoOn)
                            }
                        } else {
                            Logger.w(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                                "Mode Bluetooth is DISABLED")
                            callback.onBluetoothChanged(AudioOutputManager.isScoActive())
                        }
                    } else {
                        Logger.w(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                            "Device NOT SUPPORT connection bluetooth")
                        callback.onBluetoothChanged(AudioOutputManager.isScoActive())
                    }
                } else {
                    Logger.w(Pair.create("BluetoothManager", "setModeBlueToothSco"), "BLUETOOTH",
                        "Bluetooth Adapter is null")
                    callback.onBluetoothChanged(AudioOutputManager.isScoActive())
                }
            }
        }
    }

    override suspend fun redirectToHeadset() {
        // True when speaker is off and either a Bluetooth output exists or SCO is on. SCO is then
        // stopped so audio leaves the Bluetooth device.
        val needsReset = needsAudioModeReset()

        if (needsReset) {
            BluetoothManager2.getInstance().stopBluetoothSco(audioManager)
        }

        if (audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = false
        }

        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "redirectToHeadset"), "VOIP_AUDIO", "result: ${isWiredHeadsetActive()}")
        // No call selects the headset. Success depends only on a plugged headset once speaker and
        // Bluetooth are off.
        if (isWiredHeadsetActive()) {
            outputsState.update { buildAvailableOutputs() }
            currentOutput = 2
        }

        // The state is read again here rather than reusing the earlier check, so the callback sees
        // the state at this moment.
        headsetCallback?.invoke(isWiredHeadsetActive())
    }

    override suspend fun redirectToEarpiece() {
        val needsReset = needsAudioModeReset()

        if (needsReset) {
            BluetoothManager2.getInstance().stopBluetoothSco(audioManager)
        }

        if (audioManager.isSpeakerphoneOn) {
            audioManager.isSpeakerphoneOn = false
        }

        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "redirectToEarpiece"), "VOIP_AUDIO", "result: ${isEarpieceActive()}")
        // isEarpieceActive requires no headset to be plugged. With a headset plugged, this reports
        // false even though speakerphone is now off.
        if (isEarpieceActive()) {
            outputsState.update { buildAvailableOutputs() }
            currentOutput = 1
        }

        earpieceCallback?.invoke(isEarpieceActive())
    }

    override suspend fun redirectToSpeaker() {
        val needsReset = needsAudioModeReset()

        if (needsReset) {
            BluetoothManager2.getInstance().stopBluetoothSco(audioManager)
        }

        // Set unconditionally; success is judged by reading the flag back, so a refused change
        // reports false.
        audioManager.isSpeakerphoneOn = true

        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "redirectToSpeaker"), "VOIP_AUDIO", "result: ${audioManager.isSpeakerphoneOn}")
        if (audioManager.isSpeakerphoneOn) {
            outputsState.update { buildAvailableOutputs() }
            currentOutput = 0
        }

        speakerCallback?.invoke(audioManager.isSpeakerphoneOn)
    }

    override fun isWiredHeadsetActive(): Boolean {
        // The plug state comes from the shared AudioHelper device state, not from AudioManager.
        val isHeadsetPlugged = (AudioHelper2.isHeadsetPlugged(AudioHelper.instance.deviceState))

        return isHeadsetPlugged && !audioManager.isSpeakerphoneOn && !isBluetoothAudioActive()
    }

    override fun isSpeakerActive(): Boolean = audioManager.isSpeakerphoneOn

    override fun setHeadsetPluggedCallback(callback: (() -> Unit)?) {
        // Despite its name, this and the other three notifier setters do not store the callback.
        // Each refreshes the option list and calls the callback once, immediately.
        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "notifyHeadsetPlugged"), "VOIP_AUDIO", "headset plugged")

        outputsState.update { buildAvailableOutputs() }
        callback?.invoke()
    }

    override fun setHeadsetUnpluggedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "notifyHeadsetUnplugged"), "VOIP_AUDIO", "headset plugged")

        outputsState.update { buildAvailableOutputs() }
        callback?.invoke()
    }

    override fun setBluetoothConnectedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "notifyBluetoothConnected"), "VOIP_AUDIO", "bluetooth connected")

        outputsState.update { buildAvailableOutputs() }
        callback?.invoke()
    }

    override fun setBluetoothDisconnectedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("OldApiAudioHelperBuilder", "notifyBluetoothDisconnected"), "VOIP_AUDIO", "bluetooth disconnected")

        // The refresh is posted to the main dispatcher. Off the main thread it runs later, so the
        // callback below may fire before the list changes; on the main thread, immediate dispatch
        // runs it at once.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main.immediate) {
            outputsState.update { buildAvailableOutputs() }
        }

        callback?.invoke()
    }

    override fun clearCommunicationDevice() {
        // Only the audio mode is reset; the speakerphone and SCO flags are left as they are.
        audioManager.setMode(AudioManager.MODE_NORMAL)
    }

    //region PRIVATE

    private fun buildAvailableOutputs(): ArrayList<AudioOutputOption> {
        val tempList = ArrayList<AudioOutputOption>()

        tempList += AudioOutputOption.SpeakerAudioOutput(audioManager.isSpeakerphoneOn)

        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (dev in devices) {
            // BLE headsets are recognised only on API 31 and later, USB headsets only on API 26
            // and later. The version check short-circuits before the type constant is compared.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && dev.type == AudioDeviceInfo.TYPE_BLE_HEADSET)
                || dev.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || dev.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                val bluetoothName = dev.productName.toString()
                // only one bluetooth entry (output type 3) is listed
                if (tempList.none { it.audioOutputType == 3 }) {
                    tempList.add(AudioOutputOption.BluetoothAudioOutput(bluetoothName, isBluetoothAudioActive()))
                }
            }
            if (dev.isAndroidXDeviceInEarphone) {
                tempList.add(AudioOutputOption.EarpieceAudioOption(isEarpieceActive()))
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && dev.type == AudioDeviceInfo.TYPE_USB_HEADSET)
                || dev.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || dev.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                tempList.add(AudioOutputOption.HeadsetAudioOption(isWiredHeadsetActive()))
            }
        }

        return tempList
    }

    private fun isBluetoothAudioActive(): Boolean {
        // An A2DP-only connection without SCO counts as inactive, since SCO must be on and speaker
        // off.
        val hasBluetooth = AudioHelper2.hasBluetoothOutput(AudioHelper.instance.deviceState)

        return hasBluetooth && (audioManager.isBluetoothScoOn && !audioManager.isSpeakerphoneOn)
    }

    /**
     * The earpiece counts as active by elimination: no SCO, no plugged headset, no speaker.
     */
    private fun isEarpieceActive() = !audioManager.isBluetoothScoOn
            && !(AudioHelper2.isHeadsetPlugged(AudioHelper.instance.deviceState))
            && !audioManager.isSpeakerphoneOn

    /**
     * Example: speaker on with SCO on returns false, so switching to headset, earpiece or speaker
     * then leaves SCO running.
     */
    private fun needsAudioModeReset() : Boolean {
        val hasBluetooth = AudioHelper2.hasBluetoothOutput(AudioHelper.instance.deviceState)
        return (hasBluetooth || audioManager.isBluetoothScoOn) && !audioManager.isSpeakerphoneOn
    }

    //endregion
}
