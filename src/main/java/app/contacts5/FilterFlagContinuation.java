/*
 * Writes the stored boolean into ContactListViewModel.videoStreamingAllowed from a coroutine.
 * invoke takes a scope and a continuation, create copies the view model and the flag into a new
 * instance, and invokeSuspend runs once without suspending.
 */
package app.contacts5;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

// Sets a boolean flag in the view model state
public final class FilterFlagContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContactListViewModel viewModel;
    /**
     * The value written on every run. create carries it over unchanged.
     */
    public final boolean enabled;

    public FilterFlagContinuation(ContactListViewModel contactListViewModel, boolean z, Continuation continuation) {
        super(2, continuation);
        this.viewModel = contactListViewModel;
        this.enabled = z;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        MutableStateFlow videoStreamingAllowed = this.viewModel.videoStreamingAllowed;
        Object oldValue;
    // The cast and the getClass call require the current value to be a non-null Boolean, or they
    // throw ClassCastException or NullPointerException. The loop repeats until compareAndSet swaps
    // in the new flag.
    do {
            oldValue = videoStreamingAllowed.getValue();
            ((Boolean) oldValue).getClass();
        } while (!videoStreamingAllowed.compareAndSet(oldValue, Boolean.valueOf(this.enabled)));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FilterFlagContinuation(this.viewModel, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterFlagContinuation filterFlagContinuation = (FilterFlagContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        filterFlagContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
