/*
 * Stores the result and step label for a suspended CollectorMapper.emit and resumes it by calling
 * emit with itself as the continuation and a null value.
 */
package voip.viewmodel;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of {@link CollectorMapper#emit}.
 */
public final class StateEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;

    // collector whose emit is resumed
    public final CollectorMapper emitter;

    public StateEmitContinuation(CollectorMapper emitter, Continuation completion) {
        super(completion);
        this.emitter = emitter;
    }

    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // The sign bit flags this call as a resumption, and the lower bits keep the step.
        this.label |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }

}
