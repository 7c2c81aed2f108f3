/*
 * Runs once per search query against a DialerViewModel. invoke takes the query string and a
 * continuation, create stores the query in x on a new instance, and invokeSuspend branches on
 * whether the query is empty. A non-empty query replaces the view model's pendingJob with a new IO
 * job running DialerSearchTask. An empty query updates displayFlow instead.
 */
package app.contacts5;

import java.util.ArrayList;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.Unit;
import kotlinx.coroutines.Job;
import Yl.v_2;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.MutableStateFlow;

// Starts a new search job for a non-empty query, otherwise clears the displayed results
public final class ContactSearchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DialerViewModel repository;
    /**
     * The query for this run. Only create sets it, and invokeSuspend casts it to String.
     */
    public Object x;

    public ContactSearchContinuation(DialerViewModel dialerViewModel, Continuation continuation) {
        super(2, continuation);
        this.repository = dialerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String query = (String) this.x;
        DialerViewModel viewModel = this.repository;
        // Example: "ab" takes this branch and launches a search, while "" goes to the else branch.
        // A null query throws NullPointerException here.
        if (query.length() > 0) {
            // If pendingJob.a() returns true, pendingJob.c(null) runs. The field is then cleared
            // before the new launch result is written, so it only refers to the latest job.
            Job job = viewModel.pendingJob;
            if (job != null) {
                if (job.a()) {
                    job.c(null);
                }
                viewModel.pendingJob = null;
            }
            // Each search gets its own empty list, handed to DialerSearchTask together with the
            // query and the view model.
            ArrayList results = new ArrayList<>();
            viewModel.pendingJob = BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new DialerSearchTask(query, results, viewModel, null));
        } else {
            MutableStateFlow displayFlow = viewModel.displayFlow;
            Object oldValue;
            // Rereads and retries until displayFlow.a accepts the change from the value just read
            // to v_2.a.
            do {
                oldValue = displayFlow.getValue();
            } while (!displayFlow.a(oldValue, v_2.a));
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ContactSearchContinuation contactSearchContinuation = new ContactSearchContinuation(this.repository, continuation);
        contactSearchContinuation.x = obj;
        return contactSearchContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ContactSearchContinuation contactSearchContinuation = (ContactSearchContinuation) create((String) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        contactSearchContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
