/*
 * Keeps one shared manager for Jitsi Meet conferences, reached through getInstance.
 * requestJitsiMeetUrl stores a progress callback and forwards the request to the join-request
 * callback set by initMeetJoinRequestCallback. launchJitsiMeet splits the meeting URL into server,
 * room and token and reports success or failure to the stored callback. It then attaches a log
 * handler, listens for every SDK broadcast event and starts MainJitsiActivity with the conference
 * options. onBroadcastReceived turns joined and terminated events into the companion's
 * ongoing-conference flag and notifies registered listeners, and termination also detaches the
 * receiver and the log handler.
 */
package com.dormeren.smartms.lib.jitsi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dormeren.smartms.lib.jitsi.data.JitsiErrorDialogContent
import com.dormeren.smartms.lib.jitsi.logger.Logger
import com.dormeren.smartms.lib.jitsi.ui.activity.MainJitsiActivity

import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.HashSet

import org.jitsi.meet.sdk.BroadcastEvent
import receiver.StateReceiver

import org.jitsi.meet.sdk.BroadcastIntentHelper
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import org.jitsi.meet.sdk.log.JitsiMeetBaseLogHandler
import org.jitsi.meet.sdk.log.JitsiMeetLogger

/**
 * Class that manages jitsi meet connection and callbacks.
 */
class JitsiMeetManager {

    /**
     * Replaced by each requestJitsiMeetUrl call. launchJitsiMeet and handleMeetingLaunchFailed
     * tell it whether the URL could be used, and while it is null those reports are dropped.
     */
    private var mMeetLoadingProgressCallback: JitsiMarker? = null
    private var mMeetJoinRequestCallback: IMeetJoinRequestCallback? = null
    /**
     * A set, so a listener registered twice is stored and notified only once.
     */
    private val mVideoConfListeners = HashSet<IVideoConfListener>()
    private var mJitsiMeetBaseLogHandler: JitsiMeetBaseLogHandler? = null

    /**
     * Built with this manager; each launch registers it, and a terminated event unregisters it.
     */
    private val mBroadcastReceiver = StateReceiver(this)

    private fun initJitsiLogger() {
        // Removing the earlier handler first keeps a single handler attached even when
        // launchJitsiMeet runs several times.
        if (mJitsiMeetBaseLogHandler != null) JitsiMeetLogger.removeHandler(mJitsiMeetBaseLogHandler)
        mJitsiMeetBaseLogHandler = JitsiLogHandler()
        JitsiMeetLogger.addHandler(mJitsiMeetBaseLogHandler)
    }

    /**
     * Listens for every BroadcastEvent type; unregistered when the conference terminates.
     */
    private fun registerForBroadcastMessages(context: Context) {
        val intentFilter = IntentFilter()
        for (type in BroadcastEvent.Type.values()) intentFilter.addAction(type.action)
        // Unregistering first keeps a single registration when a launch repeats before the
        // previous conference has ended. Unregistering a receiver that is not registered does
        // nothing.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver)
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter)
    }

    /**
     * Handle meeting launch failed.
     *
     * @param jitsiErrorDialogContent `Jitsi Error Dialog Content`
     */
    fun handleMeetingLaunchFailed(jitsiErrorDialogContent: JitsiErrorDialogContent?) {
        // Does nothing if requestJitsiMeetUrl stored no progress callback. launchJitsiMeet passes
        // null content when the URL cannot be parsed.
        mMeetLoadingProgressCallback?.jitsiUrlRequestFailed(
            jitsiErrorDialogContent
        )
    }

    /**
     * Launch jitsi meet and open connection to the specified URL.
     *
     * @param context      The application or activity context.
     * @param meetingUrl   Url that will be used to connect to meet.
     * @param myNumber     The display name of the local user.
     */
    fun launchJitsiMeet(context: Context, meetingUrl: String, myNumber: String?) {
        Logger.info(CLASS_NAME,  "launchJitsiMeet")
        Logger.debug(CLASS_NAME,  "launchJitsiMeet meetingUrl = $meetingUrl")
        var room: String? = null
        // A parse failure here only leaves room null. The same URL is parsed again below, where a
        // failure is reported and the launch stops.
        try {
            val pathSegments = URL(meetingUrl).path.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (pathSegments.isNotEmpty()) {
                room = pathSegments[pathSegments.size - 1]
                if (room.isEmpty()) room = null
            }
        } catch (e: MalformedURLException) {
            // Ignore it ...
        }

        // The token (Json Web Token) is given as a query parameter inside the URL
        var jwt: String? = null
        // The token runs from the last "jwt=" up to the next '&' or '#'.
        val lastJwtIndex = meetingUrl.lastIndexOf("jwt=")
        // Example: a URL ending in ?jwt=abc.def&lang=en gives abc.def; without jwt= the token
        // stays null.
        if (lastJwtIndex != -1) jwt =
            meetingUrl.substring(lastJwtIndex + 4).substringBefore('&').substringBefore('#')
        val serverUrl: URL
        try {
            val url = URL(meetingUrl)
            // Protocol, host and port are kept; a path in the meeting URL is dropped from
            // the server URL.
            val urlSt = url.protocol + "://" + url.host + (if (url.port != -1) ":" + url.port else "")
            serverUrl = URL(urlSt)
            Logger.debug(CLASS_NAME,  "serverURL = $serverUrl")
            // Success is reported as soon as the server URL is built, before the activity is
            // started.
            mMeetLoadingProgressCallback?.jitsiUrlRequestSucceeded()
        } catch (e: MalformedURLException) {
            Logger.error(CLASS_NAME,  "Error!", e)
            // On a malformed URL, the failure goes to the progress callback with no dialog content
            // and nothing is started.
            handleMeetingLaunchFailed(null)
            return
        }

        // Jitsi meet info
        val jitsiMeetInfo = JitsiMeetUserInfo()
        jitsiMeetInfo.displayName = myNumber

        // Build options object for joining the conference.
        val jitsiMeetConferenceOptions = JitsiMeetConferenceOptions.Builder()
            .setServerURL(serverUrl)
            .setFeatureFlag("welcomepage.enabled", false)
            .setRoom(room)
            .setToken(jwt)
            .setVideoMuted(true)
            .setFeatureFlag("call-integration.enabled", false)
            .setUserInfo(jitsiMeetInfo)
            .setFeatureFlag("chat.enabled", true)
            .setFeatureFlag("invite.enabled", false)
            .setFeatureFlag("live-streaming.enabled", false)
            .setFeatureFlag("recording.enabled", false)
            .setFeatureFlag("video-share.enabled", false)
            .setFeatureFlag("close-captions.enabled", false)
            .setFeatureFlag("kick-out.enabled", false)
            .setFeatureFlag("meeting-password.enabled", false)
            .setFeatureFlag("security-options.enabled", false)
            .setFeatureFlag("car-mode.enabled", false)
            .build()

        // The log handler and the broadcast receiver are set up before the activity starts, so
        // events from the very start of the conference are already caught.
        initJitsiLogger()
        registerForBroadcastMessages(context)
        if (context != null) {
            val intent = Intent(context, MainJitsiActivity::class.java)
            // Needed to start an activity from a context that is not an Activity, such as the
            // application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.action = CONFERENCE_ACTION
            intent.putExtra(CONFERENCE_OPTIONS_EXTRA, jitsiMeetConferenceOptions)
            context.startActivity(intent)
        } else {
            Logger.error(CLASS_NAME,  "Error Context is null")
        }
    }

    /**
     * Handle broadcast.
     *
     * @param intent intent
     */
    fun onBroadcastReceived(context: Context?, intent: Intent?) {
        // A null intent is ignored.
        if (intent != null) {
            val event = BroadcastEvent()
            val action = intent.action
            // Compares the action with each SDK event type, ignoring case, and takes the first
            // match. If nothing matches, the type is not set here.
            for (type in BroadcastEvent.Type.values()) if (type.action.equals(action, ignoreCase = true)) {
                event.type = type
                break
            }
            val extras = intent.extras
            // All extras are copied into a map. If reading any of them throws, data becomes null
            // rather than partial, and the event is still processed.
            event.data = if (extras != null) {
                try {
                    val data = HashMap<String, Any?>()
                    for (key in extras.keySet()) data[key] = extras.get(key)
                    data
                } catch (e: Exception) {
                    Logger.error("BroadcastEvent", " invalid extra data", e)
                    null
                }
            } else {
                null
            }
            Logger.debug(
                CLASS_NAME, "onBroadcastReceived , type = " + when (event.type) {
                    BroadcastEvent.Type.CONFERENCE_WILL_JOIN -> "CONFERENCE_WILL_JOIN"
                    BroadcastEvent.Type.CONFERENCE_JOINED -> "CONFERENCE_JOINED"
                    BroadcastEvent.Type.CONFERENCE_TERMINATED -> "CONFERENCE_TERMINATED"
                    BroadcastEvent.Type.SCREEN_SHARE_TOGGLED -> "SCREEN_SHARE_TOGGLED"
                    BroadcastEvent.Type.AUDIO_MUTED_CHANGED -> "AUDIO_MUTED_CHANGED"
                    BroadcastEvent.Type.PARTICIPANT_JOINED -> "PARTICIPANT_JOINED"
                    BroadcastEvent.Type.PARTICIPANT_LEFT -> "PARTICIPANT_LEFT"
                    BroadcastEvent.Type.ENDPOINT_TEXT_MESSAGE_RECEIVED -> "ENDPOINT_TEXT_MESSAGE_RECEIVED"
                    else -> "null"
                } + "data = ${event.data}"
            )

            // Only joined and terminated events change state; every other type is just logged.
            when (event.type) {
                // setVideoConferenceOngoing(true) sets the flag without notifying, so started
                // listeners hear only from notifyVideoConfStarted.
                BroadcastEvent.Type.CONFERENCE_JOINED -> {
                    setVideoConferenceOngoing(true)
                    notifyVideoConfStarted()
                }
                // After this, the manager hears no further SDK events until the next
                // launchJitsiMeet registers again. A null context throws NullPointerException at
                // the unregister call.
                BroadcastEvent.Type.CONFERENCE_TERMINATED -> {
                    // Listeners are notified once, by the call further down.
                    mIsVideoConferenceOngoing = false
                    // remove broadcast receiver
                    LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mBroadcastReceiver)

                    if (mJitsiMeetBaseLogHandler != null)
                        JitsiMeetLogger.removeHandler(
                            mJitsiMeetBaseLogHandler
                        )
                    notifyVideoConfEnded()
                }
                else -> {}
            }
        }
    }

    private fun notifyVideoConfEnded() {
        // Iterates over a copy, so a listener may register or unregister during its callback
        // without a ConcurrentModificationException.
        for (videoConfListener in HashSet<IVideoConfListener>(mVideoConfListeners)) if (videoConfListener != null) videoConfListener.onVideoConEnded()
    }

    private fun notifyVideoConfStarted() {
        // Uses the same copy as notifyVideoConfEnded, here for the started callback.
        for (videoConfListener in HashSet(mVideoConfListeners)) if (videoConfListener != null) videoConfListener.onVideoConfStarted()
    }

    /**
     * Reads the companion flag, which every instance shares. A joined event sets it true;
     * termination, activity destruction or setVideoConferenceOngoing(false) set it false.
     */
    fun existOngoingConferenceCall(): Boolean {
        Logger.debug(CLASS_NAME,"existOngoingConferenceCall = $mIsVideoConferenceOngoing")
        return mIsVideoConferenceOngoing
    }

    /**
     * Handle the destruction of the video conference activity.
     */
    fun handleVideoConferenceActivityDestroyed() {
        Logger.debug(CLASS_NAME,  "handleVideoConferenceActivityDestroyed")
        // Goes through setVideoConferenceOngoing, so ended listeners are notified.
        setVideoConferenceOngoing(false)
    }

    /**
     * Initialize the meet join request callback.
     *
     * @param meetLoadingProgressCallback meetLoadingProgressCallback
     */
    fun initMeetJoinRequestCallback(meetLoadingProgressCallback: IMeetJoinRequestCallback?) {
        // Must be set before requestJitsiMeetUrl is called for a request to be forwarded.
        mMeetJoinRequestCallback = meetLoadingProgressCallback
    }

    fun registerForVideoConfEvents(videoConfListener: IVideoConfListener?) {
        // Null listeners are ignored.
        if (videoConfListener != null) mVideoConfListeners.add(videoConfListener)
    }

    /**
     * Request the meeting url through the meet join request callback.
     *
     * @param meetingUrl   Url that will be used to connect to meet.
     * @param user         Name of the user that will connect to meet.
     * @param activity     Host Activity.
     */
    fun requestJitsiMeetUrl(meetingUrl: String?, user: String?, activity: Activity?, callback: JitsiMarker?) {
        Logger.info(CLASS_NAME, "requestJitsiMeetUrl")
        // Stored even when no join-request callback is set, so a later launchJitsiMeet still
        // reports to it.
        mMeetLoadingProgressCallback = callback
        // Without a join-request callback, the request goes nowhere.
        if (mMeetJoinRequestCallback != null) {
            mMeetJoinRequestCallback!!.onMeetJoinRequested(meetingUrl, user, activity)
        }
    }

    /**
     * Only false notifies listeners, of the end; true sets the flag silently.
     */
    fun setVideoConferenceOngoing(isVideoConferenceOngoing: Boolean) {
        mIsVideoConferenceOngoing = isVideoConferenceOngoing
        if (!isVideoConferenceOngoing) {
            notifyVideoConfEnded()
        }
    }

    fun stopOngoingConferenceCall(context: Context?) {
        Logger.info(CLASS_NAME, "stop OngoingConferenceCall")
        // When the flag is false nothing is sent; otherwise the SDK's hang-up intent is broadcast
        // locally. The context must be non-null while a conference is ongoing.
        if (existOngoingConferenceCall()) {
            val hangupBroadcastIntent = BroadcastIntentHelper.buildHangUpIntent()
            LocalBroadcastManager.getInstance(context!!).sendBroadcast(hangupBroadcastIntent)
        }
    }

    fun unregisterForVideoConfEvents(videoConfListener: IVideoConfListener?) {
        // Removing a listener that was never registered does nothing.
        if (videoConfListener != null) mVideoConfListeners.remove(videoConfListener)
    }

    companion object {
        /**
         * Tag used for logging.
         */
        private const val CLASS_NAME = "JitsiMeetManager"

        /**
         * The Intent action used for jitsi meet activity.
         */
        const val CONFERENCE_ACTION = "org.jitsi.meet.CONFERENCE"

        /**
         * The Jitsi conference option extra key name.
         */
        private const val CONFERENCE_OPTIONS_EXTRA = "JitsiMeetConferenceOptions"

        /**
         * Jitsi server Feature flags
         */
        private const val WELCOME_PAGE_ENABLED = "welcomepage.enabled"
        private const val CAR_MODE_ENABLED = "car-mode.enabled"
        private const val CHAT_ENABLED = "chat.enabled"
        private const val CALL_INTEGRATION_ENABLED = "call-integration.enabled"
        private const val LIVE_STREAMING_ENABLED = "live-streaming.enabled"
        private const val INVITE_ENABLED = "invite.enabled"
        private const val ENABLE_SECURITY_OPTIONS = "security-options.enabled"
        private const val MEETING_PASSWORD_ENABLED = "meeting-password.enabled"
        private const val KICK_OUT_ENABLED = "kick-out.enabled"
        private const val CLOSE_CAPTIONS_ENABLED = "close-captions.enabled"
        private const val VIDEO_SHARE_BUTTON_ENABLED = "video-share.enabled"
        private const val ADD_PEOPLE_ENABLED = "add-people.enabled"
        private const val RECORDING_ENABLED = "recording.enabled"

        /**
         * Lives in the companion, so every instance sees the same value through
         * existOngoingConferenceCall.
         */
        private var mIsVideoConferenceOngoing = false

        private var mInstance: JitsiMeetManager? = null

        /**
         * Get instance of this class.
         *
         * @return instance of [JitsiMeetManager]
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): JitsiMeetManager {
            // @Synchronized serializes calls on the companion, so concurrent first calls create
            // one instance. A JitsiMeetManager built with the public constructor is a separate
            // object from this one.
            if (mInstance == null) {
                mInstance = JitsiMeetManager()
            }
            return mInstance!!
        }
    }
}
