/*
 * Adapts a ProcessCompletionCallback to a Kotlin no-argument function, so a Kotlin caller can
 * signal success by invoking it. invoke calls onSuccess when the listener is non-null and returns
 * Unit.INSTANCE.
 */
package callbacks2;

import kotlin.Unit;

import callbacks.ProcessCompletionCallback;

import kotlin.jvm.functions.Function0;

public final class SuccessCallback implements Function0<Unit> {
    /**
     * Selects the switch branch, but each branch (default included) does the same thing, so any
     * value gives at most one onSuccess call.
     */
    public final int type;
    public final ProcessCompletionCallback listener;

    public SuccessCallback(ProcessCompletionCallback processCompletionCallback, int i) {
        this.type = i;
        this.listener = processCompletionCallback;
    }

    @Override
    public final Unit invoke() {
        switch (this.type) {
            case 0: {
                ProcessCompletionCallback callback = this.listener;
                if (callback != null) {
                    callback.onSuccess();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ProcessCompletionCallback callback = this.listener;
                if (callback != null) {
                    callback.onSuccess();
                }
                return Unit.INSTANCE;
            }
            default: {
                ProcessCompletionCallback callback = this.listener;
                if (callback != null) {
                    callback.onSuccess();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
