package app.util;

import android.app.Activity;
import android.database.Cursor;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.ptt.ChannelTailTimeManager;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.ChannelActivity;
import com.dormeren.smartms.voip.SessionType;
import com.dormeren.smartms.voip.call.Participant;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import database.DatabaseProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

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
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("call_id", callId);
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
}
