/*
 * Coroutine block that receives a list of audio outputs, logs it and forwards it to the activity's
 * view. invoke casts the argument to List, uses create to build a new instance that carries the
 * list in outputs, and runs invokeSuspend straight away, returning Unit.
 */
package app.voip5;

import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;

import contact.listener.ContactStateListener;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class AudioOutputContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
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
        AudioOutputContinuation instance = (AudioOutputContinuation) create((List) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // A null list is not filtered out: it is logged as the text null and is still wrapped and
        // forwarded.
        List list = (List) this.outputs;
        STWLoggerHelper.LOGGER.i(Pair.create("BaseVoipActivity", "redirectAudioOutput"), "VOIP", "audioOutput: " + list);
        // The view must implement ContactStateListener. The list is wrapped in a FormItem cast to
        // Function0 and sent together with a VoipValueCallback bound to this same activity.
        BaseVoipActivity baseVoipActivity = this.activity;
        ((ContactStateListener) baseVoipActivity.getBaseVoipView()).onStateUpdated((kotlin.jvm.functions.Function0) new FormItem(list, 19), new VoipValueCallback(baseVoipActivity, 5));
        return Unit.INSTANCE;
    }
}
