/*
 * Resumption frame for a suspending step of AppConfigurationTask that also carries a
 * CompletionCallback field; on resume it records the result and calls back into
 * AppConfigurationTask.notifyCompletion, passing itself.
 */
package app.async.tasks;

import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public CompletionCallback callback;
    public Object result;
    public int resultState;
    public final AppConfigurationTask owner;

    public CollectContinuation(AppConfigurationTask appConfigurationTask, Continuation continuation) {
        super(continuation);
        this.owner = appConfigurationTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of resultState and leaves the lower bits as they were.
        this.resultState |= Integer.MIN_VALUE;
        return AppConfigurationTask.notifyCompletion(this.owner, this);
    }
}
