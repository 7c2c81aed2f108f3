/*
 * Holds the result and step label for a suspended CollectorMapper.emit and, on resumption,
 * re-enters emit with itself as the continuation.
 */
package voip.viewmodel;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of {@link CollectorMapper#emit}.
 */
public final class ActivityEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CollectorMapper owner;

    public ActivityEmitContinuation(CollectorMapper emitter, Continuation completion) {
        super(completion);
        this.owner = emitter;
    }

    // resumes owner.emit
    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // The sign bit flags a resumption, and the lower bits keep the step to continue from.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
