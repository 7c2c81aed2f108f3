/*
 * Passes the operational status state held by OperationalStatusViewModel to its
 * operationalStatusLiveData, packaged as a suspend lambda. invoke makes a new instance that shares
 * the view model through create and runs it at once. The body never suspends.
 */
package app.dispatch3;

import kotlin.ResultKt;

import contact.status.OperationalStatusState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PublishCurrentErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final OperationalStatusViewModel viewModel;

    public PublishCurrentErrorCoroutine(OperationalStatusViewModel operationalStatusViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = operationalStatusViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PublishCurrentErrorCoroutine(this.viewModel, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((PublishCurrentErrorCoroutine)this.create(value, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        OperationalStatusViewModel viewModel = this.viewModel;
        // The state is read once into a local, so the null check and the call below see the same
        // value; a null state leaves the live data untouched.
        OperationalStatusState state = viewModel.state;
        if (state != null) {
            viewModel.operationalStatusLiveData.k(state);
        }

        return Unit.INSTANCE;
    }
}
