/*
 * Runs once per query on a ContactSelectViewModel. invoke passes the query, create keeps it in x
 * on a new instance, and invokeSuspend replaces searchJob with a new job running
 * PageChangeListener for the query. It then calls searchContacts with the same query.
 */
package app.contacts5;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;
import androidx.lifecycle.ViewModelKt;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

// Cancels the running search job, starts a new one for the query and runs the search
public final class SearchQueryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ContactSelectViewModel repository;
    /**
     * The query for this run. A non-String argument to invoke throws ClassCastException.
     */
    public Object x;

    public SearchQueryContinuation(ContactSelectViewModel contactSelectViewModel, Continuation continuation) {
        super(2, continuation);
        this.repository = contactSelectViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String query = (String) this.x;
        ContactSelectViewModel viewModel = this.repository;
        // If searchJob.a() returns true, searchJob.c(null) runs first. The field is then cleared,
        // so it only refers to the job launched next.
        Job job = viewModel.searchJob;
        if (job != null) {
            if (job.a()) {
                job.c(null);
            }
            viewModel.searchJob = null;
        }
        // Started on the Dispatchers.getIO() dispatcher in the view model scope, so it ends when the view model is
        // cleared.
        viewModel.searchJob = BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT, new PageChangeListener(null, query, viewModel));
        // Runs directly in this coroutine rather than inside the launched job, so it does not wait
        // for that job to finish.
        viewModel.searchContacts(query);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SearchQueryContinuation searchQueryContinuation = new SearchQueryContinuation(this.repository, continuation);
        searchQueryContinuation.x = obj;
        return searchQueryContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SearchQueryContinuation searchQueryContinuation = (SearchQueryContinuation) create((String) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        searchQueryContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
