/*
 * Answers, as a coroutine body, whether the local user is the emergency initiator on the
 * repository's current call. create copies the lambda together with its argument, and invoke
 * builds a fresh copy and runs its body at once. The body reads ChannelRepository.call and asks
 * STWEmergencyApi about it.
 */
package app.brarotec;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;

// Checks whether the local user started the emergency on the current channel call.
public final class EmergencyInitiatorCheck extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Boolean>, Object> {
    public Object event;
    public final ChannelRepository this$0;

    public EmergencyInitiatorCheck(ChannelRepository channelRepository, Continuation continuation) {
        super(2, continuation);
        this.this$0 = channelRepository;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        EmergencyInitiatorCheck emergencyInitiatorCheck = new EmergencyInitiatorCheck(this.this$0, continuation);
        // The scope argument is kept in event and read back in invokeSuspend.
        emergencyInitiatorCheck.event = obj;
        return emergencyInitiatorCheck;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Boolean> continuation) {
        return ((EmergencyInitiatorCheck) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value carries a failure, before any other work is done.
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.event;
        STWVCall call = this.this$0.call;
        // A null call gives false without touching the emergency API. Otherwise the call must be
        // an STWPTTCall, or the cast throws ClassCastException.
        return Boolean.valueOf(call != null ? STWEmergencyApi.INSTANCE.iAmChannelEmergencyInitiator((STWPTTCall) call) : false);
    }
}
