/*
 * Coroutine step that receives an audio route option from a flow, logs it and hands it to the
 * owning activity's view. invoke builds a fresh instance through create that holds the option,
 * then runs invokeSuspend on it, so no value carries over between emissions; only the owner is
 * passed on.
 */
package app.voip5;

import android.util.Pair;

import audio.route.AudioOption;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import contact.listener.ContactStateListener;
import kotlin.Unit;

public final class AudioOptionCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Holds the emitted AudioOption; create sets it before invokeSuspend reads it.
     */
    public Object value;
    public final BaseVoipActivity owner;

    public AudioOptionCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        // The 2 is the function arity, matching Function2.
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object audioOption, Object continuation) {
        return ((AudioOptionCollector) create((AudioOption) audioOption, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        AudioOptionCollector audioOptionCollector = new AudioOptionCollector(this.owner, continuation);
        audioOptionCollector.value = obj;
        return audioOptionCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the result passed in is a failure, so the view is not touched after an
        // error.
        ResultKt.throwOnFailure(obj);
        AudioOption audioOption = (AudioOption) this.value;
        STWLoggerHelper.LOGGER.d(Pair.create("BaseVoipActivity", "initView"), "VOIP", "audioOption: " + audioOption);
        ((ContactStateListener) this.owner.getBaseVoipView()).onFilterChanged(audioOption, false);
        return Unit.INSTANCE;
    }
}
