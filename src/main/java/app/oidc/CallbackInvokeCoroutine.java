/*
 * Runs a stored Function0 as the body of a coroutine, in five variants that differ in the callback
 * type expected and in one extra step. create and invoke each build a fresh instance with the same
 * variant and callback, and invoke runs its body at once and returns Unit. Variant 1 also signals
 * the AccessTokenChange held by OpenIDConnectManager after the callback returns; the other
 * variants only call the callback.
 */
package app.oidc;

import kotlinx.coroutines.CoroutineScope;
import app.dispatch5.DispatchingCallable;
import kotlin.Unit;
import app.util.ActionRunner;
import app.util.FunctionWrapper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.account.AccessTokenChange;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CallbackInvokeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses both the cast applied when copying and whether the token change is signalled; values
     * above 3 are copied as 4, so a variant of 7 becomes 4.
     */
    public final int variant;
    /**
     * Called with no arguments on every run, and whatever it returns is discarded.
     */
    public final Function0 $callback;

    public CallbackInvokeCoroutine(int i, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.variant = i;
        this.$callback = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The casts check the callback against its variant: a callback of another type given
        // variant 0, 2 or 3 fails here with ClassCastException.
        switch (this.variant) {
            case 0:
                return new CallbackInvokeCoroutine(0, (FunctionWrapper) this.$callback, continuation);
            case 1:
                return new CallbackInvokeCoroutine(1, this.$callback, continuation);
            case 2:
                return new CallbackInvokeCoroutine(2, (ActionRunner) this.$callback, continuation);
            case 3:
                return new CallbackInvokeCoroutine(3, (DispatchingCallable) this.$callback, continuation);
            default:
                return new CallbackInvokeCoroutine(4, this.$callback, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // invoke builds the copy directly instead of through create, repeating the same casts, so
        // a change to one must be made in both.
        switch (i) {
            case 0:
                CallbackInvokeCoroutine callbackInvokeCoroutine = new CallbackInvokeCoroutine(0, (FunctionWrapper) this.$callback, continuation);
                Unit unitValue = Unit.INSTANCE;
                callbackInvokeCoroutine.invokeSuspend(unitValue);
                // The body never suspends, so its result is dropped and Unit returned directly.
                return unitValue;
            case 1:
                CallbackInvokeCoroutine callbackInvokeCoroutine2 = new CallbackInvokeCoroutine(1, this.$callback, continuation);
                Unit unitValue2 = Unit.INSTANCE;
                callbackInvokeCoroutine2.invokeSuspend(unitValue2);
                return unitValue2;
            case 2:
                CallbackInvokeCoroutine callbackInvokeCoroutine3 = new CallbackInvokeCoroutine(2, (ActionRunner) this.$callback, continuation);
                Unit unitValue3 = Unit.INSTANCE;
                callbackInvokeCoroutine3.invokeSuspend(unitValue3);
                return unitValue3;
            case 3:
                CallbackInvokeCoroutine callbackInvokeCoroutine4 = new CallbackInvokeCoroutine(3, (DispatchingCallable) this.$callback, continuation);
                Unit unitValue4 = Unit.INSTANCE;
                callbackInvokeCoroutine4.invokeSuspend(unitValue4);
                return unitValue4;
            default:
                CallbackInvokeCoroutine callbackInvokeCoroutine5 = new CallbackInvokeCoroutine(4, this.$callback, continuation);
                Unit unitValue5 = Unit.INSTANCE;
                callbackInvokeCoroutine5.invokeSuspend(unitValue5);
                return unitValue5;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unitValue = Unit.INSTANCE;
        Function0 function0 = this.$callback;
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows a failure passed in as the result before the callback runs.
                ResultKt.throwOnFailure(obj);
                function0.invoke();
                return unitValue;
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                function0.invoke();
                OpenIDConnectManager.INSTANCE.getClass();
                // Runs only after the callback has returned normally, so an exception from the
                // callback means the token change is not signalled.
                OpenIDConnectManager.INSTANCE.getAccessTokenChange().onChange();
                return unitValue;
            case 2:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                function0.invoke();
                return unitValue;
            case 3:
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                function0.invoke();
                return unitValue;
            default:
                CoroutineSingletons coroutineSingletons5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                function0.invoke();
                return unitValue;
        }
    }
}
