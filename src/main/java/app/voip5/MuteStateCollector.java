/*
 * Coroutine step that forwards a boolean state from a flow to the activity's view through
 * onAvailabilityChanged. invoke unboxes the value, create places it in a new instance for the same
 * owner, and invokeSuspend delivers it without logging.
 */
package app.voip5;

import kotlin.ResultKt;
import contact.listener.ContactVisibilityListener;
import kotlin.Unit;

public final class MuteStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Written by create from the unboxed Boolean; a null Boolean fails on unboxing.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public MuteStateCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((MuteStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        MuteStateCollector muteStateCollector = new MuteStateCollector(this.owner, continuation);
        muteStateCollector.value = ((Boolean) obj).booleanValue();
        return muteStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result before the view is called.
        ResultKt.throwOnFailure(obj);
        ((ContactVisibilityListener) this.owner.getBaseVoipView()).onAvailabilityChanged(this.value);
        return Unit.INSTANCE;
    }
}
