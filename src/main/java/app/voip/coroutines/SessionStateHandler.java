package app.voip.coroutines;

import Cn.CoroutineScope;

import Fn.StateFlowImpl;

import android.util.Pair;

import Xl.Unit;

import bm.Continuation;

import cm.CoroutineSingletons;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import dm.SuspendLambda;

import lm.Function2;

import util.LogHelper;

// Coroutine that logs a session state event and signals the waiting activity to close
public final class SessionStateHandler extends SuspendLambda implements Function2 {
    public final STWEvent event;
    public final WaitingVoipSessionViewModel viewModel;

    public SessionStateHandler(STWEvent event, WaitingVoipSessionViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.event = event;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // A new instance keeps the same event and view model for each run.
        return new SessionStateHandler(event, viewModel, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Object inst = this.create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        SessionStateHandler coroutine = (SessionStateHandler) inst;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(p1);
        // The event type is logged so the reason for closing can be traced.
        LogHelper.logDebug(
                "should close waiting activity ",
                event.getType(),
                STWLoggerHelper.LOGGER,
                Pair.create("WaitingVoipSessionViewModel", "SessionStateEvents"),
                "VOIP"
        );
        StateFlowImpl flowViewModel = viewModel.closeActivity;
        Boolean b = true;
        // Every event delivered here closes the waiting activity regardless of its type; no
        // filtering happens in this coroutine.
        flowViewModel.updateState(null, b);
        return Unit.INSTANCE;
    }
}
