/*
 * Kotlin continuation that lets StoppedStateHandler.handleStopped suspend and later resume.
 * result, stash and resumeState carry the state between suspensions. invokeSuspend stores the
 * value it was resumed with, marks resumeState and calls handleStopped again with false and
 * itself.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public final StoppedStateHandler host;
    public Object result;
    public StoppedStateHandler stash;
    public int resumeState;
    public SuspendContinuation(StoppedStateHandler host, Continuation continuation) {
        super(continuation);
        this.host = host;
    }

    @Override  // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the state machine label as resumed
        this.resumeState |= 0x80000000;
        return this.host.handleStopped(false, this);
    }
}
