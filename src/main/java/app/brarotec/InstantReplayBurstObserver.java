/*
 * Runs as a coroutine body that records, in the repository's instant replay state flow, that a
 * burst has arrived. invoke creates a fresh instance, runs it directly, discards what the body
 * returns and yields Unit. The body logs the event and replaces the flow value with a copy whose
 * second field is true.
 */
package app.brarotec;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import app.ptt3.PttInstantReplayState;

// Marks the instant replay state as having a recorded burst.
public final class InstantReplayBurstObserver extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DMChannelRepository this$0;

    public InstantReplayBurstObserver(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(2, continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new InstantReplayBurstObserver(this.this$0, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        ((InstantReplayBurstObserver) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        // The body never suspends, so returning Unit here matches what the body itself would have
        // produced.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        STWLoggerHelper.LOGGER.d(Pair.create("DMChannelRepository", "observerNewInstantReplayBurstReceived"), "VOIP_PTT", "BURST_RECORDED recived");
        MutableStateFlow mutableStateFlow = this.this$0.get_recordingState();
        // Only the visibility flag is copied from the current state, and the second field is
        // forced to true. So a state (visible=false, false) becomes (false, true), and a repeated
        // burst leaves (false, true) as it is.
        PttInstantReplayState newState = new PttInstantReplayState(((PttInstantReplayState) mutableStateFlow.getValue()).isPttInstantReplayVisible, true);
        mutableStateFlow.getClass();
        mutableStateFlow.setValue(newState);
        return Unit.INSTANCE;
    }
}
