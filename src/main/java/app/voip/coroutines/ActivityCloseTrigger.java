/*
 * Suspend lambda that, once run, sets the view model's closeActivity state flow to true and
 * finishes without ever suspending. invoke builds a fresh instance through create, bound to the
 * same view model, and runs that instance's body at once with Unit. Each launch therefore gets its
 * own coroutine object while all of them share one view model.
 */
package app.voip.coroutines;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

// Coroutine that signals the waiting activity to close
public final class ActivityCloseTrigger extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured at construction and handed on unchanged by create, so every copy writes to the same
     * state flow.
     */
    public final WaitingVoipSessionViewModel viewModel;

    public ActivityCloseTrigger(WaitingVoipSessionViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ActivityCloseTrigger(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Object inst = this.create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        ActivityCloseTrigger coroutine = (ActivityCloseTrigger) inst;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the result passed in is a failure; invoke passes Unit, so this falls through
        // on that path.
        ResultKt.throwOnFailure(p1);
        MutableStateFlow flowViewModel = viewModel.closeActivity;
        Boolean b = true;
        // A state flow ignores a value equal to its current one, so once closeActivity is true,
        // later runs notify no one.
        flowViewModel.setValue(b);
        return Unit.INSTANCE;
    }
}
