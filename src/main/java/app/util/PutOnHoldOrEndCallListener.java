package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import app.media4.EventBus;
import events.MainEvent;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Dialog listener that holds or stops the current call and then starts another one. groupName and
 * sessionTag are final and set to null by the constructor.
 */
public final class PutOnHoldOrEndCallListener implements DialogInterface.OnClickListener {
    public final STWVCall call;
    public final Context context;
    public final String groupName;
    public final boolean isOutgoing;
    public final List participants;
    public final List members;
    public final int callType;
    public final String sessionTag;
    public final Function1 callback;
    public final boolean autoAnswer;

    public PutOnHoldOrEndCallListener(STWVCall call,
            Context context,
            boolean isOutgoing,
            List participants,
            List members,
            int callType,
            Function1 callback,
            boolean autoAnswer) {
        this.call = call;
        this.groupName = null;
        this.context = context;
        this.isOutgoing = isOutgoing;
        this.participants = participants;
        this.members = members;
        this.callType = callType;
        this.sessionTag = null;
        this.callback = callback;
        this.autoAnswer = autoAnswer;
    }

    // Item 0 puts the current call on hold, item 1 ends it; both then start the new call.
    @Override
    public void onClick(DialogInterface dialogInterface, int selectedItem) {
        STWVCall call = this.call;
        Context context = this.context;
        String groupName = this.groupName;
        // The current call is put on hold before the new session is requested.
        if (selectedItem == 0) {
            STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " set current session as onHold and start outgoing call");
            call.putOnHold();
            // With no group name, the new call goes through handleStartCallOutSession. Otherwise
            // the stored participants and members are passed to handleStartVoipSession.
            if (!StringUtils.isNotEmpty(groupName)) {
                CallUtil.handleStartCallOutSession(context);
            } else {
                List participants;
                // Outgoing calls always pass true in the fifth argument. Incoming calls pass the
                // stored autoAnswer flag instead. The callback is passed through unwrapped.
                if (this.isOutgoing) {
                    participants = this.participants;
                    List members = this.members;
                    Function1 func = this.callback;
                    CallUtil.handleStartVoipSession(this.context,
                            participants,
                            members,
                            this.callType,
                            true,
                            this.isOutgoing,
                            false,
                            false,
                            false,
                            func);
                } else {
                    participants = this.participants;
                    List members = this.members;
                    Function1 func = this.callback;
                    boolean autoAnswer = this.autoAnswer;
                    CallUtil.handleStartVoipSession(this.context,
                            participants,
                            members,
                            this.callType,
                            autoAnswer,
                            this.isOutgoing,
                            false,
                            false,
                            false,
                            func);
                }
            }
        } else if (selectedItem == 1) {
            STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "showPopPutOnHoldOrEndCall"),
                    "VOIP|WAITING_CALL",
                    " end current session  start outgoing call");
            // The current call is stopped before the new session is requested.
            STWCallManager.getInstance().stopCall(context, call);
            if (!StringUtils.isNotEmpty(groupName)) {
                CallUtil.handleStartCallOutSession(context);
            } else {
                Function1 callback = this.callback;
                List participants;
                List members;
                // Unlike the hold branch, this branch wraps the callback in a ResultLambda. The
                // wrapper gets 2 for outgoing calls and 3 for incoming calls.
                if (this.isOutgoing) {
                    ResultLambda resultCallback = new ResultLambda(2, callback);
                    participants = this.participants;
                    members = this.members;
                    CallUtil.handleStartVoipSession(this.context,
                            participants,
                            members,
                            this.callType,
                            true,
                            this.isOutgoing,
                            false,
                            false,
                            false,
                            resultCallback);
                } else {
                    ResultLambda resultCallback = new ResultLambda(3, callback);
                    participants = this.participants;
                    members = this.members;
                    CallUtil.handleStartVoipSession(this.context,
                            participants,
                            members,
                            this.callType,
                            this.autoAnswer,
                            this.isOutgoing,
                            false,
                            false,
                            false,
                            resultCallback);
                }
            }
        }

        // This runs for every selectedItem, including values other than 0 and 1, which start
        // nothing. It posts event 2095 with the null sessionTag.
        EventBus.getInstance().dispatchOnMainThread(new MainEvent(2095, sessionTag));
    }
}
