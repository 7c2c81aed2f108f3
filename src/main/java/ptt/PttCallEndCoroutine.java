/*
 * Coroutine body that handles a recorded instant-replay burst. It logs the event and publishes a
 * new PttInstantReplayState to participationState, keeping the visibility flag from
 * participation's current state and setting the second flag to true. It completes in one step
 * without suspending.
 */
package ptt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;
import app.ptt3.PttInstantReplayState;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class PttCallEndCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PttRepository repository;

    public PttCallEndCoroutine(PttRepository pttRepo, Continuation continuation) {
        super(2, continuation);
        repository = pttRepo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a new instance bound to the same repository.
        return new PttCallEndCoroutine(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PttCallEndCoroutine callEndCoroutine = (PttCallEndCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        // The body's return value is discarded, and invoke always returns Unit.
        callEndCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in is rethrown before any state changes.
        ResultKt.throwOnFailure(obj);
        Pair pair = Pair.create("PttRepository", "observerNewInstantReplayBurstReceived");

        STWLoggerHelper.LOGGER.d(pair, "VOIP_PTT", "BURST_RECORDED recived");
        PttRepository repository = this.repository;
        MutableStateFlow participationState = repository.participationState;
        // The current state must be a PttInstantReplayState; its visibility flag is carried over,
        // and only the second flag is forced to true.
        PttInstantReplayState instantReplayState = new PttInstantReplayState((((PttInstantReplayState) repository.participation.stateFlow.getValue()).isPttInstantReplayVisible), true);
        participationState.setValue(instantReplayState);
        return Unit.INSTANCE;
    }
}
