/*
 * Turns a tapped notification into the right screen or action. onCreate reads the incoming
 * intent's "activity_type" extra and maps it to a target activity, sometimes doing side work
 * first: cancelling a notification, accepting a VoIP call or starting an alert. The local intent
 * variable is replaced by the routed intent, and the original extras bundle, including keys some
 * branches add to it, is copied into that intent before it is started. If a "notification_type" of
 * 257 is found, emergency-message actions are handled instead, and each of them calls
 * handleEmergencyAction. That method acknowledges the alert and may set dradaVoAcknowledged, which
 * a later VoIP start reads. Before forwarding, a service whose notification was dismissed may be
 * restarted from the "service_notification_dismissed" extra.
 */
package com.dormeren.smartms.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Pair
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import autodisconnect.AutoDisconnectStarter
import app.notify2.CallsMainManager
import text.StringFormatter
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.ambientListening.activity.AmbientListeningCallActivity
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.ui.activity.ConferenceCallActivity
import com.dormeren.smartms.call.features.externalcall.activity.LiveCallOutActivity
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.belvivoDetection.activity.BelvivoDetectedActivity
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoActivityStatus
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.immobilitydetection.STWBelvivoDetectionApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.messaging.activity.MessageActivity
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.service.immobilitydetetion.BelvivoDetectionService
import com.dormeren.smartms.service.valviro.ValviRoService
import com.dormeren.smartms.voip.service.VoipMainManager
import app.util.AlertHelper
import app.util.AlertType
import app.util.IntentUtil2
import app.util.JitsiConferenceUtil
import app.util.CommonUtil
import app.media.StringUtil
import app.util.startVoipSession
import logging.LogHelper
import kotlinx.coroutines.launch
import geolocation.util.GeolocationIntentUtil
import dradavo.DradaVoAlertManager
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import alarm.audio.ValviRoHelper
import app.notification5.DradaVoDetectedNotification
import app.coroutine.ops.EmergencyRepository
import androidx.appcompat.app.AppCompatActivity
import app.emergency3.EmergencyViewModel
import app.emergency3.EmergencyViewModelFactory
import app.call.notification.VoipNotificationManager

/**
 * Has no layout of its own. All routing runs once in onCreate, and handleEmergencyAction is the
 * only other method, called from the emergency-action branch.
 */
class NotificationActivity : AppCompatActivity() {

    /**
     * Set at the start of onCreate, before any routing. handleEmergencyAction launches its
     * coroutine in this model's viewModelScope, so reading the field before that assignment would
     * throw an uninitialized lateinit property error.
     */
    lateinit var viewModel: EmergencyViewModel
    /**
     * Set to true only by handleEmergencyAction for subtype 3. The "callOnClickTag" action passes
     * it to startVoipSession, and it calls handleEmergencyAction first, so the flag is already
     * updated when the session starts.
     */
    var dradaVoAcknowledged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory gets a new EmergencyRepository and the value 0. Reading .value forces the
        // lazy viewModels delegate, so the model exists before any branch needs its scope.
        val viewModelEmergency: EmergencyViewModel = viewModels<EmergencyViewModel> {
            EmergencyViewModelFactory(EmergencyRepository(), 0)
        }.value
        this.viewModel = viewModelEmergency

        val LOGGER = STWLoggerHelper.LOGGER

        // Declared var because most branches replace it with the intent for their target screen.
        // The original intent is read again later through getIntent() for its extras.
        var intent = getIntent()
        if (intent == null) {
            LOGGER.w(
                Pair.create(
                    LOG_TAG,
                    "doIntent"
                ), NOTIFICATION, "doIntent : intent in null"
            )
            finish()
            return
        }
        // This same bundle object is written to by some branches, for example "page" or
        // "conversation_id", and is copied into the outgoing intent at the end, so those puts
        // reach the target screen.
        val bundle = intent.extras
        if (bundle == null) {
            LOGGER.w(
                Pair.create(
                    LOG_TAG,
                    "doIntent"
                ), NOTIFICATION, "doIntent : bundle in null"
            )
            finish()
            return
        }
        // Saved before intent is reassigned. Both the VoIP accept check and the emergency action
        // switch read this value, not the action of the routed intent.
        val action = intent.action

        LogHelper.logValue("action : ", action, LOGGER, Pair.create(LOG_TAG,
            "doIntent"), NOTIFICATION)

        // A missing "activity_type" gives -1, which matches no branch, so intent is left as the
        // incoming one. Branch order does not matter because each code appears once in this when.
        when (intent.getIntExtra("activity_type", -1)) {
            15 -> {

                LOGGER.d(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for NotificationMessagePopupActivity"
                )

                // The thread id arrives as a string and is parsed because
                // NotificationManager.cancel takes an int id. A value that is not numeric makes
                // parseInt throw NumberFormatException.
                val data_thread = bundle.getString("data_thread")

                LogHelper.logValue("currentThreadId : ", data_thread, LOGGER, Pair.create(LOG_TAG,
                    "doIntent"), NOTIFICATION)

                val threadId = Integer.parseInt(data_thread)
                LOGGER.d(
                    Pair.create("NotificationMessageUtilKT", "cancelNotification"), NOTIFICATION,
                    "cancel Notification $threadId , notification tag = NEW_MESSAGE"
                )
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // cancel removes only a notification whose tag and id both match. Here that is
                // "NEW_MESSAGE" and the parsed thread id, so for data_thread "42" the pair is
                // ("NEW_MESSAGE", 42).
                notificationManager.cancel("NEW_MESSAGE", threadId)

                // NO_HISTORY keeps the popup off the back stack once the user leaves it.
                // REORDER_TO_FRONT brings an existing popup instance forward instead of creating
                // another one.
                intent = Intent(this, NotificationMessagePopupActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                )
            }
            17, 28 -> {

                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for MainActivity"
                )

                // Codes 17 and 28 share this branch and both open MainActivity.
                intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            18 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for MessageActivity"
                )

                intent = Intent(this, MessageActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            // Branch 19 covers VoIP call notifications. It may first try to accept a ringing call,
            // then picks a call screen from "voip_call_type", or a channel screen when the call id
            // starts with "group:".
            19 -> {
                LOGGER.d(Pair.create(
                    LOG_TAG,
                    "doIntent"
                ), NOTIFICATION, "doIntent from ACTIVITY_BASE_VOIP")
                val sessionIdentifier = bundle.getString("call_id")
                // If the manager has no call with this id, the session notification is cancelled
                // and the activity closes without routing anywhere.
                val vCall = STWCallManager.getInstance().getCallWithID(sessionIdentifier)
                if (vCall == null) {
                    LOGGER.w(Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "vCall is null")
                    VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(sessionIdentifier)
                    finish()
                    return
                }
                // Without ACCEPT_CALL_ACTION, the whole accept block is skipped and the branch
                // goes straight to screen selection.
                if ("ACCEPT_CALL_ACTION" == action) {
                    LOGGER.i(
                        Pair.create(
                            LOG_TAG,
                            "doIntent"
                        ), "VOIP|VOIP_Call", "click on accept call button"
                    )

                    // The log text names status 1 as RINGING. Any other status stops the accept
                    // and closes the activity without opening a call screen.
                    if (vCall.getCallStatus() != 1) {
                        LOGGER.w(
                            Pair.create(LOG_TAG, "doIntent"),
                            "VOIP|VOIP_Call", "click on accept call button , but call status is not RINGING : abort accept!"
                        )
                        finish()
                        return
                    }

                    //check Ongoing CellularCall && Ongoing Conference Call
                    val existOngoingCellularCall = STWCallManager.getInstance().existOngoingCellularCall()
                    // These three flags decide whether the waiting call below may be accepted.
                    // They also pick the toast text in both busy cases.
                    val existOngoingConferenceCall = JitsiConferenceUtil.isConferenceOngoing()
                    val existOtherVoipCallApplicationsRecording = VoipMainManager.existOtherVoipCallApplicationsRecording()
                    StringFormatter.appendAndLog(
                        StringBuilder("existOngoingCellularCall = $existOngoingCellularCall" +
                                ", existOngoingConferenceCall = $existOngoingConferenceCall" +
                                ", existOtherVoipCallApplicationsRecording = "),
                        existOtherVoipCallApplicationsRecording, LOGGER, Pair.create(LOG_TAG, "doIntent"),
                        "VOIP|VOIP_Call"
                    )
                    // Session ids are compared with equals, so a match depends on the id value,
                    // not on the call objects being the same instance.
                    val currentCall = CallsMainManager.currentVoipCall

                    // The notification belongs to the waiting call (a second call while one is in
                    // progress). A blocking call or recording only shows a toast. Otherwise the
                    // waiting call is accepted in mode 0 through CallsMainManager (its sendDtmf
                    // runs the waiting-call accept), and the activity finishes without routing.
                    if (currentCall != null && currentCall.getSessionID().equals(vCall.getSessionID())) {
                        if (existOngoingCellularCall || existOngoingConferenceCall || existOtherVoipCallApplicationsRecording) {
                            // A cellular call or a conference picks one message, and a recording
                            // app alone picks the other.
                            val messageId =
                                if (existOngoingCellularCall || existOngoingConferenceCall) R.string.there_is_ongoing_cellular_call else R.string.there_is_ongoing_call_conf_or_recording
                            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
                        } else
                            CallsMainManager.sendDtmf(0)

                        finish()
                        return
                    }

                    // A type 3 call without overlay permission is not accepted here. Instead
                    // VideoStreamingActivity is opened directly, provided the call still exists.
                    val mCanDrawOverlays = Settings.canDrawOverlays(this)
                    if (vCall.getCurrentCallType() == 3 && !mCanDrawOverlays) {
                        // Reads the same "call_id" again and repeats the lookup. A null result
                        // cancels the session notification instead of opening a screen.
                        val sessionIdentifier = bundle.getString("call_id")
                        LOGGER.d(Pair.create(LOG_TAG,
                            "startMainActivity"), "VOIP|VOIP_Call", "sessionIdentifier =  $sessionIdentifier")
                        if (STWCallManager.getInstance().getCallWithID(sessionIdentifier) == null) {
                            LOGGER.w(Pair.create(LOG_TAG,
                                "startMainActivity"), "VOIP|VOIP_Call", "Call is null --> do not show main activity and dismiss voip notification")
                            VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(sessionIdentifier)
                        }
                        else {
                            val mainActivityIntent = Intent(this, VideoStreamingActivity::class.java)
                            mainActivityIntent.putExtra("call_id", sessionIdentifier)
                            // Using the current time in milliseconds as the action makes each such
                            // intent differ under Intent.filterEquals, which compares actions.
                            mainActivityIntent.action = java.lang.Long.toString(System.currentTimeMillis())
                            // NEW_TASK lets the screen start in its own task. CLEAR_TOP removes
                            // activities above an existing instance, and EXCLUDE_FROM_RECENTS
                            // keeps the task out of the recents list.
                            mainActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            startActivity(mainActivityIntent)
                        }
                        // finish() only schedules the close, so execution still continues to
                        // showNotification and to the screen selection below.
                        finish()
                    } else {
                        LOGGER.i(Pair.create(
                            LOG_TAG,
                            "doIntent"
                        ),
                        "VOIP|VOIP_Call", ("existOngoingCellularCall = $existOngoingCellularCall" +
                                ", existOngoingConferenceCall = $existOngoingConferenceCall" +
                                ", existOtherVoipCallApplicationsRecording = $existOtherVoipCallApplicationsRecording" +
                                ", isEmergency = ${vCall.isAnEmergency()}"))

                        // The count of other apps recording audio feeds two flags: more than one
                        // recorder allows the conference check, and any recorder at all counts as
                        // a recording app. For example, a count of 1 gives
                        // existNoneInternalVideoConf false and existAudioRecordingAppRecording
                        // true, while a count of 0 gives false for both.
                        val audioAppRecordingNumber = VoipMainManager.getOtherApplicationsAudioRecordingConfigSize()
                        val existNoneInternalVideoConf = if (audioAppRecordingNumber > 1) {
                            // Every conference lookup first reads this boolean resource. When it
                            // is false, the conference manager is never asked and the result is
                            // false.
                            if (!LogHelper.readBoolean(2131034182)) {
                                LOGGER.w(Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                                    "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
                                false
                            } else {
                                JitsiMeetManager.getInstance().existOngoingConferenceCall()
                            }
                        } else {
                            false
                        }
                        val existAudioRecordingAppRecording = audioAppRecordingNumber > 0
                        val existOngoingOtherCall: Boolean
                        // Emergency calls and type 7 calls get a narrower busy test while a
                        // conference is running: only a cellular call, or a conference together
                        // with more than one recorder, blocks them. Example: a conference is
                        // active, there is one recorder and no cellular call, so
                        // existNoneInternalVideoConf is false and the call is accepted. Any other
                        // call, or any call when no conference is running, is blocked by even a
                        // single recorder.
                        if (vCall.isAnEmergency() || vCall.getCurrentCallType() == 7) {
                            val existOngoingJitsiConference = if (!LogHelper.readBoolean(2131034182)) {
                                LOGGER.w(Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                                    "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
                                false
                            } else {
                                JitsiMeetManager.getInstance().existOngoingConferenceCall()
                            }
                            existOngoingOtherCall = if (existOngoingJitsiConference) {
                                STWCallApi.existOngoingCellularCall() || existNoneInternalVideoConf
                            } else {
                                STWCallApi.existOngoingCellularCall() || existAudioRecordingAppRecording
                            }
                        } else {
                            existOngoingOtherCall = STWCallApi.existOngoingCellularCall() || existAudioRecordingAppRecording
                        }
                        // When nothing blocks the call, a running conference is stopped first and
                        // the call is then accepted through STWCallManager with a null third
                        // argument.
                        if (!existOngoingOtherCall ) {

                            LOGGER.w(Pair.create(LOG_TAG, "stopOngoingConferenceCall"),
                                "VIDEO_CONFERENCING", "stopOngoingConferenceCall!")
                            // Reads the same boolean resource through the application context.
                            // When it is false, no conference is stopped, but the call below is
                            // still accepted.
                            if (!MainApplication.context.resources.getBoolean(2131034182)) {
                                LOGGER.w(Pair.create(LOG_TAG, "stopOngoingConferenceCall"),
                                    "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
                            } else if (JitsiConferenceUtil.isConferenceOngoing()) {
                                val context = MainApplication.context
                                LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                                    "VOIP", "Stopping on going video conference call... ")
                                if (!MainApplication.context.resources.getBoolean(2131034182)) {
                                    LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                                        "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
                                } else {
                                    JitsiMeetManager.getInstance().stopOngoingConferenceCall(context)
                                }
                            }
                            STWCallManager.getInstance().acceptCall(this, vCall, null)
                        } else {
                            // The message follows the earlier flags, not existOngoingOtherCall. So
                            // a call blocked only by the recorder count gets the recording message
                            // unless a cellular call or conference was seen above.
                            val messageId =
                                if (existOngoingCellularCall || existOngoingConferenceCall) R.string.there_is_ongoing_cellular_call else R.string.there_is_ongoing_call_conf_or_recording
                            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // Reached after the overlay case and after the accept-or-toast case. The
                    // non-ringing and waiting-call paths returned earlier and never get here.
                    VoipNotificationManager.getInstance(this).showNotification(vCall.getSessionIdentifier(), false)
                }
                // Runs for every type 19 tap that did not return above, accepted or not. An id
                // that is empty or lacks the "group:" prefix is routed by "voip_call_type", while
                // "group:" ids go to the channel screens.
                if (StringUtil.isEmpty(sessionIdentifier) || !sessionIdentifier!!.startsWith("group:")) {
                    val callType = bundle.getInt("voip_call_type", -1)
                    // -1 is the default used when "voip_call_type" is absent. In that case the
                    // session notification is cancelled and nothing is opened.
                    if (callType == -1) {
                        LOGGER.w(Pair.create(LOG_TAG,
                            "doIntent"), NOTIFICATION, "doIntent from ACTIVITY_BASE_VOIP : callType is null")
                        VoipNotificationManager.getInstance(this).cancelActiveSessionNotification(sessionIdentifier)
                        finish()
                        return

                    }
                    // Each known type opens its call screen with CLEAR_TOP and SINGLE_TOP, so an
                    // existing instance in the task is brought up and receives onNewIntent instead
                    // of being recreated. Types 1 through 7 each have a screen, and any other
                    // value leaves intent unchanged.
                    if (callType == 5) {
                        intent = Intent(this, LiveCallOutActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 1) {
                        intent = Intent(this, LiveCallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 2) {
                        intent = Intent(this, VideoCallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 3) {
                        intent = Intent(this, VideoStreamingActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 4) {
                        // Type 4 splits on "is_broadcast_call": true opens BroadcastActivity,
                        // while false or a missing extra opens the walkie-talkie screen.
                        val receiveBroadcastData = bundle.getBoolean("is_broadcast_call", false)
                        intent = if (receiveBroadcastData) Intent(this, BroadcastActivity::class.java) else Intent(this, WalkiesTalkieActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 6) {
                        intent = Intent(this, ConferenceCallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    } else if (callType == 7) {
                        intent =
                            Intent(this, AmbientListeningCallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                } else {
                    // When this resource flag is true, MainActivity opens with "page" 2 put into
                    // the shared bundle, which is copied into the intent later. When it is false,
                    // ChannelCallActivity opens instead.
                    if (getResources().getBoolean((R.bool.is_channel_call_enabled))) {
                        intent = Intent(this, MainActivity::class.java)
                        bundle.putInt("page", 2)
                    } else
                        intent = Intent(this, ChannelCallActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
            }
            20 -> {
                // Reads a second code from "notification". getInt returns 0 when the key is
                // absent, which matches no case and leaves intent unchanged. Codes 12, 19 and 32
                // open the "options" settings fragment, 37 opens "account", and 17 or 38 open
                // MainActivity with no flags.
                when (bundle.getInt("notification")) {
                    12 -> {

                        LOGGER.d(
                            Pair.create(
                                LOG_TAG,
                                "doIntent"
                            ), NOTIFICATION,
                            "Intent for SettingActivity " +
                                    " (option fragment) - handle  received Notification"
                        )

                        intent = Intent(this, SettingActivity::class.java)
                        intent.putExtra("fragment_key", "options")
                    }
                    17, 38 -> {
                        intent = Intent(this, MainActivity::class.java)
                    }
                    19 -> {

                        LOGGER.d(
                            Pair.create(
                                LOG_TAG,
                                "doIntent"
                            ), NOTIFICATION,
                            "Intent for SettingActivity " +
                                    " (option fragment) - handle  Received  Notification with ENTRANCE_TYPE_NOTIFICATION_PERMISSION_NEEDED"
                        )

                        intent = Intent(this, SettingActivity::class.java)
                        intent.putExtra("fragment_key", "options")
                    }
                    32 -> {

                        LOGGER.d(
                            Pair.create(
                                LOG_TAG,
                                "doIntent"
                            ), NOTIFICATION,
                            "Intent for SettingActivity " +
                                    " (option fragment) - handle  received Notification with ENTRANCE_TYPE_NOTIFICATION_GEOLOCATION_GPS_ONLY"
                        )

                        intent = Intent(this, SettingActivity::class.java)
                        intent.putExtra("fragment_key", "options")
                    }
                    37 -> {
                        LOGGER.d(
                            Pair.create(
                                LOG_TAG,
                                "doIntent"
                            ), NOTIFICATION,
                            "Intent for SettingActivity " +
                                    " (option fragment) - " +
                                    "handle  received Notification with ENTRANCE_TYPE_NOTIFICATION_ACCOUNT"
                        )
                        intent = Intent(this, SettingActivity::class.java)
                        intent.putExtra("fragment_key", "account")
                    }
                }
            }
            22 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for ProcessFormActivity"
                )

                intent = Intent(this, ProcessFormActivity::class.java)
                // NEW_TASK with CLEAR_TOP, also used by several branches below, reuses an existing
                // instance's task and removes the activities stacked above it.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            24 -> {
                // No flags are added, so the alert screen is started as a plain new activity.
                intent = Intent(this, ReceiveEmergencyAlertActivity::class.java)
            }
            27 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for automatic disconnect activity"
                )

                intent = Intent(this, AutomaticDisconnectActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            29 -> {

                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for MainActivity"
                )

                intent = Intent(this, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            32 -> {

                // The NotificationManager is taken from the object returned by logAndGetContext,
                // and the update notification is then cancelled by tag "UPDATE_APP_VERSION" and id
                // 32.
                val notifManager: NotificationManager =
                    StringFormatter.logAndGetContext(
                        LOG_TAG, "doIntent", LOGGER, NOTIFICATION, "Intent for UpdateAppVersionActivity"
                    ).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                notifManager.cancel("UPDATE_APP_VERSION", 32)

                LOGGER.d(
                    Pair.create(
                        "UpdateAppVersionNotification",
                        "clear"
                    ), NOTIFICATION, "Cancel UpdateAppVersionNotification"
                )

                intent = Intent(this, UpdateAppVersionActivity::class.java)

                // NO_HISTORY keeps the update screen off the back stack once the user leaves it.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                )
            }
            33 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for DradaVoActivity"
                )
                // When the state is "MAN_DOWN_SENT_ALERT" and a thread id is stored, the tap opens
                // that conversation. Otherwise the detection screen intent is built from the angle
                // extra. Example: a sent state with thread "7" opens MessageActivity with
                // ENTRANCE_TYPE 5 and conversation_id 7 in the shared bundle.
                val isDradaVoAlertSent = STWValviRoManager.getInstance()
                    .getCurrentDradaVoState().equals("MAN_DOWN_SENT_ALERT")
                val dradaVoThreadId = STWValviRoManager.getInstance().getLastDradaVoThreadId()

                // The DradaVo notification is cancelled in both cases, before the choice between
                // conversation and detection screen is made.
                DradaVoDetectedNotification.cancelDradaVoNotification(this)
                if (isDradaVoAlertSent && !StringUtil.isEmpty(dradaVoThreadId)) {
                    bundle.putInt("ENTRANCE_TYPE", 5)
                    // parseInt throws NumberFormatException if the stored thread id is not
                    // numeric.
                    bundle.putInt("conversation_id", Integer.parseInt(dradaVoThreadId))
                    intent = Intent(this, MessageActivity::class.java)
                } else {
                    // intent still holds the incoming notification intent here, so the angle comes
                    // from it. -1 means the extra was absent.
                    val mAngle = intent.getIntExtra("key_man_down_detected_angle", -1)
                    LogHelper.logValue("mAngle = ", mAngle, LOGGER, Pair.create(LOG_TAG,
                        "doIntent"), NOTIFICATION)
                    intent = ValviRoHelper.createDradaVoIntent(mAngle, this)
                }
            }
            34 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for AlertNoConnectionActivity"
                )
                intent = Intent(this, AlertNoConnectionActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            35 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for CalibrationFailedActivity"
                )
                intent = Intent(this, CalibrationFailedActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            36 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for WaitingVoipSessionPopupActivity"
                )
                // SINGLE_TOP together with CLEAR_TOP delivers the new extras to an existing
                // waiting-session screen through onNewIntent.
                intent = Intent(this, WaitingVoipSessionActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            40 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for lone worker fragment"
                )

                val intentShowSettings = Intent(
                    this, SettingActivity::class.java
                )
                intentShowSettings.putExtra(
                    "fragment_key",
                    "lone_worker_settings_fragment"
                )
                intentShowSettings.putExtra("lone_worker_settings_fragment_from_notification", "true")
                intentShowSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for lone worker fragment"
                )
                intent = Intent(
                    this, SettingActivity::class.java
                )
                intent.putExtra(
                    "fragment_key",
                    "lone_worker_settings_fragment"
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            // CLEAR_TOP without SINGLE_TOP removes the activities above an existing
            // SettingActivity, and a standard-mode instance is recreated so it receives the
            // "account" key.
            38 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for Account setting"
                )

                intent = Intent(
                    this, SettingActivity::class.java
                )
                intent.putExtra(
                    "fragment_key",
                    "account"
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // Codes 37 and 40 route to the same lone worker fragment with CLEAR_TASK.
            37 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for lone worker fragment"
                )

                intent = Intent(this, SettingActivity::class.java)
                intent.putExtra(
                    "fragment_key",
                    "lone_worker_settings_fragment"
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            39 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for BelvivoDetection"
                )

                // The belvivo alert is handled before the screen opens, so it fires even if the
                // launch does not complete.
                AlertHelper.getInstance(this)
                    .startAlert(AlertType.BelvivoDetectionAlert)
                intent = Intent(this, BelvivoDetectedActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            41 -> {
                LOGGER.i(
                    Pair.create(
                        LOG_TAG,
                        "doIntent"
                    ), NOTIFICATION, "Intent for MainActivity"
                )

                intent = Intent(this, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // The "page" value reaches MainActivity because the shared bundle is copied into
                // the intent just before startActivity.
                bundle.putInt("page", 2)
            }
        }

        // The check reads intent, which is the routed intent for any branch that replaced it and
        // the incoming one otherwise. A value of 257 switches to emergency action handling, and no
        // screen is started through the else path.
        if (intent.getIntExtra(
                "notification_type",
                -1
            ) == 257
        ) {
            LOGGER.i(
                Pair.create(
                    LOG_TAG,
                    "doIntent"
                ), NOTIFICATION, "Intent for emergency ACTIONS_FOR_EMERGENCY_MESSAGE_NOTIFICATION"
            )

            // All values come from the original bundle. "messageId", "threadId" and
            // "emergencySubType" read as 0 when absent, and contact may be null.
            val contact = bundle.getParcelable<STWContact>(
                "dataContact"
            )
            val messageId = bundle.getInt("messageId")
            val threadId = bundle.getInt("threadId")
            val notificationTag = bundle.getString("notificationTag", "")
            val emergencySubType =
                bundle.getInt("emergencySubType")

            // Each handled action first acknowledges through handleEmergencyAction and then opens
            // its target. Any other action does nothing in this block.
            when (action) {
                "goToConversationOnClickTag" -> {
                    LOGGER.d(
                        Pair.create(
                            LOG_TAG,
                            "handleEmergencyMessageNotificationActions"
                        ), "EMERGENCY", "GO_TO_CONVERSATION_ON_CLICK  !"
                    )
                    handleEmergencyAction(emergencySubType, messageId)
                    // The thread id is passed as a string. The notification posted under
                    // notificationTag and threadId is cancelled after the conversation is opened.
                    IntentUtil2.openConversation(this, threadId.toString(), true)
                    LOGGER.d(
                        Pair.create("NotificationMessageUtilKT", "cancelNotification"), NOTIFICATION,
                        "cancel Notification $threadId , notification tag = $notificationTag"
                    )
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationTag, threadId)
                }

                "goToWhereAreYouMapOnClickTag" -> {
                    LOGGER.d(
                        Pair.create(
                            LOG_TAG,
                            "handleEmergencyMessageNotificationActions"
                        ), "EMERGENCY", "GO_TO_WHERE_ARE_YOU_MAP_ON_CLICK  !"
                    )
                    handleEmergencyAction(emergencySubType, messageId)
                    // The list is typed for nullable contacts, so the map receives a one-element
                    // list even when contact is null.
                    val contacts = ArrayList<STWContact?>()
                    contacts.add(contact)
                    GeolocationIntentUtil.showWhereAreYouMap(
                        this, contacts, threadId
                    )
                    LOGGER.d(
                        Pair.create("NotificationMessageUtilKT", "cancelNotification"), NOTIFICATION,
                        "cancel Notification $threadId , notification tag = $notificationTag"
                    )
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationTag, threadId)
                }

                "callOnClickTag" -> {
                    LOGGER.d(
                        Pair.create(
                            LOG_TAG,
                            "handleEmergencyMessageNotificationActions"
                        ), "EMERGENCY", "CALL_ON_CLICK  !"
                    )

                    handleEmergencyAction(emergencySubType, messageId)
                    // With no contact, no session is started and the notification is left in
                    // place, although the alert has already been acknowledged above.
                    if (contact != null) {
                        val contacts = ArrayList<STWContact>()
                        contacts.add(contact)
                        // The trailing lambda cancels the notification by the same tag and id.
                        // When it runs is decided by startVoipSession.
                        startVoipSession(
                            this,
                            contacts,
                            dradaVoAcknowledged,
                            false,
                            true
                        ) {
                            val notificationManager =
                                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            notificationManager.cancel(notificationTag, threadId)
                        }
                    }
                }
            }
        } else {

            LOGGER.i(
                Pair.create(
                    LOG_TAG,
                    "doIntent"
                ), NOTIFICATION, "startActivity"
            )

            // Copies the original bundle, including keys added by the branches above, onto the
            // routed intent so the target screen receives them as its own extras.
            intent.putExtras(bundle)
            // handling extras of dismissed service notifications
            getIntent().extras?.let { bundle ->
                val serviceType =
                    bundle.getInt("service_notification_dismissed")
                LogHelper.logValue(
                    "serviceType = ",
                    serviceType,
                    LOGGER,
                    Pair.create(LOG_TAG, "handleServiceNotificationDismissedExtras"),
                    NOTIFICATION
                )

                // 58 restarts automatic disconnect, 59 the ValviRo service and 60 the belvivo
                // detection service. Each one runs before the target screen is started.
                when (serviceType) {

                    58 -> {
                        AutoDisconnectStarter.start(this)
                    }
                    59 -> {
                        // restarting the lone worker service
                        val valviRoStatus = STWValviRoManager.getInstance().valviRoStatus()
                        // The service action follows the stored activity state: RUNNING maps to
                        // start, SCHEDULED to schedule, and any other state to stop.
                        val action = when (valviRoStatus.activityState) {
                            STWValviRoActivityStatus.RUNNING -> ValviRoService.ACTION_START
                            STWValviRoActivityStatus.SCHEDULED -> ValviRoService.ACTION_SCHEDULE
                            else -> ValviRoService.ACTION_STOP
                        }
                        LOGGER.d(
                            Pair.create(
                                LOG_TAG,
                                "handleServiceNotificationDismissedExtras"
                            ), "VOIP", "Lone worker action = $action"
                        )
                        val valviRoServiceIntent = Intent(this, ValviRoService::class.java)
                        valviRoServiceIntent.action = action
                        // Only the schedule action carries the stored schedule date as an extra.
                        if (action == ValviRoService.ACTION_SCHEDULE) {
                            valviRoServiceIntent.putExtra(
                                "extra_schedule_date",
                                valviRoStatus.scheduleDate
                            )
                        }
                        CommonUtil.startForegroundOrNormalService(
                            this, valviRoServiceIntent
                        )
                    }

                    60 -> {
                        // restarting the belvivo detection service
                        if (STWBelvivoDetectionApi.isBelvivoDetectionActive()) {
                            val serviceIntent =
                                Intent(this, BelvivoDetectionService::class.java)
                            serviceIntent.action = BelvivoDetectionService.actionStart
                            CommonUtil.startForegroundOrNormalService(
                                this, serviceIntent
                            )
                        }
                    }
                }
            }
            // finish() right after startActivity removes this activity, so pressing Back from the
            // target screen does not return here.
            startActivity(intent)
            finish()
        }
    }


    /**
     * Subtype 3 takes the DradaVo path: it sets dradaVoAcknowledged, acknowledges through
     * DradaVoAlertManager and sends the acknowledgement for messageId, all before returning. Any
     * other subtype marks the emergency alert acknowledged in a coroutine on the view model's
     * scope, so this method returns before that work finishes. The scope is cancelled when the
     * view model is cleared after the activity finishes.
     */
    fun handleEmergencyAction(emergencySubType: Int, messageId: Int) {
        if (emergencySubType == 3) {
            dradaVoAcknowledged = true
            DradaVoAlertManager.getInstance().acknowledge(this)
            STWValviRoApi.sendDradaVoAlertAcknowledged(this, messageId)
        } else {
            val viewModel = this.viewModel
            viewModel.viewModelScope.launch {
                STWEmergencyApi.setEmergencyAlertAcknowledged(messageId)
            }
        }
    }

    companion object {
        /**
         * LOG_TAG and NOTIFICATION form the tag pair and category used by most log calls in this
         * class. Some calls pass other tags such as "VOIP|VOIP_Call".
         */
        private const val LOG_TAG = "NotificationActivity"
        private const val NOTIFICATION = "NOTIFICATION"
    }
}
