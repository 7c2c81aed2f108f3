/*
 * Coroutine step that forwards a boolean state from a flow to the view's onBroadcastChanged
 * through AmbientClickContract. invoke unboxes the emitted value, create copies it into a new
 * instance for the same owner, and invokeSuspend delivers it without logging.
 */
package app.voip5;

import calling.ui.AmbientClickContract;
import kotlin.ResultKt;
import kotlin.Unit;

public final class SpeakerStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Set by create from the unboxed Boolean.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public SpeakerStateCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((SpeakerStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        SpeakerStateCollector speakerStateCollector = new SpeakerStateCollector(this.owner, continuation);
        speakerStateCollector.value = ((Boolean) obj).booleanValue();
        return speakerStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the result passed in is a failure.
        ResultKt.throwOnFailure(obj);
        ((AmbientClickContract) this.owner.getBaseVoipView()).onBroadcastChanged(this.value);
        return Unit.INSTANCE;
    }
}
