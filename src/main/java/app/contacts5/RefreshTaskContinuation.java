package app.contacts5;

import Cn.E_2;
import Cn.N;
import Cn.r0_2;
import Fn.K0_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;
import state.ConnectionState;

// Resets the state flow, cancels the running refresh job and starts a new one for the query
public final class RefreshTaskContinuation extends i_2 implements c_2 {
    public final ContactSelectViewModel repository;
    public Object x;

    public RefreshTaskContinuation(ContactSelectViewModel contactSelectViewModel, d_2 continuation) {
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
        K0_2 connectionState = viewModel.connectionState;
        Object value;
        // Compare-and-set retry: repeats until LOADING is written over the value just read, so no
        // concurrent update is lost.
        do {
            value = connectionState.getValue();
        } while (!connectionState.a(value, ConnectionState.LOADING));
        // Cancels any previous refresh so only the latest query's results arrive.
        r0_2 job = viewModel.refreshJob;
        if (job != null) {
            // Only an active job is cancelled; the field is cleared in both cases.
            if (job.a()) {
                job.c(null);
            }
            viewModel.refreshJob = null;
        }
        // The state is LOADING before this job starts, so the UI never shows stale data while it
        // runs.
        viewModel.refreshJob = E_2.u(androidx.lifecycle.v0_2.n(viewModel), N.b, null, new AutoResponseCollector(null, query, viewModel), 2);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        RefreshTaskContinuation refreshTaskContinuation = new RefreshTaskContinuation(this.repository, continuation);
        refreshTaskContinuation.x = obj;
        return refreshTaskContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RefreshTaskContinuation refreshTaskContinuation = (RefreshTaskContinuation) create((String) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        refreshTaskContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
