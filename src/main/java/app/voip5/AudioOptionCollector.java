package app.voip5;

import android.util.Pair;

import audio.AudioOption;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import contact.listener.ContactStateListener;

/**
 * Per-value handler that logs each audio option and passes it to the view as a filter change,
 * always with false as the second argument.
 */
public final class AudioOptionCollector extends dm.i_2 implements lm.c_2 {
    public Object value;
    public final BaseVoipActivity owner;

    public AudioOptionCollector(BaseVoipActivity baseVoipActivity, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object audioOption, Object continuation) {
        // The cast fails if the emitted object is not an AudioOption; a null passes through.
        return ((AudioOptionCollector) create((AudioOption) audioOption, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        AudioOptionCollector audioOptionCollector = new AudioOptionCollector(this.owner, continuation);
        audioOptionCollector.value = obj;
        return audioOptionCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a carried failure first, so neither the log nor the view call runs on error.
        o0_2.A(obj);
        AudioOption audioOption = (AudioOption) this.value;
        // String concatenation logs a null option as "audioOption: null" instead of throwing.
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initView"), "VOIP", "audioOption: " + audioOption);
        ((ContactStateListener) this.owner.getBaseVoipView()).onFilterChanged(audioOption, false);
        return Xl.m_2.a;
    }
}
