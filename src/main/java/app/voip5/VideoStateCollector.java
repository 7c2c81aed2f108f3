package app.voip5;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import contact.listener.ContactVisibilityListener;

/**
 * Per-value handler that forwards each emitted boolean to the view as a broadcast change.
 */
public final class VideoStateCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public VideoStateCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // A null boolean fails on unboxing here.
        return ((VideoStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        VideoStateCollector videoStateCollector = new VideoStateCollector(this.owner, continuation);
        videoStateCollector.value = ((Boolean) obj).booleanValue();
        return videoStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before calling the view.
        o0_2.A(obj);
        ((ContactVisibilityListener) this.owner.getBaseVoipView()).onBroadcastChanged(this.value);
        return Xl.m_2.a;
    }
}
