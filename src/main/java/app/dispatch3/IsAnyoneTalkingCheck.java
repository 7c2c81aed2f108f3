/*
 * Answers whether any current call carries speech, as a suspend lambda that returns a Boolean. It
 * walks STWCallApi.INSTANCE.getAllCalls() once and stops at the first call that counts: a PTT call
 * or floor-control channel whose isPocTalking() is true, or any other call that is neither a live
 * stream nor on hold. invoke builds a fresh instance and runs it at once, so the check never
 * suspends.
 */
package app.dispatch3;

import logging.LogHelper;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import text.StringFormatter;

public final class IsAnyoneTalkingCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new IsAnyoneTalkingCheck(2, completion);
    }

    public IsAnyoneTalkingCheck(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a CoroutineScope or the cast throws; otherwise its value is
        // unused.
        return ((IsAnyoneTalkingCheck) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object obj = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        for (STWVCall call : STWCallApi.INSTANCE.getAllCalls()) {
            // STWPTTCall is tested before FloorControlChannel, so a call that is both is judged by
            // this branch. A silent PTT call is skipped and never reaches the generic test.
            if (call instanceof STWPTTCall) {
                STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("InstantReplayDetailViewModel", "iAmTalkingOrOtherOneTalking");
                STWPTTCall pttCall = (STWPTTCall) call;
                // isPocTalking() is read once for the log and again for the decision. Calls after
                // the first one that counts are never logged.
                LogHelper.logValue("isPocTalking = ", pttCall.isPocTalking(), logger, pair, "VOIP");
                if (pttCall.isPocTalking()) {
                    return Boolean.TRUE;
                }
                continue;
            }
            if (call instanceof FloorControlChannel) {
                STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("InstantReplayDetailViewModel", "iAmTalkingOrOtherOneTalking");
                FloorControlChannel dmrChannel = (FloorControlChannel) call;
                LogHelper.logValue("DM isPocTalking = ", dmrChannel.isPocTalking(), logger, pair, "VOIP");
                if (dmrChannel.isPocTalking()) {
                    return Boolean.TRUE;
                }
                continue;
            }
            // an active call that is neither PTT nor DM, nor a live stream, counts as speech
            if (!(call instanceof STWLiveStreamCall) && !call.isSessionOnHold()) {
                return Boolean.TRUE;
            }
        }
        // When there are no calls, or every call is a silent PTT call or DM channel, a live stream
        // or a held call, the result is false.
        return Boolean.FALSE;
    }
}
