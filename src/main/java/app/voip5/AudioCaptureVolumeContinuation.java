/*
 * Coroutine block that receives an Integer capture volume, logs it and hands it to the activity's
 * view. Each value goes through invoke, which uses create to build a fresh instance bound to the
 * same activity, stores the value in volume and runs invokeSuspend at once without suspending,
 * returning Unit.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import callview.AudioCaptureVolumeCallback;

public final class AudioCaptureVolumeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object volume;
    public final BaseVoipActivity activity;

    public AudioCaptureVolumeContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AudioCaptureVolumeContinuation instance = new AudioCaptureVolumeContinuation(this.activity, continuation);
        instance.volume = obj;
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The cast to Integer means any other argument type fails here with ClassCastException
        // before create runs.
        AudioCaptureVolumeContinuation instance = (AudioCaptureVolumeContinuation) create((Integer) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // When entered through invoke the argument is Unit, so this check passes; a failed result
        // passed in by another caller would be rethrown.
        ResultKt.throwOnFailure(obj);
        Integer num = (Integer) this.volume;
        // A null volume is skipped, with no log line and no view update.
        if (num != null) {
            int intValue = num.intValue();
            // The view from getBaseVoipView must implement AudioCaptureVolumeCallback, otherwise
            // the cast after the log line throws.
            LogHelper.logValue("audioCapturePlayVolume :", num, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initEvents"), "VOIP");
            ((AudioCaptureVolumeCallback) this.activity.getBaseVoipView()).setAudioCaptureVolume(new Integer(intValue));
        }
        return Unit.INSTANCE;
    }
}
