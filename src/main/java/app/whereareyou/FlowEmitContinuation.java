/*
 * Continuation frame for a suspending emit on g_2. When it resumes, it saves the result, flags
 * label and calls emit again with null and itself.
 */
package app.whereareyou;

import Fn.g_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public final g_2 upstream;
    public int label;
    public Object result;

    public FlowEmitContinuation(g_2 collector, Continuation continuation) {
        super(continuation);
        this.upstream = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this frame as resuming, so the re-entered emit continues
        // instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.upstream.emit(null, this);
    }
}
