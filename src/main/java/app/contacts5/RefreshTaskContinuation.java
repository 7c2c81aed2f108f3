/*
 * Runs once per query on a ContactSelectViewModel. invoke takes the query and a continuation,
 * create stores the query in x on a new instance, and invokeSuspend runs without suspending. It
 * first sets connectionState to LOADING, then replaces refreshJob with a new IO job running
 * AutoResponseCollector for the query.
 */
package app.contacts5;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import state.ConnectionState;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.MutableStateFlow;

// Resets the state flow, cancels the running refresh job and starts a new one for the query
public final class RefreshTaskContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContactSelectViewModel repository;
    /**
     * The query string, set by create and cast back to String on each run.
     */
    public Object x;

    public RefreshTaskContinuation(ContactSelectViewModel contactSelectViewModel, Continuation continuation) {
        super(2, continuation);
        this.repository = contactSelectViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String query = (String) this.x;
        ContactSelectViewModel viewModel = this.repository;
        MutableStateFlow connectionState = viewModel.connectionState;
        Object value;
        // Rereads and retries until connectionState.a accepts the change from the value just read
        // to LOADING.
        do {
            value = connectionState.getValue();
        } while (!connectionState.a(value, ConnectionState.LOADING));
        // LOADING is already in place when the new job is launched, so anything that job later
        // writes comes after it.
        Job job = viewModel.refreshJob;
        if (job != null) {
            if (job.a()) {
                job.c(null);
            }
            // If refreshJob.a() was true, refreshJob.c(null) ran first. The field is then cleared,
            // so it only refers to the job launched next.
            viewModel.refreshJob = null;
        }
        // Runs on the IO dispatcher in the view model scope, so it stops when the view model is
        // cleared.
        viewModel.refreshJob = BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AutoResponseCollector(null, query, viewModel));
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RefreshTaskContinuation refreshTaskContinuation = new RefreshTaskContinuation(this.repository, continuation);
        refreshTaskContinuation.x = obj;
        return refreshTaskContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RefreshTaskContinuation refreshTaskContinuation = (RefreshTaskContinuation) create((String) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        refreshTaskContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
