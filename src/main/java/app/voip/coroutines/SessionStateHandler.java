/*
 * Suspend lambda run for a session state event: it logs the event's type as the reason for
 * closing, then sets the view model's closeActivity flag to true. The type is not checked, so
 * every event handed to it closes the screen. create copies the event and view model into a new
 * instance. invoke runs that instance's body once with Unit and returns Unit without suspending.
 */
package app.voip.coroutines;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableStateFlow;

import android.util.Pair;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import logging.LogHelper;

// Coroutine that logs a session state event and signals the waiting activity to close
public final class SessionStateHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Used only for the log line; it has no effect on whether the screen closes.
     */
    public final STWEvent event;
    public final WaitingVoipSessionViewModel viewModel;

    public SessionStateHandler(STWEvent event, WaitingVoipSessionViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.event = event;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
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
        ResultKt.throwOnFailure(p1);
        // Logging comes first, so the reason is recorded even if setting the flag changes nothing.
        LogHelper.logValue(
                "should close waiting activity ",
                event.getType(),
                STWLoggerHelper.LOGGER,
                Pair.create("WaitingVoipSessionViewModel", "SessionStateEvents"),
                "VOIP"
        );
        MutableStateFlow flowViewModel = viewModel.closeActivity;
        Boolean b = true;
        // If closeActivity is already true, this write emits nothing new, because state flows drop
        // equal values.
        flowViewModel.setValue(b);
        return Unit.INSTANCE;
    }
}
