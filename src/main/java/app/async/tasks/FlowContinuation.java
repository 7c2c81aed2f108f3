/*
 * Resumption frame for AppConfigurationTask.extractAndSaveData: when the coroutine resumes, it
 * keeps the resumed value in result, sets the sign bit of resultState and re-enters
 * extractAndSaveData with itself as the continuation.
 */
package app.async.tasks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public Object result;
    public int resultState;
    public final AppConfigurationTask owner;

    public FlowContinuation(AppConfigurationTask appConfigurationTask, Continuation continuation) {
        super(continuation);
        this.owner = appConfigurationTask;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resultState |= Integer.MIN_VALUE;
        return this.owner.extractAndSaveData(this);
    }
}
