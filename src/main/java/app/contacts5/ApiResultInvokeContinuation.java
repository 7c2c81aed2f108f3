/*
 * Calls a ResultHandler with an ApiResult from inside a coroutine. invoke gets a scope and a
 * continuation, create copies the handler and the result into a new instance tied to that
 * continuation, and invokeSuspend makes the call. With no suspension point, each invoke finishes
 * in one pass and returns Unit.
 */
package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import contact.ResultHandler;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Suspend lambda that invokes the ResultHandler with the ApiResult
public final class ApiResultInvokeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Typed as Function1 and must hold a ResultHandler, because create casts it back.
     */
    public final Function1 action;
    public final ApiResult result;

    public ApiResultInvokeContinuation(ResultHandler resultHandler, ApiResult apiResult, Continuation continuation) {
        super(2, continuation);
        this.action = resultHandler;
        this.result = apiResult;
    }

    /**
     * The action must be non-null. If it is null, this throws NullPointerException instead of
     * reaching the handler.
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
        return new ApiResultInvokeContinuation((ResultHandler) this.action, apiResult, continuation);
    }

    /**
     * Casting the first argument to CoroutineScope throws ClassCastException for any other type.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultInvokeContinuation apiResultInvokeContinuation = (ApiResultInvokeContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        apiResultInvokeContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
