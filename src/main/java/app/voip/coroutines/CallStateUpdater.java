/*
 * Suspend lambda that maps one call event's type onto the view model's cellCallOngoing flag.
 * Ringing and started set the flag true, and ended and missed set it false. create copies the
 * captured event and view model into a new instance, and invoke runs that copy once with Unit and
 * returns Unit without suspending.
 */
package app.voip.coroutines;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/**
 * Coroutine that gets executed to update the cellular call state
 */
public final class CallStateUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final STWEvent event;
    public final WaitingVoipSessionViewModel viewModel;

    public CallStateUpdater(STWEvent event, WaitingVoipSessionViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.event = event;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CallStateUpdater(event, viewModel, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        CallStateUpdater coroutine = (CallStateUpdater) this.create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

        ResultKt.throwOnFailure(p1);

        // Any other type falls out of the switch and leaves the flag unchanged. A null type makes
        // the string switch throw a NullPointerException.
        switch (event.getType()) {
            case "cell.call.ringing":
            case "cell.call.started":
                // Both early stages count as ongoing, so a call that is only ringing already sets
                // the flag to true.
                viewModel.cellCallOngoing.setValue(Boolean.TRUE);
                break;
            case "cell.call.ended":
            case "cell.call.missed":
                viewModel.cellCallOngoing.setValue(Boolean.FALSE);
        }

        return Unit.INSTANCE;
    }
}
