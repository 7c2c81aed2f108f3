/*
 * Adapts a ProcessCompletionCallback to a Kotlin one-argument function, so Kotlin code that
 * reports a MyBusinessError can notify it. The listener and an int type are fixed at construction.
 * invoke passes on only the error's code and returns Unit.INSTANCE, which a Kotlin function
 * returning Unit must do.
 */
package callbacks2;

import kotlin.Unit;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError;

import callbacks.ProcessCompletionCallback;

import kotlin.jvm.functions.Function1;

public final class ErrorCallback implements Function1<MyBusinessError, Unit> {
    /**
     * Selects the switch branch in invoke, but every branch (default included) makes the same
     * call, so types 0, 1 or 5 all reach onError.
     */
    public final int type;
    public final ProcessCompletionCallback listener;

    public ErrorCallback(ProcessCompletionCallback processCompletionCallback, int i) {
        this.type = i;
        this.listener = processCompletionCallback;
    }

    @Override
    public final Unit invoke(MyBusinessError value) {
        int type = this.type;
        com.dormeren.smartms.lib.core.api_ktx.Error error = (MyBusinessError) value;
        switch (type) {
            case 0: {
                ProcessCompletionCallback callback = this.listener;
                // A null listener is allowed: the error is then dropped and Unit is still
                // returned.
                if (callback != null) {
                    callback.onError(error.getCode());
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ProcessCompletionCallback callback = this.listener;
                if (callback != null) {
                    callback.onError(error.getCode());
                }
                return Unit.INSTANCE;
            }
            default: {
                ProcessCompletionCallback callback = this.listener;
                if (callback != null) {
                    callback.onError(error.getCode());
                }
                return Unit.INSTANCE;
            }
        }
    }
}
