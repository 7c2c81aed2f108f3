/*
 * Routes call audio on Android through the AudioManager communication-device API. It lists the
 * available devices as output options, reports which kind is in use, and switches to earpiece,
 * speaker, wired headset or Bluetooth on request. Each redirectTo method picks the first matching
 * device and asks the AudioManager to use it. On success it hands off to redirectAudio, whose
 * result is stored in that kind's redirection field, and a non-null field blocks repeat requests
 * of that kind. Failures reach the stored failure callbacks with false. Device changes arrive
 * through the callback and executor registered in init.
 */
package app.audio2

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Pair
import app.device.isAndroidXDeviceInEarphone
import app.device.isAndroidXDeviceInSpeaker
import app.dispatch5.DispatchingCallable
import app.media.isBluetoothDevice
import app.media.isWiredHeadset
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.audio.AudioOutputOption
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Implements AudioOutputHelper on top of the given AudioManager. Most queries read
 * communicationDevice or availableCommunicationDevices at call time. The exceptions are
 * currentOutput and the options flow, which hold values computed earlier.
 */
class NewApiAudioHelper(
    val audioManager: AudioManager
) : AudioOutputHelper {

    /**
     * Failure callbacks, one per target; in this class each is invoked only with false, when no
     * matching device exists or setCommunicationDevice refuses it. A null callback leaves the
     * failure only logged.
     */
    @JvmField var speakerRedirectFailedCallback: ((Boolean) -> Unit)? = null
    @JvmField var earpieceRedirectFailedCallback: ((Boolean) -> Unit)? = null
    @JvmField var headsetRedirectFailedCallback: ((Boolean) -> Unit)? = null
    @JvmField var bluetoothRedirectFailedCallback: ((Boolean) -> Unit)? = null
    /**
     * These connection and plug callbacks are only stored by their setters; no method of this
     * class calls them.
     */
    @JvmField var bluetoothConnectedCallback: (() -> Unit)? = null
    @JvmField var bluetoothDisconnectedCallback: (() -> Unit)? = null
    @JvmField var headsetPluggedCallback: (() -> Unit)? = null
    @JvmField var headsetUnpluggedCallback: (() -> Unit)? = null

    /**
     * Built once during construction from the devices present then. audioManager is a constructor
     * parameter, so it is already set when this initializer runs. The flow changes only when a new
     * list is assigned to outputOptionsState.value.
     */
    val outputOptionsState: MutableStateFlow<ArrayList<AudioOutputOption>> = MutableStateFlow(buildAudioOutputOptions())
    /**
     * Read-only view of the same state, handed out by getOutputOptionsFlow.
     */
    @JvmField val outputOptionsFlow: StateFlow<ArrayList<AudioOutputOption>> = outputOptionsState.asStateFlow()

    /**
     * Output code from detectCurrentOutputType, taken once at construction; getCurrentOutput
     * returns it without querying again.
     */
    @JvmField var currentOutput: Int = detectCurrentOutputType()

    /**
     * Pending redirection per target. A non-null value makes the matching redirectTo method return
     * at once. redirectAudio clears all four before starting a new wait.
     */
    var speakerRedirection: DispatchingCallable? = null
    var headsetRedirection: DispatchingCallable? = null
    var bluetoothRedirection: DispatchingCallable? = null
    var earpieceRedirection: DispatchingCallable? = null
    /**
     * Coroutine running CommunicationDeviceResetCoroutine for the pending redirection; cancelled
     * whenever redirectAudio starts another.
     */
    private var redirectionJob: Job? = null

    val outputOptionList = ArrayList<AudioDeviceInfo>()

    /**
     * Scope on Dispatchers.Default; redirectAudio launches each wait here, off the caller's
     * thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * Runs after all property initializers above, so the flows, fields and scope exist before any
     * callback can fire. lazy(...).value invokes the runnable immediately, and its result is cast
     * to the device callback. A null handler makes Android deliver device added and removed events
     * on the main looper.
     */
    init {
        audioManager.apply {
            registerAudioDeviceCallback(
                lazy(RedirectionRunnable(this@NewApiAudioHelper, 7)).value as AudioDeviceCallback,
                null
            )

            // DispatchExecutor(0) does the work of each change itself (reads the current output and
            // hands it on), so the listener has nothing left to do.
            addOnCommunicationDeviceChangedListener(DispatchExecutor(0, this@NewApiAudioHelper)) { }

        }
    }

    /**
     * Maps each available communication device to at most one option, testing wired, Bluetooth,
     * earpiece and speaker in that order. A device that fits none is skipped, and two devices of
     * one kind give two entries. Active flags come from the current communication device, not the
     * listed one. So with two Bluetooth devices, both entries are marked active when either is in
     * use.
     */
    fun buildAudioOutputOptions(): ArrayList<AudioOutputOption> {
        val list = ArrayList<AudioOutputOption>()
        audioManager.availableCommunicationDevices.forEach {
            if (it.isWiredHeadset) {
                list.add(AudioOutputOption.HeadsetAudioOption(isWiredHeadsetActive()))
            } else if (it.isBluetoothDevice) {
                list.add(
                    AudioOutputOption.BluetoothAudioOutput(
                        it.productName.toString(),
                        isBluetoothActive()
                    )
                )
            } else if (it.isAndroidXDeviceInEarphone && !it.isWiredHeadset) {
                // Active when the current communication device passes the earphone test; false
                // when there is no communication device.
                list.add(AudioOutputOption.EarpieceAudioOption(audioManager.communicationDevice?.isAndroidXDeviceInEarphone ?: false))
            } else if (it.isAndroidXDeviceInSpeaker) {
                list.add(AudioOutputOption.SpeakerAudioOutput(isSpeakerActive()))
            }
        }

        STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "getAvailableAudioOutputDeviceList"), "VOIP_AUDIO", "list: $list")

        return list
    }

    override fun setSpeakerRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        speakerRedirectFailedCallback = callback
    }

    override fun setEarpieceRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        earpieceRedirectFailedCallback = callback
    }

    override fun setHeadsetRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        headsetRedirectFailedCallback = callback
    }

    override fun setBluetoothRedirectFailedCallback(callback: ((Boolean) -> Unit)?) {
        bluetoothRedirectFailedCallback = callback
    }

    override fun setBluetoothConnectedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "notifyBluetoothConnected"), "VOIP_AUDIO", "bluetooth connected")

        bluetoothConnectedCallback = callback
    }

    override fun setBluetoothDisconnectedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "notifyBluetoothDisconnected"), "VOIP_AUDIO", "bluetooth disconnected")

        bluetoothDisconnectedCallback = callback
    }

    override fun setHeadsetPluggedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "notifyHeadsetPlugged"), "VOIP_AUDIO", "headset plugged")
        headsetPluggedCallback = callback
    }

    override fun setHeadsetUnpluggedCallback(callback: (() -> Unit)?) {
        STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "notifyHeadsetUnplugged"), "VOIP_AUDIO", "headset unplugged")
        headsetUnpluggedCallback = callback
    }

    /**
     * Returns the cached code rather than reading the AudioManager; it stays current only if
     * something assigns currentOutput after a change.
     */
    override fun getCurrentOutput(): Int {
        return currentOutput
    }

    override fun isWiredHeadsetActive(): Boolean {
        val communicationDevice = audioManager.communicationDevice
        // && binds tighter than ||, so the API-level check guards only the USB headset case.
        // TYPE_WIRED_HEADSET and TYPE_WIRED_HEADPHONES count on every version. A null
        // communication device gives false.
        return communicationDevice != null && (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && communicationDevice.type == AudioDeviceInfo.TYPE_USB_HEADSET
                        || communicationDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || communicationDevice.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
    }

    fun isBluetoothActive(): Boolean {
        val communicationDevice = audioManager.communicationDevice
        // Same precedence: a BLE headset counts only on Android S and later, while SCO and A2DP
        // count on any version.
        return communicationDevice != null && (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && communicationDevice.type == AudioDeviceInfo.TYPE_BLE_HEADSET
                        || communicationDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || communicationDevice.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
    }

    override fun isSpeakerActive(): Boolean {
        return audioManager.communicationDevice?.isAndroidXDeviceInSpeaker ?: false
    }

    override fun isBluetoothScoActive(): Boolean {
        // Narrower than isBluetoothActive: only SCO counts, so a BLE or A2DP communication device
        // gives false. A null device compares unequal and also gives false.
        return audioManager.communicationDevice?.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    }

    override fun getOutputOptionsFlow(): StateFlow<ArrayList<AudioOutputOption>> {
        return outputOptionsFlow
    }

    /**
     * Matches the earpiece by exact type, not by the earphone test used for the options list. It
     * then follows the shared pattern: pending check, setCommunicationDevice, then redirectAudio
     * on success or the failure callback with false otherwise.
     */
    override suspend fun redirectToEarpiece() {
        if (earpieceRedirection != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToEarpiece"), "VOIP_AUDIO", "there an ongoing earpiece redirection request no need to request redirection again ")
            return
        }

        val earpiece =
            audioManager.availableCommunicationDevices.stream().filter { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }.findFirst().orElse(null)
        if (earpiece != null) {
            val result = audioManager.setCommunicationDevice(earpiece)
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToEarpiece"), "VOIP_AUDIO", "result: $result")

            if (!result) {
                earpieceRedirectFailedCallback?.invoke(false)
            } else {
                // redirectAudio returns null when the earpiece type is already the communication
                // device. That leaves no pending redirection, so a later call runs again.
                earpieceRedirection = redirectAudio(
                    earpiece,
                    RedirectionRunnable(this, 5),
                    RedirectionRunnable(this, 6)
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToEarpiece"), "VOIP_AUDIO", "no earpiece found")
            earpieceRedirectFailedCallback?.invoke(false)
        }
    }

    override suspend fun redirectToSpeaker() {
        if (speakerRedirection != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToSpeaker"), "VOIP_AUDIO", "there an ongoing speaker redirection request no need to request redirection again ")
            return
        }

        // First device passing the speaker test. A false result from setCommunicationDevice means
        // the system refused it, reported the same way as a missing speaker.
        val speaker =
            audioManager.availableCommunicationDevices.firstOrNull { it.isAndroidXDeviceInSpeaker }
        if (speaker != null) {
            val result = audioManager.setCommunicationDevice(speaker)
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToSpeaker"), "VOIP_AUDIO", "result: $result")

            if (!result) {
                speakerRedirectFailedCallback?.invoke(false)
            } else {
                speakerRedirection = redirectAudio(
                    speaker,
                    RedirectionRunnable(this, 3),
                    RedirectionRunnable(this, 4)
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToSpeaker"), "VOIP_AUDIO", "no speaker found")
            speakerRedirectFailedCallback?.invoke(false)
        }
    }

    override suspend fun redirectToBluetooth() {
        if (bluetoothRedirection != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "redirectToBluetooth"),
                "VOIP_AUDIO",
                "there an ongoing bluetooth redirection request no need to request redirection again "
            )
            return
        }

        // The device list is read only after this half-second pause, so a Bluetooth device that
        // becomes available during it can still be chosen. The pending check ran before the pause,
        // so a second call within that window also gets past it.
        delay(500L)

        // Takes the first Bluetooth device in list order; with several, later ones are not chosen
        // here.
        val bluetooth =
            audioManager.availableCommunicationDevices.firstOrNull { it.isBluetoothDevice }

        if (bluetooth != null) {
            val result = audioManager.setCommunicationDevice(bluetooth)
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToBluetooth"), "VOIP_AUDIO", "result: $result")

            if (!result) {
                bluetoothRedirectFailedCallback?.invoke(false)
            } else {
                bluetoothRedirection = redirectAudio(
                    bluetooth,
                    RedirectionRunnable(this, 8),
                    RedirectionRunnable(this, 0)
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToBluetooth"), "VOIP_AUDIO", "no bluetooth found")
            bluetoothRedirectFailedCallback?.invoke(false)
        }
    }

    /**
     * Drops the communication-device choice only. No redirection field or job is reset, so a
     * pending redirection stays pending.
     */
    override fun clearCommunicationDevice() {
        audioManager.clearCommunicationDevice()
    }

    override suspend fun redirectToHeadset() {
        if (headsetRedirection != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "redirectToHeadset"),
                "VOIP_AUDIO",
                "there an ongoing headset redirection request no need to request redirection again "
            )
            return
        }

        // Uses the same wired test as the options list, so the listed headset option is the device
        // chosen here.
        val headset =
            audioManager.availableCommunicationDevices.firstOrNull { it.isWiredHeadset }

        if (headset != null) {
            val result = audioManager.setCommunicationDevice(headset)
            STWLoggerHelper.LOGGER.d(Pair.create("NewApiAudioHelper", "redirectToHeadset"), "VOIP_AUDIO", "result: $result")

            if (!result) {
                headsetRedirectFailedCallback?.invoke(false)
            } else {
                headsetRedirection = redirectAudio(
                    headset,
                    RedirectionRunnable(this, 1),
                    RedirectionRunnable(this, 2)
                )
            }
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("NewApiAudioHelper", "redirectToHeadset"), "VOIP_AUDIO", "no headset found")
            headsetRedirectFailedCallback?.invoke(false)
        }
    }

    /**
     * Starts or skips the wait for a switch that the caller already requested with
     * setCommunicationDevice. If the current device already has the target's type, doneCallback
     * runs on the caller's thread and null is returned. Otherwise callback is handed to
     * CommunicationDeviceResetCoroutine on the default scope, and a DispatchingCallable wrapping
     * doneCallback is returned for the caller to store.
     */
    fun redirectAudio(
        audioDevice: AudioDeviceInfo,
        callback: () -> Any?, doneCallback: () -> Any?
    ): DispatchingCallable? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("NewApiAudioHelper", "redirectionResult"),
            "VOIP_AUDIO",
            "wait for the redirection result of ${audioDevice.type}"
        )

        // A pending redirection of the same kind makes this return null with no wait started; the
        // caller then stores null in that field.
        if ((headsetRedirection != null && audioDevice.isWiredHeadset) ||
            (speakerRedirection != null && audioDevice.isAndroidXDeviceInSpeaker) ||
            (earpieceRedirection != null && audioDevice.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) ||
            (bluetoothRedirection != null && audioDevice.isBluetoothDevice)
        ) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "redirectionResult"),
                "VOIP_AUDIO",
                "The redirection request already in progress ${audioDevice.type}"
            )

            return null
        }

        // Cancelling the job and clearing every field lets the new request replace any pending
        // one. For example, a speaker request during a headset wait drops the headset wait.
        redirectionJob?.cancel(null)
        redirectionJob = null
        headsetRedirection = null
        speakerRedirection = null
        bluetoothRedirection = null
        earpieceRedirection = null

        // Compares device types only, so switching between two devices of one type, such as two
        // SCO headsets, counts as already done.
        return if (audioManager.communicationDevice?.type != audioDevice.type) {

            redirectionJob = coroutineScope.launch {
                CommunicationDeviceResetCoroutine(this@NewApiAudioHelper, audioDevice) { callback() }
            }

            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "redirectionResult"),
                "VOIP_AUDIO",
                "the audio is not redirected to ${audioDevice.type} register to the redirection events"
            )

            // The caller stores this in its redirection field, which blocks repeat requests for
            // that kind until the field is cleared.
            DispatchingCallable(11, this, doneCallback)
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "redirectionResult"),
                "VOIP_AUDIO",
                "the audio is already redirected to ${audioDevice.type} no need to wait"
            )
            // Runs synchronously in the caller's coroutine before returning.
            doneCallback()
            headsetRedirection = null
            speakerRedirection = null
            bluetoothRedirection = null
            earpieceRedirection = null

            null
        }
    }

    /**
     * Maps the communication device's type to an output code, with the USB headset joining wired
     * under 2 and BLE joining A2DP and SCO under 3. For example, TYPE_BLUETOOTH_SCO gives 3. Any
     * unlisted type, or no communication device, gives -1.
     */
    fun detectCurrentOutputType(): Int {
        audioManager.communicationDevice?.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create("NewApiAudioHelper", "getCurrentAudioOutput"),
                "VOIP_AUDIO",
                "audioDevice info type: ${it.type}" + "-> address: ${it.address}"
            )

            // 0 speaker, 1 earpiece, 2 headset, 3 bluetooth
            return when (it.type) {
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> 2

                AudioDeviceInfo.TYPE_USB_HEADSET -> 2

                AudioDeviceInfo.TYPE_BLE_HEADSET -> 3

                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> 3

                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> 0

                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> 1

                else -> -1
            }
        }

        // Reached only when there is no communication device.
        return -1
    }
}
