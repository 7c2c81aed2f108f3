/*
 * Sets a given call as the active one on the call manager singleton when the coroutine runs. It is
 * wrapped as a two-argument suspend lambda so that it can be launched in a scope. create builds a
 * fresh instance carrying the same call, and invoke runs it at once and returns Unit.
 */
package voip.viewmodel;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Wraps the call to [STWCallManager.setActiveCall].
 */
public final class ActiveCallSetter extends SuspendLambda implements Function2<Object, Object, Object> {
    public ActiveCallSetter(STWVCall activeCall, Continuation completion) {
        super(2, completion);
        this.activeCall = activeCall;
    }

    // call to set as the active one
    public final STWVCall activeCall;

    @Override
    public final Continuation create(Object obj1, Continuation obj2) {
        return new ActiveCallSetter(this.activeCall, obj2);

    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        ActiveCallSetter activeCallSetter = (ActiveCallSetter) this.create((CoroutineScope) obj1, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        activeCallSetter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutinesingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // The call is fixed at construction, so a lambda built earlier still sets that call even
        // if another call became active since.
        STWCallManager.getInstance().setActiveCall(this.activeCall);
        return Unit.INSTANCE;
    }
}
