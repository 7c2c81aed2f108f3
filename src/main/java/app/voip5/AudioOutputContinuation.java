package app.voip5;

import android.util.Pair;

import app.lazy.UnitValue;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;

import contact.listener.ContactStateListener;

import lambdas.SuspendLambda;

import java.util.List;

import functions.Function2;

/**
 * Receives the list of audio outputs, logs it and hands it to the view as a FormItem of type 19.
 */
public final class AudioOutputContinuation extends SuspendLambda implements Function2 {
    public Object outputs;
    public final BaseVoipActivity activity;

    public AudioOutputContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AudioOutputContinuation instance = new AudioOutputContinuation(this.activity, continuation);
        instance.outputs = obj;
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The argument must be a List, otherwise the cast here throws.
        AudioOutputContinuation instance = (AudioOutputContinuation) create((List) obj, (Continuation) obj2);
        UnitValue unitValue = UnitValue.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(obj);
        List list = (List) this.outputs;
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "redirectAudioOutput"), "VOIP", "audioOutput: " + list);
        BaseVoipActivity baseVoipActivity = this.activity;
        ((ContactStateListener) baseVoipActivity.getBaseVoipView()).onStateUpdated(new FormItem(list, 19), new VoipValueCallback(baseVoipActivity, 5));
        return UnitValue.INSTANCE;
    }
}
