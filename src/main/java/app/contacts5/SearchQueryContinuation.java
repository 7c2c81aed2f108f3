package app.contacts5;

import Cn.E_2;
import Cn.N;
import Cn.r0_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;

// Cancels the running search job, starts a new one for the query and runs the search
public final class SearchQueryContinuation extends i_2 implements c_2 {
    public final ContactSelectViewModel repository;
    public Object x;

    public SearchQueryContinuation(ContactSelectViewModel contactSelectViewModel, d_2 continuation) {
        super(2, continuation);
        this.repository = contactSelectViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure.
        o0_2.A(obj);
        String query = (String) this.x;
        ContactSelectViewModel viewModel = this.repository;
        // Only one search job may run; an older query must not deliver results after a newer one.
        r0_2 job = viewModel.searchJob;
        if (job != null) {
            // Cancelling only an active job avoids needless work on a finished one; the field is
            // cleared either way.
            if (job.a()) {
                job.c(null);
            }
            viewModel.searchJob = null;
        }
        // Started on the N.b dispatcher in the view model scope, so it ends when the view model is
        // cleared.
        viewModel.searchJob = E_2.u(androidx.lifecycle.v0_2.n(viewModel), N.b, null, new PageChangeListener(null, query, viewModel), 2);
        // Runs after the job is launched, so both see the same query.
        viewModel.searchContacts(query);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        SearchQueryContinuation searchQueryContinuation = new SearchQueryContinuation(this.repository, continuation);
        searchQueryContinuation.x = obj;
        return searchQueryContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SearchQueryContinuation searchQueryContinuation = (SearchQueryContinuation) create((String) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        searchQueryContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
