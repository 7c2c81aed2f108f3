package app.voip5;

import callview.HoldStateListener;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Per-value handler that forwards each hold-state boolean to the owner's view.
 */
public final class HoldStateCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public HoldStateCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // Unboxing makes a null emission fail here instead of reaching the view.
        return ((HoldStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        HoldStateCollector holdStateCollector = new HoldStateCollector(this.owner, continuation);
        holdStateCollector.value = ((Boolean) obj).booleanValue();
        return holdStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before the view is updated.
        o0_2.A(obj);
        ((HoldStateListener) this.owner.getBaseVoipView()).onHoldChanged(this.value);
        return Xl.m_2.a;
    }
}
