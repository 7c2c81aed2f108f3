/*
 * Runs a ContactBusinessCallbacks callback with an ApiResult inside a coroutine. A caller builds
 * it with the callback and the result. The coroutine machinery calls invoke with a scope and a
 * continuation, and invoke makes a fresh copy through create and runs invokeSuspend on that copy.
 * The body has no suspension point, so one pass calls the callback and returns Unit.
 */
package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import app.contact.ui.ContactBusinessCallbacks;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Suspend lambda that invokes the ContactBusinessCallbacks callback with the ApiResult
public final class ApiResultCallbackContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the ContactBusinessCallbacks as a plain Function1, and create casts it back, so it
     * must keep that type.
     */
    public final Function1 action;
    public final ApiResult result;

    public ApiResultCallbackContinuation(ContactBusinessCallbacks contactBusinessCallbacks, ApiResult apiResult, Continuation continuation) {
        super(2, continuation);
        this.action = contactBusinessCallbacks;
        this.result = apiResult;
    }

    /**
     * throwOnFailure rethrows only when the resume value is a failed Result, and the Unit passed
     * by invoke passes. A null action throws NullPointerException.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.action.invoke(this.result);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ApiResult apiResult = this.result;
        return new ApiResultCallbackContinuation((ContactBusinessCallbacks) this.action, apiResult, continuation);
    }

    /**
     * The scope argument is only cast and then dropped. Each call runs a new instance tied to the
     * given continuation.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultCallbackContinuation apiResultCallbackContinuation = (ApiResultCallbackContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        apiResultCallbackContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
