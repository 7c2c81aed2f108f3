package app.contacts5;

import java.util.List;

import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;

// Suspend lambda that hands each emitted contact list to ContactListViewModel
public final class ObserveContactsContinuation extends i_2 implements c_2 {
    public Object x;
    public final ContactListViewModel viewModel;

    public ObserveContactsContinuation(ContactListViewModel contactListViewModel, d_2 continuation) {
        super(2, continuation);
        this.viewModel = contactListViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Unused here; the body never suspends.
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure, before any state is touched.
        o0_2.A(obj);
        // Set by create from the emitted list.
        List contacts = (List) this.x;
        // Runs on every emission, so each new list replaces the previous company contacts.
        ContactListViewModel.updateCompanyContacts(this.viewModel, contacts);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        ObserveContactsContinuation observeContactsContinuation = new ObserveContactsContinuation(this.viewModel, continuation);
        observeContactsContinuation.x = obj;
        return observeContactsContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance, so concurrent emissions never share the captured
        // list.
        ObserveContactsContinuation observeContactsContinuation = (ObserveContactsContinuation) create((List) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        observeContactsContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
