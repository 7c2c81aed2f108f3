/*
 * Coroutine step that logs a flag saying whether the audio output can be changed, then forwards it
 * to the activity's view. invoke unboxes the emitted Boolean, create copies it into a new instance
 * bound to the same owner, and invokeSuspend reads that copy and delivers it.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import contact.listener.ContactStateListener;
import text.StringFormatter;
import kotlin.Unit;

public final class AudioOutputChangeCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Primitive copy of the emitted flag; a null Boolean would throw NullPointerException when
     * unboxed in invoke or create.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public AudioOutputChangeCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((AudioOutputChangeCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        AudioOutputChangeCollector audioOutputChangeCollector = new AudioOutputChangeCollector(this.owner, continuation);
        audioOutputChangeCollector.value = ((Boolean) obj).booleanValue();
        return audioOutputChangeCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stops with the stored exception if the result passed in is a failure.
        ResultKt.throwOnFailure(obj);
        boolean z = this.value;
        LogHelper.logValue("canChangeAudioOutput = ", z, STWLoggerHelper.LOGGER, Pair.create("BaseVoipActivity", "initEvents"), "VOIP");
        ((ContactStateListener) this.owner.getBaseVoipView()).onLoadingChanged(z);
        return Unit.INSTANCE;
    }
}
