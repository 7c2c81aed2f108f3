package app.contacts5;

import java.util.List;

import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;

// Suspend lambda that hands each emitted contact list to ContactListViewModel
public final class ObserveFavoritesContinuation extends i_2 implements c_2 {
    public Object x;
    public final ContactListViewModel viewModel;

    public ObserveFavoritesContinuation(ContactListViewModel contactListViewModel, d_2 continuation) {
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
        // Same handler as the contacts observer, so favorites and contacts both feed
        // updateCompanyContacts.
        ContactListViewModel.updateCompanyContacts(this.viewModel, contacts);
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        ObserveFavoritesContinuation observeFavoritesContinuation = new ObserveFavoritesContinuation(this.viewModel, continuation);
        observeFavoritesContinuation.x = obj;
        return observeFavoritesContinuation;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance, so concurrent emissions never share the captured
        // list.
        ObserveFavoritesContinuation observeFavoritesContinuation = (ObserveFavoritesContinuation) create((List) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        observeFavoritesContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
