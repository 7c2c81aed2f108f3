/*
 * Reports one of two process-delete errors to a callback as a Kotlin suspend lambda that takes two
 * arguments. Variant 0 reports an empty process list with code 1, and variant 1 reports a failed
 * sync of deleted processes with code 4. create and invoke build a fresh copy with the same
 * callback and variant, and invoke runs it at once with Unit as its result. The callback gets one
 * error and Unit is returned, or null is returned when the callback is null.
 */
package app.mybusiness.process;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ErrorListener;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ProcessDeleteErrorReporter extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 reports an empty process list, 1 a failed sync of deleted processes
    public final int variant;
    /**
     * Target of the error through its ErrorListener side; may be null, which skips reporting.
     */
    public final STWProcessDeleteCallback callback;

    public ProcessDeleteErrorReporter(STWProcessDeleteCallback callback, Continuation continuation, int variant) {
        // Arity 2 matches Function2, whose parameters are scope and completion.
        super(2, continuation);
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Any variant other than 0 is copied as 1, so an unexpected value reports the sync
        // failure.
        switch (this.variant) {
            case 0:
                return new ProcessDeleteErrorReporter(this.callback, continuation, 0);
            default:
                return new ProcessDeleteErrorReporter(this.callback, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The cast throws ClassCastException if completion is not a Continuation.
        Continuation continuation = (Continuation) completion;
        switch (this.variant) {
            case 0:
                return new ProcessDeleteErrorReporter(this.callback, continuation, 0).invokeSuspend(Unit.INSTANCE);
            default:
                return new ProcessDeleteErrorReporter(this.callback, continuation, 1).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ErrorListener errorListener = this.callback;
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the result is a Kotlin Result failure; the Unit passed by invoke
                // never is.
                ResultKt.throwOnFailure(result);
                if (errorListener != null) {
                    errorListener.error(new MyBusinessError(1, "ProcessList is empty !", null, null));
                    return Unit.INSTANCE;
                }
                // null instead of Unit tells the caller no listener was notified.
                return null;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                if (errorListener != null) {
                    errorListener.error(new MyBusinessError(4, "The synchronization of deleted processes failed", null, null));
                    return Unit.INSTANCE;
                }
                return null;
        }
    }
}
