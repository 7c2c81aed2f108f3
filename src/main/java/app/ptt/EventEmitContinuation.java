/*
 * Resumption state for a suspended MappingCollector.emit. invokeSuspend stores the result, sets
 * the sign bit of label so emit can tell a resumption from a fresh call, and calls emit again with
 * a null value and this continuation.
 */
package app.ptt;

import Fg.MappingCollector;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EventEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MappingCollector collector;

    public EventEmitContinuation(MappingCollector mappingCollector, Continuation continuation) {
        super(continuation);
        this.collector = mappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
