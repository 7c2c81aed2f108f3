/*
 * Reports one of three forward-process errors to a callback as a Kotlin suspend lambda that takes
 * two arguments. The variant chosen at construction selects the message and error code: 0 for an
 * empty UUID, 1 for a missing process, 2 for a process that is not completed. create and invoke
 * each build a fresh copy that keeps the same callback and variant, and invoke runs that copy at
 * once. invokeSuspend sends one MyBusinessError to the callback and returns Unit, or returns null
 * with no report when the callback is null.
 */
package app.mybusiness.process;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.ErrorListener;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ForwardProcessErrorReporter extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 reports an empty process UUID, 1 a missing process, 2 a process that is not completed
    public final int variant;
    /**
     * Receives the error through its ErrorListener side; a null callback means nothing is
     * reported.
     */
    public final STWForwardProcessCallback callback;

    public ForwardProcessErrorReporter(STWForwardProcessCallback callback, Continuation continuation, int variant) {
        // Arity 2 matches the two parameters of Function2, scope and completion.
        super(2, continuation);
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The value argument is ignored; the copy differs from this one only in its continuation,
        // and any variant other than 0 or 1 becomes 2.
        switch (this.variant) {
            case 0:
                return new ForwardProcessErrorReporter(this.callback, continuation, 0);
            case 1:
                return new ForwardProcessErrorReporter(this.callback, continuation, 1);
            default:
                return new ForwardProcessErrorReporter(this.callback, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The completion must be a Continuation, or the cast throws ClassCastException.
        Continuation continuation = (Continuation) completion;
        switch (this.variant) {
            case 0:
                // Passing Unit as the result means the throwOnFailure check in invokeSuspend never
                // throws on this path.
                return new ForwardProcessErrorReporter(this.callback, continuation, 0).invokeSuspend(Unit.INSTANCE);
            case 1:
                return new ForwardProcessErrorReporter(this.callback, continuation, 1).invokeSuspend(Unit.INSTANCE);
            default:
                return new ForwardProcessErrorReporter(this.callback, continuation, 2).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ErrorListener errorListener = this.callback;
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows the stored exception if the resumed result is a Kotlin Result failure,
                // before any error is reported.
                ResultKt.throwOnFailure(result);
                if (errorListener != null) {
                    errorListener.error(new MyBusinessError(1, "processUUID is empty", null, null));
                    return Unit.INSTANCE;
                }
                // Returns null rather than Unit so a caller can tell that no listener received the
                // error.
                return null;
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                if (errorListener != null) {
                    errorListener.error(new MyBusinessError(1, "Process not found!", null, null));
                    return Unit.INSTANCE;
                }
                return null;
            default:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                if (errorListener != null) {
                    // Code 5 is used only for this case; both other variants report code 1.
                    errorListener.error(new MyBusinessError(5, "Cannot forward process not completed", null, null));
                    return Unit.INSTANCE;
                }
                return null;
        }
    }
}
