/*
 * Tracks whether other apps are recording audio while this app's calls use the microphone, and
 * puts calls on hold or resumes them to match. registerAudioRecording checks the current state
 * once, then installs a single AudioManager recording callback. That callback compares each active
 * recording's client session id with the call manager's capture session ids, stores the results in
 * two fields, and pushes them to listeners kept in a concurrent queue. Callers pair it with
 * unregisterAudioRecording. A separate path forwards permission requests from the call stack to
 * the foreground activity or to a notification.
 */
package com.dormeren.smartms.voip.service

import app.notification4.PermissionRequestNotifier
import app.util.CommonUtil
import app.util.VoipCallUtil

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import androidx.annotation.RequiresApi

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.STWRequestPermissionsCallback
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

import java.util.concurrent.ConcurrentLinkedQueue

object VoipMainManager {

    private const val CLASS_NAME = "VoipMainManager"
    private const val TAG = "VOIP"
    /**
     * Created lazily on first registration. A concurrent queue lets listeners be added or removed
     * while a notify loop iterates. A listener registered twice is notified twice.
     */
    private var mAudioRecordingConfigChangeListeners: ConcurrentLinkedQueue<IAudioRecordingConfigChangeCallback>? = null
    /**
     * Non-null only between registerAudioRecording and unregisterAudioRecording, and doubles as
     * the already-registered guard.
     */
    private var mAudioRecordingCallback: AudioManager.AudioRecordingCallback? = null
    /**
     * Set true when a foreign recording is seen. Cleared by the callback on a list with no foreign
     * recordings, or by unregisterAudioRecording.
     */
    private var mExistOtherVoipCallApplicationsRecording = false
    /**
     * Count of active recordings whose session id is not one of ours, as of the last callback.
     * unregisterAudioRecording does not reset it.
     */
    private var mOtherApplicationsAudioRecordingConfigSize = 0

    interface IAudioRecordingConfigChangeCallback {
        fun onAudioRecordingConfigChanged(exitOtherVoipApplicationRecording: Boolean)
        fun onOtherApplicationsAudioRecordingConfigSizeChanged(configSize: Int)
    }

    private val audioManager: AudioManager =
        MainApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    // puts every call whose type is not 3 on hold
    fun putCallsOnHold() {
        for (call in STWCallManager.getInstance().allCalls) {
            if (call.currentCallType != 3) {
                call.putOnHold()
            }
        }
    }

    /**
     * Read from AudioManager on every access, so each use reflects the platform state at that
     * moment.
     */
    private val activeRecordingConfigurations: List<AudioRecordingConfiguration>
        get() = audioManager.activeRecordingConfigurations

    fun existOtherVoipCallApplicationsRecording(): Boolean =
            mExistOtherVoipCallApplicationsRecording

    fun getOtherApplicationsAudioRecordingConfigSize(): Int = mOtherApplicationsAudioRecordingConfigSize

    /**
     * Delivers on the caller's thread. If no listener was ever registered the queue is null and
     * nothing happens.
     */
    fun notifyAudioRecordingConfigChanged(exitOtherVoipApplicationRecording: Boolean) {
        mAudioRecordingConfigChangeListeners?.let {
            for (audioRecordingConfigChangeCallback in it) {
                audioRecordingConfigChangeCallback.onAudioRecordingConfigChanged(exitOtherVoipApplicationRecording)
            }
        }
    }

    /**
     * Same delivery as above, carrying the count of foreign recordings instead of the flag.
     */
    fun notifyOtherApplicationsAudioRecordingConfigSizeChanged(configSize: Int) {
        mAudioRecordingConfigChangeListeners?.let {
            for (audioRecordingConfigChangeCallback in it) {
                audioRecordingConfigChangeCallback.onOtherApplicationsAudioRecordingConfigSizeChanged(configSize)
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    fun registerAudioRecording(context: Context) {
        // When the reported low-latency library is 1, capture session ids cannot be matched (per
        // the log). No callback is installed and mAudioRecordingCallback stays null.
        if (STWCallApi.getAudioLowLatencyLibrary(context) == 1) {
            LOGGER.w(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "retrieve of audioCaptureSessionIds is not supported with AAudio low latency library !")
            return
        }
        if (mAudioRecordingCallback != null) {
            LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "already registered for AudioRecording callbacks")
            return
        }
        LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, " register for AudioRecording")
        val talkingCallSessions = STWCallApi.getAllChannelCalls()
                .filter {
                    // Channel calls are the PTT channel sessions.
                    (it as STWPTTCall).iAmTalking()
                }
        val talkingDMCallSessions = STWCallApi.getAllDMChannelCalls()
                .filter {
                    it.iAmTalking()
                }

        val talkingChannelCalls = talkingCallSessions + talkingDMCallSessions
        // A voip call is dropped only when its type is 4 and it is not talking, so every other
        // voip call counts here. For example, a silent type-4 call plus one call of another type
        // leaves one entry.
        val talkingVoipCalls = STWCallApi.getAllVoipCalls()
                .filterNot { it.currentCallType == 4 &&
                        !(it as STWPTTCall).iAmTalking() }
        val talkingSessions = talkingChannelCalls + talkingVoipCalls
        LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, " talkingSession size = " + talkingSessions.size)
        // The startup check runs only when no own session is talking. Otherwise only the callback
        // decides.
        if (talkingSessions.isEmpty()) {
            // check if a voip session is already recording
            val configurations = activeRecordingConfigurations
            if (!configurations.isEmpty()) {
                LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "getActiveRecordingConfigurations | size =  ${configurations.size}")
                // This loop only logs. The flag below is set whenever any configuration is active,
                // ours or foreign.
                for (configuration in configurations) {
                    if (STWCallManager.getInstance().audioCaptureSessionIds.contains(configuration.clientAudioSessionId)) {
                        LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "getActiveRecordingConfigurations | our voip sessions already recording ")
                    } else {
                        LOGGER.i(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "getActiveRecordingConfigurations | audio sessions recording from a third party app")
                    }
                }
                LOGGER.d(Pair.create(CLASS_NAME, "registerAudioRecording"), TAG, "already exit other voipCall application in progress")
                mExistOtherVoipCallApplicationsRecording = true

                // put the calls on hold after a delay
                Handler(Looper.getMainLooper()).postDelayed({ putCallsOnHold() }, 5000)
            }
        }
        mAudioRecordingCallback = object : AudioManager.AudioRecordingCallback() {
            override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
                super.onRecordingConfigChanged(configs)
                // Without capture session ids no recording can be told apart, so the count, the
                // flag and the listeners are left unchanged.
                if (!STWCallManager.getInstance().isAudioCaptureSessionIdsAvailable) {
                    LOGGER.i(Pair.create(CLASS_NAME, "AudioRecordingCallback"), TAG, "feature not supported : audio capture session Ids are not available !")
                    return
                }
                LOGGER.i(Pair.create(CLASS_NAME, "AudioRecordingCallback"), TAG, "=> onRecordingConfigChanged :configs list size  =${configs.size}")
                val audioCaptureSessionsIds = STWCallManager.getInstance().audioCaptureSessionIds
                // Example: configs with session ids 10, 11 and 12, with our ids {10}, leave two
                // foreign entries, so listeners receive 2.
                val otherApplicationsAudioRecordingConfigSize = configs.filterNot {
                    audioCaptureSessionsIds.contains(it.clientAudioSessionId)
                }
                mOtherApplicationsAudioRecordingConfigSize = otherApplicationsAudioRecordingConfigSize.size
                notifyOtherApplicationsAudioRecordingConfigSizeChanged(mOtherApplicationsAudioRecordingConfigSize)

                if (otherApplicationsAudioRecordingConfigSize.isEmpty()) {
                    // Resuming happens only on the change from flagged to not flagged, so repeated
                    // lists with no foreign recordings do nothing.
                    if (mExistOtherVoipCallApplicationsRecording) {
                        mExistOtherVoipCallApplicationsRecording = false
                        notifyAudioRecordingConfigChanged(false)
                        VoipCallUtil.resumeOnHoldSessions(2000)
                    }
                    return
                }
                // A list without foreign configurations means no other app records any more, so this is the only place the flag
                // is cleared and held sessions are resumed; it runs only if a foreign recording
                // was flagged before.
                configs.forEach {
                    // return@forEach skips only this configuration, like continue. In the example
                    // above, id 10 is skipped and ids 11 and 12 each run the steps below, so
                    // listeners receive true twice.
                    if (audioCaptureSessionsIds.contains(it.clientAudioSessionId)) {
                        LOGGER.i(Pair.create(CLASS_NAME, "AudioRecordingCallback"), TAG, "getActiveRecordingConfigurations | our voip sessions already recording ")
                        return@forEach
                    } else {
                        LOGGER.i(Pair.create(CLASS_NAME, "AudioRecordingCallback"), TAG, "getActiveRecordingConfigurations | audio sessions recording from a third party app")
                    }
                    mExistOtherVoipCallApplicationsRecording = true

                    // While the attachment manager is recording audio, sessions and streams are
                    // left alone, but the flag and the notification still happen.
                    if (!STWAttachmentManager.getInstance().isRecordingAudio) {
                        VoipCallUtil.putAllSessionsOnHold(MainApplication.context, false)
                        // stop the outgoing live video streaming calls
                        STWCallManager.getInstance().stopCalls(MainApplication.context,
                                STWCallManager.getInstance().allLiveVideoStreaming
                                        .filter { it.isSessionOutgoing })
                    }
                    notifyAudioRecordingConfigChanged(true)
                }

            }
        }
        // A null handler makes the platform deliver callbacks on the main looper.
        audioManager.registerAudioRecordingCallback(mAudioRecordingCallback!!, null)
    }


    fun registerForAudioRecordingConfigChange(audioRecordingConfigChangeCallback: IAudioRecordingConfigChangeCallback) {
        if (mAudioRecordingConfigChangeListeners == null) {
            mAudioRecordingConfigChangeListeners = ConcurrentLinkedQueue()
        }
        mAudioRecordingConfigChangeListeners?.add(audioRecordingConfigChangeCallback)
    }


    fun registerToVoIPEvents() {
        // The same callback object is handed over each time. Unregistering takes no argument.
        STWCallApi.registerForRequestPermissionCallback(requestPermissionCallback)
    }

    fun unregisterFromVoIPEvents() {
        STWCallApi.unRegisterForRequestPermissionCallback()
    }

    private val requestPermissionCallback = object : STWRequestPermissionsCallback {
        override fun requestPermission(permission: String) {
            LOGGER.d(Pair.create(CLASS_NAME, "requestPermission"), TAG, "request for permission : $permission")
            requestStackPermission(permission)
        }
    }

    fun requestStackPermission(permission: String) {
        // The runtime dialog is used only when an activity exists and the app is in the
        // foreground. Otherwise a notification carries the request.
        val currentActivity = MainApplication.instance?.getCurrentActivity()
        if (currentActivity != null && CommonUtil.isApplicationInForeground(MainApplication.context)) {
            LOGGER.i(Pair.create(CLASS_NAME, "requestStackPermission"), TAG, "request for permission : $permission")
            // 881 comes back as the request code in the activity's permission result.
            currentActivity.requestPermissions(arrayOf(permission), 881)
        } else {
            LOGGER.i(Pair.create(CLASS_NAME, "requestStackPermission"), TAG, "display notification for request permission : $permission")
            val notifier = PermissionRequestNotifier(MainApplication.context)
            val title = MainApplication.context.resources.getString(R.string.notifications_permission_call_title)
            notifier.showPermissionNotification(53, permission, title)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    fun unregisterAudioRecording() {
        LOGGER.i(Pair.create(CLASS_NAME, "unregisterAudioRecording"), TAG, " unregister for AudioRecording")
        // Nulling the reference lets a later registerAudioRecording install a new callback.
        mAudioRecordingCallback?.let {
            audioManager.unregisterAudioRecordingCallback(it)
            mAudioRecordingCallback = null
        }
        mExistOtherVoipCallApplicationsRecording = false
    }

    fun unregisterForAudioRecordingConfigChange(audioRecordingConfigChangeCallback: IAudioRecordingConfigChangeCallback) {
        // Removes one matching entry, and does nothing if the queue was never created.
        mAudioRecordingConfigChangeListeners?.remove(audioRecordingConfigChangeCallback)
    }
}
