/*
 * Runs one of several unrelated small jobs, picked by the integer kind, each reading the target
 * object and the boolean flag in its own way. run() casts target to the type that kind expects, so
 * a wrong pairing fails at run time with a ClassCastException. The jobs include showing the soft
 * keyboard, resuming held VoIP calls, switching a camera control on or off, and refreshing an
 * installation entry under locks. Others start or finish detector calibration, set volume or
 * visibility, and pass the flag on to sets of listeners. Kinds 0 to 15 each have a branch, and any
 * other value goes to the PanelHolder branch. The instance keeps only its three constructor
 * values, so it can be handed to a handler or executor and run more than once.
 */
package pellanor

import account.AccountManager
import audio.AudioSource
import audiosink.SinkListener
import camera.CameraTask
import camera.ControlExecutor
import camera.PanelHolder
import app.media.CommonUtil
import concurrent.CompletionCallback2
import congestion.CongestionControlManager
import app.download.ExternalHttpConnection
import content.ContextHelper
import control.ControlState
import utils.EmergencyCallUtils
import eventhandlers.FlagEvent
import events.EventBus
import insets.MessageBindingBase
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import installations.IdStore
import layout.LayoutHolder
import locking.ProcessLock
import app.valviro.ValviRoManager
import app.valviro.dradavo.DradaVoDetector
import alarm.audio.DradaVoAudioPlayer
import player.VolumeHolder
import playback.PlayerComponentListener
import proxy.ProxyHolder
import app.receiver.MultiEventReceiver
import app.settings.SettingOptionsFragment
import state.StateReceiver
import stubs.Stubs
import video.CameraController
import app.callbacks.ViewActionCallback
import app.util.VoipCallUtil
import android.content.IntentFilter
import android.os.Handler
import android.os.PowerManager
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.camera.core.CameraControl.OperationCanceledException
import com.google.firebase.installations.FirebaseInstallationsException
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.settings.STWExternalUserListener
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.VoipFeaturesChangedListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import java.io.IOException
import java.util.HashSet

class DradaVoCalibrationTask(val target: Any?, val flag: Boolean, val kind: Int) : Runnable {
    /**
     * Same as the primary constructor with flag fixed to false.
     */
    constructor(target: Any?, kind: Int) : this(target, false, kind)

    /**
     * Takes the same three values with flag first and passes them to the primary constructor
     * unchanged.
     */
    constructor(flag: Boolean, target: Any?, kind: Int) : this(target, flag, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val view = target as View
                // With flag set, the insets controller shows the IME and returns early; if flag is
                // false or no controller exists, the InputMethodManager path runs instead, where 1
                // is InputMethodManager.SHOW_IMPLICIT.
                if (flag) {
                    val binding = ViewCompat.getWindowInsetsController(view)
                    if (binding != null) {
                        binding.show(WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                ContextHelper.getSystemService(view.context, InputMethodManager::class.java).showSoftInput(view, 1)
            }
            1 -> {
                // Read once and used by both branches, so a call is resumed only while the
                // application reports itself active at the moment run() starts.
                val isActive = SmartMsSDK.getInstance().isApplicationActive
                if (flag) {
                    val activeSession = VoipCallUtil.getCurrentNonHeldCall()
                    if (activeSession != null) {
                        if (isActive && activeSession.iAmOnHold()) {
                            val congestionControlManager = CongestionControlManager.getInstance()
                            val sessionID = activeSession.sessionID
                            // A null session ID counts as having no pending congestion request.
                            val isRequestPending = if (sessionID == null) false else congestionControlManager.pendingRequests.contains(sessionID)
                            // All three checks must pass: no pending request, the session still on
                            // hold, and no higher-priority channel talking.
                            if (!isRequestPending && activeSession.isSessionOnHold && !VoipCallUtil.hasHigherPriorityChannelTalking(activeSession)) {
                                activeSession.resumeSession()
                            }
                        }
                    } else {
                        // With no current non-held call, only the first outgoing emergency ambient
                        // listening call is checked, and it is resumed only when its callStatus is
                        // 2.
                        val listeningCalls = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
                        val activeListeningCall = if (listeningCalls.isEmpty()) null else listeningCalls[0]
                        if (activeListeningCall != null && activeListeningCall.callStatus == 2) {
                            activeListeningCall.resumeSession()
                        }
                    }
                } else {
                    // When flag is false, target must be a List of calls; the cast is unchecked,
                    // so a wrong element type fails only when an element is used.
                    val calls = target as List<STWVCall>
                    for (call in calls) {
                        if (call.callStatus == 3 && call.currentCallType != 3) {
                            val audioPlayer = DradaVoAudioPlayer.getInstance()
                            val sessionID = call.sessionID
                            val onHoldChannels = audioPlayer.onHoldChannels
                            // Channels the audio player put on hold are left held. A null or empty
                            // on-hold set means no channel is excluded, and that case is logged.
                            val isDradaVoChannel = if (onHoldChannels != null && !onHoldChannels.isEmpty()) {
                                audioPlayer.onHoldChannels.contains(sessionID)
                            } else {
                                STWLoggerHelper.LOGGER.i(Pair.create("DradaVoAudioUtil", "isChannelsResumed"), "DradaVoAudio", "no channels putted onHold")
                                false
                            }
                            // For example, a call with callStatus 3 and a call type other than 3,
                            // whose session ID is not in onHoldChannels, is resumed only if the
                            // app is active.
                            if (!isDradaVoChannel && isActive) {
                                STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "resumeOnHoldSessions"), "VOIP", "resumeSession = ")
                                call.resumeSession()
                            }
                        }
                    }
                }
            }
            2 -> {
                val state = target as ControlState
                val isActive = flag
                // Setting the same value again does nothing, so pending work is not submitted
                // twice and a completion is not cancelled twice.
                if (state.active != isActive) {
                    state.active = isActive
                    if (isActive) {
                        // Activating submits any deferred work as a CameraTask of kind 0 on the
                        // control's executor, then clears pending.
                        if (state.pending) {
                            val control = state.control as ControlExecutor
                            control.executor.execute(CameraTask(control, 0))
                            state.pending = false
                        }
                    } else {
                        // Deactivating fails any outstanding completion with
                        // OperationCanceledException and clears it, so it cannot be delivered
                        // again.
                        val completion = state.completion as CompletionCallback2?
                        if (completion != null) {
                            completion.deliverResult(OperationCanceledException("The camera control has became inactive."))
                            state.completion = null
                        }
                    }
                }
            }
            3 -> {
                val store = target as IdStore
                val forceRefresh = flag
                val lock = IdStore.lock
                // The read holds the class-wide lock and a cross-process lock; the process lock
                // may be null and is released in finally even if the read throws.
                val entry = synchronized(lock) {
                    val app = store.app
                    app.ensureActive()
                    val processLock = ProcessLock.acquire(app.context)
                    try {
                        store.persistence.read()
                    } finally {
                        processLock?.release()
                    }
                }
                val updated = try {
                    val status = entry.status
                    // Entries with status 5 or 3 always go through registerEntry. Any other entry
                    // is refreshed only when forced or when the validator asks for it; otherwise
                    // run() returns without writing or notifying.
                    if (status == 5 || status == 3) {
                        store.registerEntry(entry)
                    } else {
                        if (!forceRefresh && !store.validator.needsRefresh(entry)) {
                            return
                        }
                        store.refreshEntry(entry)
                    }
                } catch (e: FirebaseInstallationsException) {
                    store.notifyFailure(e)
                    return
                }
                // The write-back takes the same two locks as the read, so readers and writers in
                // other threads or processes do not interleave with it.
                synchronized(lock) {
                    val app = store.app
                    app.ensureActive()
                    val processLock = ProcessLock.acquire(app.context)
                    try {
                        store.persistence.write(updated)
                    } finally {
                        processLock?.release()
                    }
                }
                synchronized(store) {
                    if (store.listeners.size != 0 && !TextUtils.equals(entry.id, updated.id)) {
                        val iterator = store.listeners.iterator()
                        if (iterator.hasNext()) {
                            Stubs.reject(iterator.next())
                            throw NullPointerException()
                        }
                    }
                }
                // Only status 4 stores the new ID as cachedId, under the store's own monitor.
                if (updated.status == 4) {
                    val id = updated.id
                    synchronized(store) {
                        store.cachedId = id
                    }
                }
                // Final report: status 5 gives a bare FirebaseInstallationsException, 1 or 2 give
                // an IOException, and any other status delivers the entry. For example, status 4
                // caches the ID and then calls notifyEntry.
                val status = updated.status
                if (status == 5) {
                    store.notifyFailure(FirebaseInstallationsException())
                } else if (status != 2 && status != 1) {
                    store.notifyEntry(updated)
                } else {
                    store.notifyFailure(IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."))
                }
            }
            4 -> {
                (target as LayoutHolder).listener.onStateChanged(flag)
            }
            5 -> {
                val holder = target as VolumeHolder
                // True sets state 1 and full volume 1.0; false sets state 2 and volume 0.0. In
                // both cases false is passed as the second setVolume argument.
                if (flag) {
                    holder.updateState(1, holder)
                    holder.setVolume(1.0f, false)
                } else {
                    holder.updateState(2, holder)
                    holder.setVolume(0.0f, false)
                }
            }
            6 -> {
                val bindingBase = target as MessageBindingBase
                // The flag picks hide or show for the same type mask 1.
                if (flag) {
                    bindingBase.impl.hide(1)
                } else {
                    bindingBase.impl.show(1)
                }
            }
            7 -> {
                val detector = target as DradaVoDetector
                // Runs only while the detector still has a handler. The start branch sets handler
                // to null, so a second start does nothing.
                if (detector.handler != null) {
                    // calibrating becomes true in both branches; calibrationStarted records which
                    // branch ran.
                    detector.calibrating = true
                    detector.calibrationStarted = flag
                    val screenHelper = detector.screenHelper
                    if (flag) {
                        detector.handler = null
                        // The start time is stamped before sensors are registered and callbacks
                        // are told that calibration started.
                        detector.lastSampleTime = System.currentTimeMillis()
                        screenHelper.registerSensors(detector)
                        // The callback set is cast to HashSet and iterated directly, not copied.
                        for (callback in ValviRoManager.instance.dradaVoCallbacks as HashSet<STWValviRoManager.DradaVoCallback>) {
                            callback.dradaVoCalibrationStarted()
                        }
                    } else {
                        for (callback in ValviRoManager.instance.dradaVoCallbacks as HashSet<STWValviRoManager.DradaVoCallback>) {
                            callback.dradaVoPreCalibrationFinished()
                        }
                        // When the phone-locked setting is on, a screen on/off receiver is
                        // registered first. An interactive screen then pauses the service through
                        // the callbacks, and a screen that is off starts the sensors. When the
                        // setting is off, sensors start at once.
                        if (ValviRoSettings.getValviRoPhoneIsLocked()) {
                            Logger.d(Pair.create("DradaVoDetector", "registerScreenStatusReceiver"), "LONE_WORKER|MAN_DOWN", "registerScreenStatusReceiver")
                            detector.screenStatusReceiver = MultiEventReceiver(1)
                            val intentFilter = IntentFilter()
                            intentFilter.addAction("android.intent.action.SCREEN_OFF")
                            intentFilter.addAction("android.intent.action.SCREEN_ON")
                            CommonUtil.registerBroadcastReceiver(detector.context, detector.screenStatusReceiver, intentFilter, false)
                            // "power" is Context.POWER_SERVICE.
                            if ((detector.context.getSystemService("power") as PowerManager).isInteractive) {
                                for (callback in ValviRoManager.instance.dradaVoCallbacks as HashSet<STWValviRoManager.DradaVoCallback>) {
                                    callback.dradaVoServicePaused()
                                }
                            } else {
                                screenHelper.registerSensors(detector)
                            }
                        } else {
                            screenHelper.registerSensors(detector)
                        }
                    }
                }
            }
            8 -> {
                val settingsFragment = target as SettingOptionsFragment
                // The row is always shown; only the button follows the flag, and GONE also removes
                // it from layout.
                settingsFragment.mGeolocationRow.visibility = View.VISIBLE
                if (flag) {
                    settingsFragment.mGeolocationButton.visibility = View.VISIBLE
                } else {
                    settingsFragment.mGeolocationButton.visibility = View.GONE
                }
            }
            9 -> {
                val recorder = (target as EventBus).owner as CameraController
                // The state is updated only on a real change; a repeated value goes to truncateTag
                // instead.
                if (recorder.recording != flag) {
                    recorder.recording = flag
                    recorder.updateState()
                } else {
                    EmergencyCallUtils.truncateTag("Recorder")
                }
            }
            10 -> {
                val audioSource = (target as ExternalHttpConnection).delegate as AudioSource
                // paused is always written, but refresh() runs only while the source's state is 2.
                audioSource.paused = flag
                if (audioSource.state == 2) {
                    audioSource.refresh()
                }
            }
            11 -> {
                (target as ProxyHolder).listener.onStateChanged(flag)
            }
            12 -> {
                val receiver = (target as StateReceiver).owner as ViewActionCallback
                // The flag is stored even when not running. When running, every pending callback
                // on the handler is cleared, and a true flag reposts the task after 300000 ms (5
                // minutes), so each call restarts the countdown.
                receiver.flag = flag
                if (receiver.running) {
                    (receiver.handler as Handler).removeCallbacksAndMessages(null as Any?)
                    if (receiver.flag) {
                        (receiver.handler as Handler).postDelayed(receiver.task as Runnable?, 300000L)
                    }
                }
            }
            13 -> {
                val manager = target as AccountManager
                // Iterating over a copy lets callbacks change the manager's set; orEmpty() treats
                // a null copy as no listeners.
                val logoutCallbacks = CommonUtil.copyToHashSet(manager.logoutCallbacks)
                for (callback in logoutCallbacks.orEmpty()) {
                    (callback as STWExternalUserListener).onInviteExternalUserChanged(flag)
                }
            }
            14 -> {
                val sinkListener = target as SinkListener
                val player = (sinkListener.owner as PlayerComponentListener).player
                val enabled = flag
                // Listeners get event 23 carrying FlagEvent(2, enabled) only when the option
                // actually changes.
                if (player.optionEnabled != enabled) {
                    player.optionEnabled = enabled
                    val event = FlagEvent(2, enabled)
                    player.listeners.sendEvent(23, event)
                }
            }
            15 -> {
                // Unchecked cast: every element must be a VoipFeaturesChangedListener.
                val callbacks = target as Set<VoipFeaturesChangedListener>
                for (callback in callbacks) {
                    callback.onCallTransferFeatureChanged(flag)
                }
            }
            else -> {
                // Handles every kind outside 0 to 15; applyState(false) runs only when the holder
                // is now active and its mode is 2.
                val holder = target as PanelHolder
                holder.active = flag
                if (holder.active && holder.mode == 2) {
                    holder.applyState(false)
                }
            }
        }
    }
}
