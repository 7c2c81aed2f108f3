package voip.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.widget.RemoteViews;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import app.call.notification.VoipNotificationManager;
import app.notification3.BaseNotification;
import app.notification3.NotificationChannels;
import app.util.BitmapUtil;

/**
 * The ongoing notification of an active VoIP session (tag = the session id, id 6), kept up to
 * date by the session's state, participant and transfer listeners while it is registered.
 * Tapping it opens the call screen of the session (NotificationActivity, ACTIVITY_BASE_VOIP).
 */
public final class ActiveSessionNotification extends BaseNotification {

    private String callId;
    private String title = "";
    private String callTypeLabel = "";
    private String whenText;
    private Bitmap largeIcon;
    private boolean isPttCall;

    private VoipSessionStateListener stateListener;
    private VoipSessionParticipantListener participantListener;
    private VoipSessionTransferListener transferListener;

    public ActiveSessionNotification(Context context) {
        super(context);
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Reads the name, the call type label and the icon of the session's call; nothing changes
     * when the call no longer exists.
     */
    public void fillAttributes() {
        STWVCall call = STWCallManager.getInstance().getCallWithID(callId);
        if (call == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("NewActiveSessionVoipNotification", "fillAttributes"), "NOTIFICATION", "no call for session " + callId);
            return;
        }
        isPttCall = call.getCurrentCallType() == 4;
        switch (call.getCurrentCallType()) {
            case 1:
                callTypeLabel = context.getString(call.isSessionOutgoing() ? R.string.voip_audio_call_placed : R.string.voip_audio_call_incoming);
                break;
            case 2:
                callTypeLabel = context.getString(R.string.voip_video_call_incoming);
                break;
            case 3:
                callTypeLabel = context.getString(R.string.voip_live_stream_call_incoming);
                break;
            case 4:
                callTypeLabel = context.getString(((STWPTTCall) call).isEmergencyCall() ? R.string.push_to_talk_emergency_call
                        : call.getCountParticipantInSession() > 2 ? R.string.push_to_talk_incoming_broadcast_call : R.string.push_to_talk_incoming_single_call);
                break;
            default:
                callTypeLabel = "";
        }
        String identifier = call.getCallerParticipant() != null ? call.getCallerParticipant().getIdentifier() : null;
        STWSingleContact contact = identifier != null ? STWContactApi.INSTANCE.getContactByInternationalPhoneNumber(context, identifier) : null;
        title = contact != null && contact.getDisplayName() != null ? contact.getDisplayName() : identifier != null ? identifier : "";
        Bitmap photo = contact != null ? BitmapUtil.loadBitmapFromUri(context, contact.getPhotoUri()) : null;
        largeIcon = photo != null ? photo : BitmapUtil.getBitmapFromResource(
                call.getCountParticipantInSession() > 2 ? R.drawable.ic_broadcast : R.drawable.ic_user_v2, context);
    }

    /** The state line: pending while the session is being set up, else in progress. */
    public String getWhenText(boolean isPending) {
        whenText = context.getString(isPending ? R.string.label_pending : R.string.label_in_progress);
        return whenText;
    }

    /** Builds the notification in its pending or running state. */
    public Notification buildNotification(boolean isPending) {
        getWhenText(isPending);
        fillAttributes();
        return createNotification();
    }

    /**
     * Posts the notification again under the session id; with [register] the session events
     * are (re)registered first, so later changes refresh it.
     */
    public void refreshNotification(boolean isPending, boolean register) {
        if (callId == null || callId.isEmpty()) {
            return;
        }
        if (register) {
            registerSessionEvents(callId);
        }
        Notification notification = buildNotification(isPending);
        if (notification != null) {
            createNotificationChannel();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(callId, 6, notification);
        }
    }

    /** Listens to the state, participant and transfer events of the session. */
    public void registerSessionEvents(String sessionId) {
        unregisterSessionEvents();
        stateListener = new VoipSessionStateListener(this);
        participantListener = new VoipSessionParticipantListener(this);
        transferListener = new VoipSessionTransferListener(this);
        STWCallManager.getInstance().registerForSessionEvents(null, stateListener, participantListener, null, sessionId);
        STWCallManager.getInstance().registerForTransferringSessionEvents(transferListener, sessionId);
    }

    public void unregisterSessionEvents() {
        if (stateListener != null || participantListener != null) {
            STWCallManager.getInstance().unregisterForSessionEvents(null, stateListener, participantListener, null);
        }
        if (transferListener != null) {
            STWCallManager.getInstance().unregisterForTransferringSessionEvents(transferListener);
        }
        stateListener = null;
        participantListener = null;
        transferListener = null;
    }

    @Override
    public PendingIntent getContentIntent() {
        Intent intent = VoipNotificationManager.Companion.getInstance(context).createAcceptCallIntent(callId);
        if (intent == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public String getSubText() {
        return callTypeLabel;
    }

    @Override
    public String getWhenText() {
        return whenText;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public RemoteViews getContentView() {
        return null;
    }

    @Override
    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public String getContentText() {
        return title;
    }

    @Override
    public int getDefaults() {
        return 0;
    }

    @Override
    public String getChannelId3() {
        return NotificationChannels.getVersionedChannelId(isPttCall ? "PTT_CALL_NOTIFICATION_CHANNEL_ID" : "VOIP_CALL_NOTIFICATION_CHANNEL_ID");
    }

    @Override
    public String getChannelName() {
        return context.getString(isPttCall ? R.string.channel_ptt_session_notification_name : R.string.channel_voip_session_notification_name);
    }

    /** An ongoing call: pinned, silent. */
    @Override
    public int getNotificationType() {
        return 17;
    }

    @Override
    public String getChannelGroup() {
        return "VOIP_CALL_NOTIFICATION_GROUP_ID";
    }

    @Override
    public boolean shouldShow() {
        return STWCallManager.getInstance().getCallWithID(callId) != null;
    }

    @Override
    public int getNotificationId() {
        return 6;
    }

    @Override
    public String getTag() {
        return callId;
    }
}
