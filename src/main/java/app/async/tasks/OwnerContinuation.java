/*
 * Resumption frame for AppConfigurationTask.reportError that also carries a CompletionCallback
 * field.
 */
package app.async.tasks;

import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public CompletionCallback callback;
    public Object result;
    public int resultState;
    public final AppConfigurationTask owner;

    public OwnerContinuation(AppConfigurationTask appConfigurationTask, Continuation continuation) {
        super(continuation);
        this.owner = appConfigurationTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        // Re-enters reportError with a null first argument and this frame as the continuation,
        // after result and the sign bit of resultState have been set above.
        return this.owner.reportError(null, this);
    }
}
