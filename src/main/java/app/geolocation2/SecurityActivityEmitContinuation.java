/*
 * Saved state for CollectorMapper.emit. When resumed, invokeSuspend stores the incoming value in
 * result, sets the sign bit of resultLabel, and calls emit again on the same collector with null
 * and itself.
 */
package app.geolocation2;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SecurityActivityEmitContinuation extends ContinuationImpl {
    public final CollectorMapper collector;

    public int resultLabel;

    public Object result;

    public SecurityActivityEmitContinuation(CollectorMapper collectorMapper, Continuation continuation) {
        super(continuation);
        this.collector = collectorMapper;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.resultLabel |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
