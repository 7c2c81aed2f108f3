/*
 * Delivers an ApiResult to an optional InviteExternalUserCallback from inside a coroutine. invoke
 * receives a scope and a continuation, create copies the callback and the result into a new
 * instance, and invokeSuspend runs once without suspending and returns Unit.
 */
package app.contacts5;

import com.dormeren.smartms.lib.core.api_ktx.ApiResult;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import app.contact.ui.InviteExternalUserCallback;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// Suspend lambda that notifies the InviteExternalUserCallback, if any, with the ApiResult
public final class ApiResultNotifyContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * May be null. create passes it on as is, and a null value survives the cast in create.
     */
    public final Function1 action;
    public final ApiResult result;

    public ApiResultNotifyContinuation(InviteExternalUserCallback inviteExternalUserCallback, ApiResult apiResult, Continuation continuation) {
        super(2, continuation);
        this.action = inviteExternalUserCallback;
        this.result = apiResult;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The null check lets a caller skip notification by building this without a callback. The
        // coroutine still completes normally with Unit.
        Function1 invite = this.action;
        if (invite != null) {
            invite.invoke(this.result);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ApiResult apiResult = this.result;
        return new ApiResultNotifyContinuation((InviteExternalUserCallback) this.action, apiResult, continuation);
    }

    /**
     * Invoking this twice runs two separate copies, so the callback receives the same result
     * twice.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ApiResultNotifyContinuation apiResultNotifyContinuation = (ApiResultNotifyContinuation) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        apiResultNotifyContinuation.invokeSuspend(unitValue);
        return unitValue;
    }
}
