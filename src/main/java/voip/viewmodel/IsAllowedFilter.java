/*
 * Combines an upstream allowed flag with the current CallState to decide whether the action is
 * allowed, logging both inputs first. The result is true only when the flag is set and the state
 * is none of Stopped, Calling or Ringing. For an InCall state, the call must also be neither on
 * hold nor reconnecting. invoke unboxes the inputs into a fresh instance and returns the Boolean.
 */
package voip.viewmodel;

import app.callstate.CallState;
import app.callstate.Calling;
import app.callstate.InCall;
import app.callstate.Ringing;
import app.callstate.Stopped;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

/**
 * Combines the is-allowed flag with the session state.
 */
public final class IsAllowedFilter extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public IsAllowedFilter(int arity, Continuation completion) {
        super(arity, completion);
    }

    public boolean flowEmittedResult;

    /**
     * Latest CallState. A null value, or any subtype not checked below, gives true when the flag
     * is set.
     */
    public CallState sessionState;

    @Override
    public final Object invoke(Object obj1, Object obj2, Object obj3){
       boolean ct = (Boolean) obj1;
       CallState st = (CallState)obj2;
       Continuation ct2 = (Continuation)obj3;
       IsAllowedFilter fltr = new IsAllowedFilter(3, ct2);
       fltr.flowEmittedResult = ct;
       fltr.sessionState = st;
       return fltr.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);

        boolean flowEmittedResult = this.flowEmittedResult;
        CallState sessionState = this.sessionState;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoIPViewModel", "init"), "VOIP",
                "isAllowed: " + flowEmittedResult + ", sessionState: " + sessionState);
        boolean isAllowed;
        if(flowEmittedResult){
            if (sessionState instanceof InCall){
                InCall inCall = (InCall) sessionState;
                // Hold or reconnecting rules the action out, even though InCall would otherwise
                // pass the check below.
                if(inCall.onHold || inCall.reconnecting){
                    isAllowed = false;
                    return isAllowed;
                }
            }
            // For example, flag true with Ringing gives false, and flag true with an InCall that
            // is neither held nor reconnecting gives true.
            if(!(sessionState instanceof Stopped) && !(sessionState instanceof Calling) && !(sessionState instanceof Ringing)){
                isAllowed = true;
            } else {
                isAllowed = false;
            }
        } else {
            isAllowed = false;
        }
        return isAllowed;
    }

}
