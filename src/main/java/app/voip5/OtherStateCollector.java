package app.voip5;

import callview.OtherStateListener;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Per-value handler that forwards each "other state" boolean to the owner's view.
 */
public final class OtherStateCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseGroupVoIPActivity owner;

    public OtherStateCollector(BaseGroupVoIPActivity baseGroupVoIPActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseGroupVoIPActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // Unboxing makes a null emission fail here instead of reaching the view.
        return ((OtherStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        OtherStateCollector otherStateCollector = new OtherStateCollector(this.owner, continuation);
        otherStateCollector.value = ((Boolean) obj).booleanValue();
        return otherStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before calling the view.
        o0_2.A(obj);
        ((OtherStateListener) this.owner.getBaseVoipView()).onOtherStateChanged(this.value);
        return Xl.m_2.a;
    }
}
