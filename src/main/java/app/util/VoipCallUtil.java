package app.util;

import com.dormeren.smartms.voip.util.StartOutGoingCallFromHardwareListener;
import android.app.Activity;
import android.database.Cursor;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import app.main.MainManager;
import app.ptt.ChannelTailTimeManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.ambientListening.activity.AmbientListeningCallActivity;
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity;
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity;
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity;
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity;
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity;
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.telosystem.api.STWTeloSystemManager;
import com.dormeren.smartms.ui.activity.ConferenceCallActivity;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.lib.core.service.SipVoipManager;
import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.call.Participant;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import database.DatabaseProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.jvm.functions.Function1;

/**
 * Static helpers for VoIP sessions used across the app. The session-start logic stands in
 * com.dormeren.smartms.util.VoipCallUtil.kt; app.util.VoipCallUtilKt.kt holds the rest.
 */
public final class VoipCallUtil {

    /** Time of the last push-to-talk action, in milliseconds. */
    public static final AtomicLong lastActionTime = new AtomicLong(0L);

    private VoipCallUtil() {
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtil", "checkNetwork"), "VOIP", "no network available");
        }
        return connected;
    }

    public static List<STWPTTCall> getChannelCalls() {
        return STWCallManager.getInstance().getAllChannelCalls();
    }

    /** The session in which the current user holds the floor, or null. */
    public static STWVCall getFloorHolderCall() {
        for (STWVCall call : STWCallManager.getInstance().getAllCalls()) {
            if (call.getCurrentSessionType() == SessionType.WALKIETALKIE && ((STWPTTCall) call).iAmTalking()) {
                return call;
            }
            if (call.getCurrentSessionType() == SessionType.MCX_MONP_GROUP_CALL && ((FloorControlChannel) call).iAmTalking()) {
                return call;
            }
        }
        return null;
    }

    /** Session id of the channel in its tail time, or an empty string when there is none. */
    public static String retrieveChannelTailTimeId(Context context) {
        if (!STWCallManager.getInstance().isChannelTailTimeEnabled(context)) {
            return "";
        }
        return ChannelTailTimeManager.INSTANCE.getCurrentChannelTailTime();
    }

    /**
     * Puts every session that is not on hold yet on hold, the inverse of resumeOnHoldSessions;
     * interrupted tells whether a cellular call or an audio focus loss caused it (logged).
     */
    public static void putAllSessionsOnHold(Context context, boolean interrupted) {
        for (STWVCall call : STWCallManager.getInstance().getAllCalls()) {
            if (!call.isSessionOnHold()) {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "putAllSessionsOnHold"), "VOIP",
                        "put session on hold " + call.getSessionIdentifier() + ", interrupted = " + interrupted);
                call.putOnHold();
            }
        }
    }

    /** Resumes every held session after delayMillis. */
    public static void resumeOnHoldSessions(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (STWVCall call : STWCallManager.getInstance().getAllCalls()) {
                if (call.isSessionOnHold()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "resumeOnHoldSessions"), "VOIP",
                            "resume session " + call.getSessionIdentifier());
                    call.resumeSession();
                }
            }
        }, delayMillis);
    }

    /**
     * The call the user is in now: the active session when it is not on hold, else the first
     * session that is not on hold; null when every session is on hold or none exists.
     */
    public static STWVCall getCurrentNonHeldCall() {
        STWVCall active = STWCallManager.getInstance().getActiveCall();
        if (active != null && !active.isSessionOnHold()) {
            return active;
        }
        for (STWVCall call : STWCallManager.getInstance().getAllCalls()) {
            if (!call.isSessionOnHold()) {
                return call;
            }
        }
        return null;
    }

    /**
     * Whether the user is the only one connected in the channel call: no other participant is
     * attending, outside a large group (the "no connected participant" state ChannelItemView shows).
     */
    public static boolean isChannelBusy(STWVCall call) {
        return call != null && call.getCountParticipantByState(Participant.State.ATTENDING) <= 0 && !call.isInLargeGroup();
    }

    /** Whether another, audible PTT channel of equal or higher priority is talking over this call. */
    public static boolean hasHigherPriorityChannelTalking(STWVCall call) {
        return VoipCallUtilKt.hasAudibleHigherPriorityPttCall(call);
    }

    /** Opens the channel screen on the given channel call id. */
    public static void startChannelCallActivity(Context context, String callId) {
        Intent intent = new Intent(context, ChannelCallActivity.class);
        intent.putExtra("call_id", callId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the direct-mode channel screen on the given channel (connected through STWCallApi.connectToDirectModeChannel). */
    public static void startDMChannelCallActivity(Context context, String channelId) {
        Intent intent = new Intent(context, DMChannelCallActivity.class);
        intent.putExtra("call_id", channelId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Whether the channel of a session ("group:&lt;id&gt;" or the bare group id) is denied transmission
     * for the current user.
     */
    public static boolean isChannelDenyToTransmit(Context context, String sessionIdentifier) {
        if (sessionIdentifier == null) {
            return false;
        }
        String groupId = sessionIdentifier.replace("group:", "");
        STWGroup group = STWContactApi.INSTANCE.getContactByGroupId(context, Long.parseLong(groupId));
        boolean denied = group != null && group.isTransmissionDenied();
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "isChannelDenyToTransmit"), "VOIP|VOIP_Channel",
                "groupId = " + groupId + " isTransmissionDenied = " + denied);
        return denied;
    }

    public static PhoneItem getPhoneItem(Context context, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null;
        }
        return PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumber);
    }

    /** Looks up the phone of a participant address such as "sip:+33600000000@fqdn". */
    public static PhoneItem getPhoneItemFromAddress(Context context, String address) {
        if (address == null) {
            return null;
        }
        String number = address.startsWith("sip:") ? address.substring(4) : address;
        int at = number.indexOf('@');
        if (at >= 0) {
            number = number.substring(0, at);
        }
        return getPhoneItem(context, number);
    }

    /**
     * Connects to the first numberOfChannels voice channels, in the order of their names (the
     * order the channel lists show), each on the IO dispatcher; a channel that already has a call
     * is skipped. With isNeedToExecuteMultiCallsChannel, the last channel of the list is marked as
     * the last call.
     */
    public static void connectToFirstChannels(Context context, int numberOfChannels, boolean isNeedToExecuteMultiCallsChannel) {
        new Thread(() -> {
            List<Integer> channelIds = new ArrayList<>();
            Cursor cursor = DatabaseProvider.getInstance(context).getOpenHelper().getReadableDatabase().query(
                    SupportSQLiteQueryBuilder.builder("voip_channel, contacts")
                            .columns(new String[]{"channel_session_id"})
                            .selection("channel_session_id = contact_group_id", null)
                            .orderBy("UPPER(contact_group_name) ASC")
                            .create());
            try {
                while (cursor.moveToNext()) {
                    channelIds.add(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "connectToNCustomChannels"), "VOIP",
                    "channels found = " + channelIds.size() + " - to connect = " + numberOfChannels);
            new VoipCallTask(context, channelIds, numberOfChannels, isNeedToExecuteMultiCallsChannel).run();
        }).start();
    }

    /**
     * Performs a push-to-talk key action on the session of channelId, or on the active session when
     * there is none: ACTION_DOWN requests the floor (or releases it when the user already talks, a
     * toggle click), ACTION_UP releases it, 2 accepts the ringing session and 3 stops or refuses it.
     * With needUpdateActiveCallId the granted session is saved as the next tail-time session.
     */
    public static void performPushTalkAction(int action, boolean isPushToTalk, boolean needUpdateActiveCallId, String channelId) {
        lastActionTime.set(System.currentTimeMillis());
        STWVCall call = channelId == null || channelId.isEmpty() ? null : STWCallManager.getInstance().getCallWithID(channelId);
        if (call == null) {
            call = STWCallManager.getInstance().getActiveCall();
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "handlePTTButtonClickPerformed"), "VOIP|VOIP_Walkie_Talkie",
                "action = " + action + " isPushToTalk = " + isPushToTalk + " session = " + (call != null ? call.getSessionIdentifier() : null));
        if (call == null) {
            // No session to talk on: the screen that offers an outgoing call (the contact screen's push button) starts it.
            StartOutGoingCallFromHardwareListener outgoingCallListener = MainManager.Companion.getStartOutgoingCallListener();
            if (outgoingCallListener != null) outgoingCallListener.onStartOutGoingCall(action);
            return;
        }
        Context context = MainApplication.getContext();
        if (action == 2) {
            STWCallManager.getInstance().acceptCall(context, call, new PttActionLoggingCallback());
        } else if (action == 3) {
            if (call.isSessionOutgoing() || call.getCallStatus() != 1) {
                STWCallManager.getInstance().stopCall(context, call);
            } else {
                STWCallManager.getInstance().refuseVoipCall(context, call, 0);
            }
        } else if (call instanceof STWPTTCall) {
            STWPTTCall pttCall = (STWPTTCall) call;
            if (action == KeyEvent.ACTION_DOWN && !pttCall.iAmTalking() && !pttCall.isPendingMode()) {
                pttCall.requestMediaBurst(new MediaBurstRequestCallback(pttCall, !needUpdateActiveCallId));
            } else if (pttCall.iAmTalking() || pttCall.isPendingMode()) {
                pttCall.releaseFloor(new PttActionLoggingCallback());
            } else {
                pttCall.releaseFloor(new MediaBurstReleaseLoggingCallback());
            }
        } else if (call instanceof FloorControlChannel) {
            FloorControlChannel channel = (FloorControlChannel) call;
            if (action == KeyEvent.ACTION_DOWN && !channel.iAmTalking()) {
                channel.requestMediaBurst(new NextReleaseSessionCallback(!needUpdateActiveCallId));
            } else {
                channel.releaseFloor(new MediaBurstReleaseLoggingCallback());
            }
        }
    }

    /** The VoIP session an accessory reports on when no session is active: the first VoIP session, or null. */
    public static STWVCall getVoipCallForReceiver() {
        List<STWVCall> calls = STWCallManager.getInstance().getAllVoipCalls();
        return calls == null || calls.isEmpty() ? null : calls.get(0);
    }

    /**
     * Opens the screen of a session by its call type (the screens the call receivers open), on the
     * session id under "call_id".
     */
    public static void startCallScreen(Context context, int callType, String sessionId, boolean isEmergency, boolean isOutgoing, boolean fromAccessory) {
        STWVCall call = STWCallManager.getInstance().getCallWithID(sessionId);
        Class<?> screen;
        switch (callType) {
            case 1: screen = LiveCallActivity.class; break;
            case 2: screen = VideoCallActivity.class; break;
            case 3: screen = VideoStreamingActivity.class; break;
            case 4: screen = call instanceof STWPTTCall && ((STWPTTCall) call).isBroadcastCall() ? BroadcastActivity.class : WalkiesTalkieActivity.class; break;
            case 5: screen = ConferenceCallActivity.class; break;
            case 7: screen = AmbientListeningCallActivity.class; break;
            default: screen = null;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "startCallScreen"), "VOIP", "callType = " + callType + " isEmergency = "
                + isEmergency + " isOutgoing = " + isOutgoing + " fromAccessory = " + fromAccessory);
        if (screen == null) {
            return;
        }
        Intent intent = new Intent(context, screen);
        intent.putExtra("call_id", sessionId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Whether the channel of a channel call is a visitor channel that is not active (as the channel lists leave it out). */
    public static boolean isInactiveChannel(STWVCall call) {
        return isInactiveChannel(MainApplication.getContext(), call.getGroupId());
    }

    private static boolean isInactiveChannel(Context context, String groupId) {
        VoipChannelItem channel = STWCallManager.getInstance().getVoipChannelByGroupId(context, groupId);
        return channel != null && channel.getIsVisitorChannel() == 1 && channel.getActiveChannel() == VoipChannelItem.CHANNEL_INACTIVE;
    }

    /** Shows the active channel on the device display (its push-to-talk menu text). */
    public static void updateAinaActiveChannel() {
        STWTeloSystemManager.getInstance().drawText(MainApplication.getContext(), getActiveCallTitleAndState());
    }

    /** Once a channel is connected and active, the device display shows it on Telo devices. */
    public static void handleChannelConnected() {
        if (DeviceCompatibility.isTeloTe390Family() || DeviceCompatibility.isTeloTe590Family()) {
            updateAinaActiveChannel();
        }
    }

    /** The active session's display name and its floor state (talking, listening or idle). */
    public static Pair<String, String> getActiveCallTitleAndState() {
        Context context = MainApplication.getContext();
        STWVCall call = STWCallManager.getInstance().getActiveCall();
        if (call == null) {
            return Pair.create("", context.getString(R.string.call_info_text_idle));
        }
        String state;
        if (call instanceof STWPTTCall && ((STWPTTCall) call).iAmTalking()) {
            state = context.getString(R.string.floor_granted);
        } else if (call instanceof STWPTTCall && ((STWPTTCall) call).isPocTalking()) {
            state = context.getString(R.string.listening);
        } else {
            state = context.getString(R.string.call_info_text_idle);
        }
        return Pair.create(getCallDisplayName(context, call), state);
    }

    /** Whether the PTT group call screen is in front. */
    public static boolean isPTTGroupCallFocused(Context context) {
        return MainApplication.getInstance().getCurrentActivity() instanceof WalkiesTalkieActivity;
    }

    /** The channel call the user is on: the active call when it is a channel, else the first channel call. */
    public static STWVCall extractVoipCall() {
        STWVCall active = STWCallManager.getInstance().getActiveCall();
        if (active instanceof STWPTTCall && ((STWPTTCall) active).isChannel()) {
            return active;
        }
        List<STWPTTCall> channels = getChannelCalls();
        return channels == null || channels.isEmpty() ? null : channels.get(0);
    }

    /**
     * Stops a PTT channel call: the given call, or the call of channelId (-1 is the all-users
     * channel); an emergency call is only stopped with force.
     */
    public static void terminatePTTCall(Context context, STWVCall call, boolean force, int channelId) {
        if (call == null) {
            String groupId = channelId == -1 ? "-" + STWAccountSettings.getInstance().getCompanyId(context) : String.valueOf(channelId);
            call = STWCallManager.getInstance().getCallWithID("group:" + groupId);
        }
        if (call == null || (!force && call instanceof STWPTTCall && ((STWPTTCall) call).isEmergencyCall())) {
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtil", "terminatePTTCall"), "VOIP", "stop session " + call.getSessionIdentifier());
        STWCallManager.getInstance().stopCall(context, call);
    }

    /**
     * Connects to the channel channelId (through its link attachment when attachmentId is not -1,
     * else through sharedLink when given); false, and nothing started, when there is no network.
     */
    public static boolean startChannelSession(Context context, long channelId, boolean isVisitorChannel, int attachmentId,
                                              String sharedLink, CompletionCallback callback) {
        if (!checkNetwork(context)) {
            return false;
        }
        VoipCallUtilKt.handleConnectToChannel(context, channelId, false, isVisitorChannel, attachmentId, sharedLink, callback);
        return true;
    }

    /**
     * Leaves the channel callId once the user confirmed it; an emergency channel is not left
     * (as in the channel list). The dialog has already been answered by the caller.
     */
    public static void disconnectChannelSession(Context context, ConfirmationCallback dialog,
                                                boolean forceMessage, long callId) {
        terminatePTTCall(context, null, false, (int) callId);
    }

    /** A session in call with a higher priority puts the other sessions of lower priority on hold. */
    public static void handleReceivingSessionWithHighPriority(STWVCall call) {
        for (STWVCall other : STWCallManager.getInstance().getAllCalls()) {
            if (other != call && !other.isSessionOnHold() && other.getPriority() < call.getPriority()) {
                STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "handleReceivingSessionWithHighPriority"), "VOIP",
                        "put session on hold " + other.getSessionIdentifier() + " for " + call.getSessionIdentifier());
                other.putOnHold();
            }
        }
    }

    /** The name a session shows: its channel or group name, else its participants' names. */
    public static String getCallDisplayName(Context context, STWVCall call) {
        String groupId = call.getGroupIdForPrearrangedOrChannel();
        if (groupId != null && !groupId.isEmpty()) {
            STWGroup group = STWContactApi.INSTANCE.getContactByGroupId(context, Long.parseLong(groupId.replace("group:", "")));
            if (group != null && group.getDisplayName() != null) {
                return group.getDisplayName();
            }
        }
        return call.getParticipantNames();
    }

    /** Shows the floating video of a live stream over other apps (the session's camera preview). */
    public static void showFloatingVideoDisplay(STWLiveStreamCall call) {
        MainManager manager = MainManager.getInstance();
        if (manager.getCameraPreview() == null || !call.getSessionIdentifier().equals(manager.getCameraPreview().sessionId)) {
            manager.setCameraPreview(new FloatingCameraPreview(call.getSessionIdentifier(), false, call.isSessionOutgoing()));
        }
        manager.getCameraPreview().setViewVisibility(View.VISIBLE, null);
    }

    /**
     * Whether a channel's group is left out of the channels the push-to-talk button addresses, as
     * HardwareButtonModeManager's channel switch leaves them out: a visitor channel that is not
     * active (isInactiveChannel's test) or a group denied transmission (isChannelDenyToTransmit).
     */
    public static boolean isGroupExcluded(Context context, String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            return false;
        }
        return isInactiveChannel(context, groupId) || isChannelDenyToTransmit(context, groupId);
    }

    /**
     * Starts an outgoing walkie-talkie (callType 4) or audio conference (6) session from the
     * push-to-talk button to the picked phones and group contacts, the way
     * CallManager.startPttCallForUsers starts one once its recipients are resolved: the user must
     * be logged in, the recipients not empty, the network up and a lone group allowed to transmit
     * (CallManager.canTransmit); then SipVoipManager.handleOutGoingCall. Without network the held
     * sessions are resumed, as handleStartVoipSession (com.dormeren.smartms.util) does.
     * onResult gets true once the session is started, false when it is not. The five flags
     * (BasePushButtonView's isWhisper, manualStart, micIsMuted and two it always sets) have no place
     * in the outgoing call the tree builds (kept as the caller gives them).
     */
    public static void handleStartVoipSession(Context context, ArrayList<PhoneItem> phones, ArrayList<ContactItem> groupContacts,
                                              int callType, boolean isWhisper, boolean flag2, boolean manualStart,
                                              boolean micIsMuted, boolean flag5, Function1<? super Boolean, ?> onResult) {
        SessionType sessionType = callType == 4 ? SessionType.WALKIETALKIE : callType == 6 ? SessionType.CONFERENCE : null;
        boolean noRecipient = (phones == null || phones.isEmpty()) && (groupContacts == null || groupContacts.isEmpty());
        if (sessionType == null || noRecipient || !account.AccountManager.INSTANCE.isUserAuthenticated(context)) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP",
                    "cannot start session : callType = " + callType + ", no recipient = " + noRecipient);
            onResult.invoke(false);
            return;
        }
        if (!checkNetwork(context)) {
            resumeOnHoldSessions(0L);
            onResult.invoke(false);
            return;
        }
        CompletionCallback callback = new CompletionCallback() {
            @Override
            public void onCompletion(STWVCall session) {
                onResult.invoke(true);
            }

            @Override
            public void onError(CallError error) {
                STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtil", "handleStartVoipSession"), "VOIP",
                        "session not started, error = " + (error != null ? error.getMessage() : null));
                onResult.invoke(false);
            }
        };
        if (!app.call5.CallManager.canTransmit(phones, groupContacts, callback)) {
            return;
        }
        SipVoipManager.getInstance().handleOutGoingCall(context, phones, groupContacts, sessionType, MediaType.AUDIO,
                SessionSipPriority.UNKNOWN, null, null, false, false, false, "", "", callback, null);
    }

    /** A VoIP call could not be started: the error code is logged and the user is told the call could not start. */
    public static void handleLaunchVoIPCallFailed(int errorCode, Context context) {
        STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtil", "handleLaunchVoIPCallFailed"), "VOIP", "call not started, error code = " + errorCode);
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                context.getString(R.string.voip_cannot_start_call_dialog_message), Toast.LENGTH_LONG).show());
    }
}
