package app.contacts5;

import Cn.B_2;
import Fn.K0_2;
import Xl.m_2;
import bm.d_2;
import cm.a_2;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import dm.i_2;
import lm.c_2;

// Sets a boolean flag in the view model state
public final class FilterFlagContinuation extends i_2 implements c_2 {
    public final ContactListViewModel viewModel;
    public final boolean enabled;

    public FilterFlagContinuation(ContactListViewModel contactListViewModel, boolean z, d_2 continuation) {
        super(2, continuation);
        this.viewModel = contactListViewModel;
        this.enabled = z;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a_2 coroutineSingletons = a_2.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure.
        o0_2.A(obj);
        // This field is videoStreamingAllowed whatever the class name suggests; the flag is
        // written there.
        K0_2 videoStreamingAllowed = this.viewModel.videoStreamingAllowed;
        Object oldValue;
    do {
            oldValue = videoStreamingAllowed.getValue();
            ((Boolean) oldValue).getClass();
        } while (!videoStreamingAllowed.a(oldValue, Boolean.valueOf(this.enabled)));
        return m_2.a;
    }

    @Override
    public final d_2 create(Object obj, d_2 continuation) {
        return new FilterFlagContinuation(this.viewModel, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FilterFlagContinuation filterFlagContinuation = (FilterFlagContinuation) create((B_2) obj, (d_2) obj2);
        m_2 unitValue = m_2.a;
        filterFlagContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
