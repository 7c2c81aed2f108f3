/*
 * Suspend lambda that rejects a complete operation. When run, it logs a warning under the
 * MY_BUSINESS tag and, if a callback was given, hands that callback a MyBusinessError with code 5
 * and the same message.
 */
package app.business.process;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.util.Pair;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CompleteNotAuthorized extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Optional receiver of the error; when it is null, only the warning is logged.
     */
    public final Function1 $callback;

    public CompleteNotAuthorized(Function1 function1, Continuation continuation) {
        super(2, continuation);
        this.$callback = function1;
    }

    @Override // dm.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Builds a fresh instance bound to the new continuation but keeping the same callback;
        // invoke relies on this, so each run starts from its own object.
        return new CompleteNotAuthorized(this.$callback, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((CompleteNotAuthorized) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // dm.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A resumption carrying a failure is rethrown here, before anything is logged.
        ResultKt.throwOnFailure(obj);
        STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "complete"), "MY_BUSINESS",
                "The Complete Operation is not authorized at this step");
        Function1 function1 = this.$callback;
        if (function1 != null) {
            function1.invoke(new MyBusinessError(5, "The Complete Operation is not authorized at this step", null, null));
            return Unit.INSTANCE;
        }
        // With no callback the lambda returns null instead of Unit, so callers can tell the two
        // cases apart by the result.
        return null;
    }
}
