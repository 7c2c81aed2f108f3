/*
 * Asks STWOpenIDConnectManager to end the session described by the stored intent, with success and
 * failure callbacks that report to the view model. invoke creates a copy that shares the intent
 * and view model, runs its body and returns Unit. The body hands the work to endSession and
 * returns without suspending.
 */
package app.dispatch3;

import android.content.Intent;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.STWOpenIDConnectManager;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class EndSessionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Intent intent;
    public final OpenIdViewModel stateFlow;

    public EndSessionCoroutine(Intent intent, OpenIdViewModel stateFlow, Continuation completion) {
        super(2, completion);
        this.intent = intent;
        this.stateFlow = stateFlow;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EndSessionCoroutine(this.intent, this.stateFlow, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EndSessionCoroutine coroutine = (EndSessionCoroutine) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result is rethrown before endSession is called. Both callbacks get the same
        // view model, and the numbers 7 and 5 go to their constructors as they are.
        ResultKt.throwOnFailure(obj);
        (STWOpenIDConnectManager.INSTANCE).endSession(this.intent, new EndSessionSuccessCallback(this.stateFlow, 7), new EndSessionFailureCallback(this.stateFlow, 5));
        return Unit.INSTANCE;
    }
}
