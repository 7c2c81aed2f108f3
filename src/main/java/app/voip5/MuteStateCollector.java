package app.voip5;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import contact.listener.ContactVisibilityListener;

/**
 * Per-value handler that forwards each emitted boolean to the owner's view as an availability
 * change.
 */
public final class MuteStateCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public MuteStateCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // The boolean is unboxed and reboxed, so a null emission fails here with a
        // NullPointerException.
        return ((MuteStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        MuteStateCollector muteStateCollector = new MuteStateCollector(this.owner, continuation);
        muteStateCollector.value = ((Boolean) obj).booleanValue();
        return muteStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before the view is touched.
        o0_2.A(obj);
        ((ContactVisibilityListener) this.owner.getBaseVoipView()).onAvailabilityChanged(this.value);
        return Xl.m_2.a;
    }
}
