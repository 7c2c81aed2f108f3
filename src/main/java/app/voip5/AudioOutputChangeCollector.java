package app.voip5;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import contact.listener.ContactStateListener;
import util.StringFormatter;

/**
 * Per-value handler for the audio-output flag: logs it, then passes it to the view as a loading
 * change.
 */
public final class AudioOutputChangeCollector extends dm.i_2 implements lm.c_2 {
    public boolean value;
    public final BaseVoipActivity owner;

    public AudioOutputChangeCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        // A null boolean fails on unboxing here, before any logging.
        return ((AudioOutputChangeCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        AudioOutputChangeCollector audioOutputChangeCollector = new AudioOutputChangeCollector(this.owner, continuation);
        audioOutputChangeCollector.value = ((Boolean) obj).booleanValue();
        return audioOutputChangeCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a carried failure first, so neither the log nor the view call runs on error.
        o0_2.A(obj);
        boolean z = this.value;
        // Logged before the view call so the value is recorded even if the view call throws.
        StringFormatter.formatBoolean("canChangeAudioOutput = ", z, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initEvents"), "VOIP");
        ((ContactStateListener) this.owner.getBaseVoipView()).onLoadingChanged(z);
        return Xl.m_2.a;
    }
}
