package app.voip5;

import android.util.Pair;

import callview.AmbientButtonContract;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.horcrux.svg.g0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Per-value handler for the video-broadcast permission flag: logs it, then tells the view whether
 * broadcast is allowed.
 */
public final class VideoBroadcastCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public VideoBroadcastCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // A null boolean fails on unboxing here, before anything is logged.
        return ((VideoBroadcastCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        VideoBroadcastCollector videoBroadcastCollector = new VideoBroadcastCollector(this.owner, continuation);
        videoBroadcastCollector.value = ((Boolean) obj).booleanValue();
        return videoBroadcastCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a carried failure first, so neither the log nor the view call runs on error.
        o0_2.A(obj);
        boolean z = this.value;
        // Logged before the view call so the value is on record even if the view call throws.
        g0_2.x("isVideoBroadcastAllowed: ", z, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initView"), "VOIP");
        ((AmbientButtonContract) this.owner.getBaseVoipView()).setVideoBroadcastAllowed(z);
        return Xl.m_2.a;
    }
}
