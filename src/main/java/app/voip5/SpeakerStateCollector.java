package app.voip5;

import callview.AmbientClickContract;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Per-value handler that forwards each speaker-state boolean to the owner's view.
 */
public final class SpeakerStateCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public SpeakerStateCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // Unboxing makes a null emission fail here instead of reaching the view.
        return ((SpeakerStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        SpeakerStateCollector speakerStateCollector = new SpeakerStateCollector(this.owner, continuation);
        speakerStateCollector.value = ((Boolean) obj).booleanValue();
        return speakerStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before calling the view.
        o0_2.A(obj);
        ((AmbientClickContract) this.owner.getBaseVoipView()).setSpeakerOn(this.value);
        return Xl.m_2.a;
    }
}
