/*
 * Fetches the authorization redirect Intent from OpenIDConnectManager and hands it to onIntent, or
 * reports an error with onError when none is available. create keeps the scope in L$0, and invoke
 * runs a fresh copy at once and returns Unit.
 */
package app.oidc;

import kotlinx.coroutines.CoroutineScope;
import android.content.Intent;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import helpers.ErrorLogHelper;

public final class StartIntentCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the scope passed to create so the body can read it back as a CoroutineScope.
     */
    public Object L$0;
    public final Function1 $onError;
    public final Function1 $onIntent;

    public StartIntentCoroutine(Function1 function1, Function1 function12, Continuation continuation) {
        super(2, continuation);
        this.$onIntent = function1;
        this.$onError = function12;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StartIntentCoroutine startIntentCoroutine = new StartIntentCoroutine(this.$onIntent, this.$onError, continuation);
        startIntentCoroutine.L$0 = obj;
        return startIntentCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StartIntentCoroutine startIntentCoroutine = (StartIntentCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        startIntentCoroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        OpenIDConnectManager openIDConnectManager = OpenIDConnectManager.INSTANCE;
        openIDConnectManager.getClass();
        Intent authorizationRedirectIntent = OpenIDConnectManager.getAuthorizationRedirectIntent();
        // OpenIDConnectManager.discovering is reset to false on both paths, before either
        // callback, so a callback that starts a new discovery finds the flag already cleared.
        if (authorizationRedirectIntent != null) {
            OpenIDConnectManager.discovering = false;
            this.$onIntent.invoke(authorizationRedirectIntent);
        } else {
            OpenIDConnectManager.discovering = false;
            // onError is handed to ErrorLogHelper.report with a fixed message rather than invoked
            // here, and onIntent is not called on this path.
            ErrorLogHelper.report(4, "Invalid data error occurred, please try again", this.$onError);
        }
        return Unit.INSTANCE;
    }
}
