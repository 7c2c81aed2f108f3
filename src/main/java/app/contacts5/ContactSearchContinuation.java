package app.contacts5;

import java.util.ArrayList;

import Cn.E_2;
import Cn.N;
import Cn.r0_2;
import Fn.K0_2;
import Xl.m_2;
import Yl.v_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;

// Starts a new search job for a non-empty query, otherwise clears the displayed results
public final class ContactSearchContinuation extends i_2 implements c_2 {
    public final DialerViewModel repository;
    public Object x;

    public ContactSearchContinuation(DialerViewModel dialerViewModel, d_2 continuation) {
        super(2, continuation);
        this.repository = dialerViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        String query = (String) this.x;
        DialerViewModel viewModel = this.repository;
        // An empty query never launches a search; it clears the results instead.
        if (query.length() > 0) {
            // Only the newest query's search may run, so a pending one is cancelled first.
            r0_2 job = viewModel.pendingJob;
            if (job != null) {
                if (job.a()) {
                    job.c(null);
                }
                viewModel.pendingJob = null;
            }
            // A fresh list per search, so a cancelled job cannot write into the new one's results.
            ArrayList results = new ArrayList<>();
            viewModel.pendingJob = E_2.u(androidx.lifecycle.v0_2.n(viewModel), N.b, null, new DialerSearchTask(query, results, viewModel, null), 2);
        } else {
            K0_2 displayFlow = viewModel.displayFlow;
            Object oldValue;
            // Retries until the empty list v_2.a is written atomically over the value just read.
            do {
                oldValue = displayFlow.getValue();
            } while (!displayFlow.a(oldValue, v_2.a));
        }
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        ContactSearchContinuation contactSearchContinuation = new ContactSearchContinuation(this.repository, continuation);
        contactSearchContinuation.x = obj;
        return contactSearchContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ContactSearchContinuation contactSearchContinuation = (ContactSearchContinuation) create((String) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        contactSearchContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
