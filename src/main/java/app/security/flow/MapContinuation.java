/*
 * Coroutine continuation for a suspending CollectorMapper.emit. On resume it stores the result,
 * marks itself as resumed, and calls emit again with itself.
 */
package app.security.flow;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MapContinuation extends ContinuationImpl {
    public final CollectorMapper emitter;
    public Object lastResult;
    public int stateFlags;

    public MapContinuation(CollectorMapper collector, Continuation continuation) {
        super(continuation);
        this.emitter = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.lastResult = result;
        // Setting the top bit of stateFlags marks this continuation as resumed before emit is
        // called again with it.
        this.stateFlags |= Integer.MIN_VALUE;
        return emitter.emit(null, this);
    }
}
