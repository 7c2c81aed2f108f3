/*
 * Coroutine step for a group call activity that forwards a boolean state from a flow to the view's
 * onOtherStateChanged. invoke unboxes the emitted value, create copies it into a new instance
 * bound to the same owner, and invokeSuspend delivers it without logging.
 */
package app.voip5;

import callview.OtherStateListener;
import kotlin.ResultKt;
import kotlin.Unit;

public final class OtherStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Primitive copy set in create.
     */
    public boolean value;
    public final BaseGroupVoIPActivity owner;

    public OtherStateCollector(BaseGroupVoIPActivity baseGroupVoIPActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseGroupVoIPActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((OtherStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        OtherStateCollector otherStateCollector = new OtherStateCollector(this.owner, continuation);
        otherStateCollector.value = ((Boolean) obj).booleanValue();
        return otherStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the result passed in is a failure.
        ResultKt.throwOnFailure(obj);
        ((OtherStateListener) this.owner.getBaseVoipView()).onOtherStateChanged(this.value);
        return Unit.INSTANCE;
    }
}
