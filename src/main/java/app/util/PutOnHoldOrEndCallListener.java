package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import app.call5.CallManager;
import app.eventbus.MessageEventBusService;
import events.MainEvent;

import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

/**
 * Listener of the "put on hold or end" dialog that VoipCallUtil.kt shows when a new session is
 * requested while a call is running: item 0 puts the running call on hold, item 1 ends it; both
 * then start the requested session (the channel's when channelName is set, else the contacts'
 * session of callType) with the arbitration skipped, as VoipCallUtil.kt does itself when the
 * running call is already on hold. sessionTag is always null.
 */
public final class PutOnHoldOrEndCallListener implements DialogInterface.OnClickListener {
    public final STWVCall call;
    public final String channelName;
    public final Context context;
    public final boolean checkConversation;
    public final CompletionCallback callback;
    public final boolean isBuiltinExternalMic;
    public final List<STWContact> contactItem;
    public final int callType;
    public final STWConversation conversationItem;
    public final boolean isEmergencyCall;
    public final boolean cameraStatus;
    public final int priority;
    public final CompletionCallback putOnHoldCallback;
    public final boolean isMuted;
    public final String sessionTag;

    public PutOnHoldOrEndCallListener(STWVCall call,
            String channelName,
            Context context,
            boolean checkConversation,
            CompletionCallback callback,
            boolean isBuiltinExternalMic,
            List<STWContact> contactItem,
            int callType,
            STWConversation conversationItem,
            boolean isEmergencyCall,
            boolean cameraStatus,
            int priority,
            CompletionCallback putOnHoldCallback,
            boolean isMuted) {
        this.call = call;
        this.channelName = channelName;
        this.context = context;
        this.checkConversation = checkConversation;
        this.callback = callback;
        this.isBuiltinExternalMic = isBuiltinExternalMic;
        this.contactItem = contactItem;
        this.callType = callType;
        this.conversationItem = conversationItem;
        this.isEmergencyCall = isEmergencyCall;
        this.cameraStatus = cameraStatus;
        this.priority = priority;
        this.putOnHoldCallback = putOnHoldCallback;
        this.isMuted = isMuted;
        this.sessionTag = null;
    }

    // Item 0 puts the current call on hold, item 1 ends it; both then start the new call.
    @Override
    public void onClick(DialogInterface dialogInterface, int selectedItem) {
        STWVCall call = this.call;
        Context context = this.context;
        // The current call is put on hold before the new session is requested.
        if (selectedItem == 0) {
            STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " set current session as onHold and start outgoing call");
            call.putOnHold();
            startRequestedSession(this.putOnHoldCallback);
        } else if (selectedItem == 1) {
            STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " end current session  start outgoing call");
            // The current call is stopped before the new session is requested.
            STWCallManager.getInstance().stopCall(context, call);
            startRequestedSession(this.callback);
        }

        // This runs for every selectedItem, including values other than 0 and 1, which start
        // nothing. It posts event 2095 with the null sessionTag.
        MessageEventBusService.getInstance().post(new MainEvent(2095, sessionTag));
    }

    /** Starts the requested session without the pending-session arbitration (already answered by this dialog). */
    private void startRequestedSession(CompletionCallback completion) {
        if (channelName != null && !channelName.isEmpty()) {
            CallManager.startChannelCall(context, channelName, false, completion);
        } else {
            com.dormeren.smartms.util.VoipCallUtilKt.handleStartVoipSession(context, contactItem, callType,
                    conversationItem, isEmergencyCall, false, cameraStatus, isMuted, isBuiltinExternalMic,
                    false, false, false, priority, checkConversation, completion);
        }
    }
}
