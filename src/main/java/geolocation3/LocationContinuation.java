/*
 * Suspension frame for MappingCollector.emit. invokeSuspend stores the resumed result, sets the
 * sign bit of labelBits and calls emit again with a null value and this frame, so emit resumes
 * where it suspended.
 */
package geolocation3;

import app.messaging2.MappingCollector;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class LocationContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;

    public final MappingCollector collector;

    public LocationContinuation(MappingCollector collector, Continuation<? super LocationContinuation> continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
