package ptt;

import scope.CoroutineScope;
import app.flow.dispatch.MutableStateFlow;
import app.lazy.UnitValue;
import app.ptt3.PttInstantReplayState;
import intrinsics.CoroutineSingletons;
import coroutines.Continuation;
import continuations.SuspendLambda2;
import functions.Function2;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Handles a recorded burst by logging it and marking instant replay in participationState.
 */
public final class PttCallEndCoroutine extends SuspendLambda2 implements Function2 {
    public final PttRepository repository;

    public PttCallEndCoroutine(PttRepository pttRepo, Continuation continuation) {
        super(2, continuation);
        repository = pttRepo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PttCallEndCoroutine(this.repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body at once and returns Unit whatever the body produces.
        PttCallEndCoroutine callEndCoroutine = (PttCallEndCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        callEndCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        Pair pair = Pair.create("PttRepository", "observerNewInstantReplayBurstReceived");

        STWLoggerHelper.LOGGER.d(pair, "VOIP_PTT", "BURST_RECORDED recived");
        PttRepository repository = this.repository;
        MutableStateFlow participationState = repository.participationState;
        // Keeps the current visibility flag from participation.stateFlow and sets the second flag
        // to true. A value of any other type there fails the cast.
        PttInstantReplayState instantReplayState = new PttInstantReplayState((((PttInstantReplayState) repository.participation.stateFlow.getValue()).isPttInstantReplayVisible), true);
        participationState.updateState(null, instantReplayState);
        return UnitValue.INSTANCE;
    }
}
