/*
 * Coroutine step that passes a boolean connection state from a flow straight to the activity's
 * view, with no logging. invoke unboxes the value, create copies it into a new instance for the
 * same owner, and invokeSuspend delivers that copy.
 */
package app.voip5;

import callview.ConnectionStateListener;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ConnectionStateCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Set by create and read once in invokeSuspend.
     */
    public boolean value;
    public final BaseVoipActivity owner;

    public ConnectionStateCollector(BaseVoipActivity baseVoipActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseVoipActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((ConnectionStateCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        ConnectionStateCollector connectionStateCollector = new ConnectionStateCollector(this.owner, continuation);
        connectionStateCollector.value = ((Boolean) obj).booleanValue();
        return connectionStateCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result before the view is called.
        ResultKt.throwOnFailure(obj);
        ((ConnectionStateListener) this.owner.getBaseVoipView()).onConnectionStateChanged(this.value);
        return Unit.INSTANCE;
    }
}
