/*
 * Keeps the result and step label of a suspended CollectorMapper.emit call and resumes it by
 * calling emit again with itself as the continuation.
 */
package voip.viewmodel;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of {@link CollectorMapper#emit}.
 */
public final class FlowEmitContinuation extends ContinuationImpl {
    public FlowEmitContinuation(CollectorMapper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    public Object result;

    public int label;

    // collector whose emit is resumed
    public final CollectorMapper owner;

    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // OR-ing in the sign bit marks a resumption, while the lower bits keep the step number.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
