package app.voip5;

import callview.AmbientUiContract;
import com.google.crypto.tink.shaded.protobuf.o0_2;

/**
 * Per-value handler that passes each non-blank title string on to the owner's view; each emission
 * runs on a fresh copy made by create.
 */
public final class NonBlankStringCollector extends dm.i_2 implements lm.c_2 {
    public Object value;
    public final BaseVoipActivity owner;

    public NonBlankStringCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object str, Object continuation) {
        return ((NonBlankStringCollector) create((String) str, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        NonBlankStringCollector nonBlankStringCollector = new NonBlankStringCollector(this.owner, continuation);
        nonBlankStringCollector.value = obj;
        return nonBlankStringCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before any view work runs.
        o0_2.A(obj);
        String str = (String) this.value;
        // Null, empty or whitespace-only strings are dropped, so the previous title stays on
        // screen.
        if ((str != null ? 1 : 0) != 0 && !An.l.S0(str)) {
            ((AmbientUiContract) this.owner.getBaseVoipView()).setTitle(str);
        }
        return Xl.m_2.a;
    }
}
