/*
 * Coroutine step that forwards a boolean hold state from a flow to the activity's view. invoke
 * unboxes the emitted value, create stores it in a new instance for the same owner, and
 * invokeSuspend passes it to onUserOnHoldChanged.
 */
package app.voip5;

import calling.ui.HoldView;
import kotlin.ResultKt;
import kotlin.Unit;

public final class HoldStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Primitive copy of the emitted Boolean, written only in create.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public HoldStateCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((HoldStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        HoldStateCollector holdStateCollector = new HoldStateCollector(this.owner, continuation);
        holdStateCollector.value = ((Boolean) obj).booleanValue();
        return holdStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result so the view sees no update after an error.
        ResultKt.throwOnFailure(obj);
        ((HoldView) this.owner.getBaseVoipView()).onUserOnHoldChanged(this.value);
        return Unit.INSTANCE;
    }
}
