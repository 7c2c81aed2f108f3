/*
 * Suspend lambda that, when given true, opens one call screen from the main activity for the first
 * call that needs one, and logs whether any screen was started. invoke makes a new instance for
 * each value through create, which stores the Boolean, then runs invokeSuspend at once without
 * suspending. The flag z starts true and is cleared on each path that launches nothing.
 */
package app.callbacks;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import app.util.VoipCallUtil;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.activity.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Iterator;

public final class VoipScreenCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean shouldHandleVoipScreen;
    public final MainActivity activity;

    public VoipScreenCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        VoipScreenCoroutine voipScreenCoroutine = new VoipScreenCoroutine(this.activity, continuation);
        voipScreenCoroutine.shouldHandleVoipScreen = ((Boolean) obj).booleanValue();
        return voipScreenCoroutine;
    }

    public final Object invoke(Object obj, Object obj2) {
        return ((VoipScreenCoroutine) create(Boolean.valueOf(((Boolean) obj).booleanValue()), (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        boolean z = true;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean z2 = this.shouldHandleVoipScreen;
        LogHelper.logValue("shouldHandleVoipScreenFromAccessory = ", z2, STWLoggerHelper.LOGGER, Pair.create("MainActivity", "initObservers"), "APPLICATION");
        // When false, nothing is searched or started, and only the value is logged.
        if (z2) {
            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "handleVoipScreenFromAccessory"), "APPLICATION", "finishCurrentActivity =  false");
            STWVCall sTWVCall = null;
            Iterator it = STWCallManager.getInstance().getAllLiveVideoStreaming().iterator();
            // A ringing live video streaming is handled first, then the first voip call not on hold,
            // then an active channel call.
            while (true) {
                // Once every live video stream has been checked and none matched, the search moves
                // on to voip calls.
                if (!it.hasNext()) {
                    Iterator it2 = STWCallManager.getInstance().getAllVoipCalls().iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            // Reset so that a list holding only held or null calls ends with no
                            // call chosen.
                            sTWVCall = null;
                            break;
                        }
                        STWVCall sTWVCall2 = (STWVCall) it2.next();
                        // Null entries and calls on hold are skipped; the first other call is
                        // chosen.
                        if (sTWVCall2 != null && !sTWVCall2.isSessionOnHold()) {
                            sTWVCall = sTWVCall2;
                            break;
                        }
                    }
                    if (sTWVCall != null) {
                        int currentCallType = sTWVCall.getCurrentCallType();
                        boolean isSessionOutgoing = sTWVCall.isSessionOutgoing();
                        STWPTTCall sTWPTTCall = null;
                        // Only calls of type 4 are cast to STWPTTCall, so the emergency flag is
                        // read only for them and is false for any other type.
                        if (sTWVCall.getCurrentCallType() == 4) {
                            sTWPTTCall = (STWPTTCall) sTWVCall;
                        }
                        STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "handleVoipScreenFromAccessory"), "APPLICATION", "startCallScreen");
                        // Example: an outgoing type-4 emergency call passes its type, its session
                        // id, true for emergency and true for outgoing.
                        VoipCallUtil.startCallScreen(this.activity, currentCallType, sTWVCall.getSessionIdentifier(), ((sTWPTTCall == null || !sTWPTTCall.isEmergencyCall()) ? false : z), isSessionOutgoing, true);
                    } else if (STWCallManager.getInstance().containsCalls() && !this.activity.getResources().getBoolean(2131034178)) {
                        STWVCall activeCall = STWCallManager.getInstance().getActiveCall();
                        // Only an active type-4 call that reports isChannel opens the channel
                        // screen; anything else counts as nothing started.
                        if (activeCall == null || activeCall.getCurrentCallType() != 4 || !((STWPTTCall) activeCall).isChannel()) {
                            z = false;
                        } else {
                            STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "handleVoipScreenFromAccessory"), "APPLICATION", "startChannelActivity");
                            // Every "group:" substring is removed from the session id; for
                            // example, "group:42" becomes "42".
                            VoipCallUtil.startChannelCallActivity(this.activity, activeCall.getSessionIdentifier().replace("group:", ""));
                        }
                    } else {
                        z = false;
                    }
                } else {
                    STWVCall sTWVCall3 = (STWVCall) it.next();
                    // Only a stream with call status 1 is handled; all others are skipped by
                    // continue.
                    if (sTWVCall3 == null || sTWVCall3.getCallStatus() != 1) {
                        continue;
                    }
                    STWLoggerHelper.LOGGER.d(Pair.create("IntentUtil", "handleVoipScreenFromAccessory"), "APPLICATION", "handle video streaming is ringing");
                    // Opens a type-3 screen for the first matching stream, with emergency and
                    // outgoing false; the break below ends the search and leaves z true.
                    VoipCallUtil.startCallScreen(this.activity, 3, sTWVCall3.getSessionIdentifier(), false, false, true);
                }
                // Reached after either a handled stream or the voip and channel checks, so at most
                // one screen is opened.
                break;
            }
            LogHelper.logValue("isVoipScreenStarted = ", z, STWLoggerHelper.LOGGER, Pair.create("MainActivity", "initObservers"), "APPLICATION");
        }
        return Unit.INSTANCE;
    }
}
