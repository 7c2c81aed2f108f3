/*
 * Keeps label and the resumed value for a suspended CollectorMapper emit. On resumption,
 * invokeSuspend stores the value, sets label's top bit and calls emit(null, this) again.
 */
package app.process3;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SecurityActivityContinuation extends ContinuationImpl {
    public int label;
    public final CollectorMapper collector;
    public Object value;

    public SecurityActivityContinuation(CollectorMapper collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        // Integer.MIN_VALUE sets only the sign bit, leaving the low bits of label as they were.
        this.label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
