/*
 * Resumes a suspended CollectorMapper.emit call. No locals are saved, only the progress label and
 * the resume value.
 */
package app.contact;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation associated with the emit suspension point.
 */
public final class ContinuationEmit extends ContinuationImpl {
    public final CollectorMapper this$0;
    public int label;
    public Object result;

    public ContinuationEmit(CollectorMapper collectorMapper, Continuation continuation) {
        super(continuation);
        this.this$0 = collectorMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With the sign bit set, emit treats this object as its own resumed state rather than a
        // caller's continuation.
        this.label |= Integer.MIN_VALUE;

        // The emitted value is passed as null, so emit must not need it again after this
        // suspension point.
        return this.this$0.emit(null, this);
    }
}
