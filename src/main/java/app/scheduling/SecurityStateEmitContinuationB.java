/*
 * Holds a second paused state for CollectorMapper.emit. On resume it records the incoming result,
 * sets the top bit of state and calls emit again with null, handing itself over as the
 * continuation to resume from.
 */
package app.scheduling;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SecurityStateEmitContinuationB extends ContinuationImpl {
    public Object result;
    public int state;
    public final CollectorMapper this$0;

    public SecurityStateEmitContinuationB(CollectorMapper collectorMapper, Continuation continuation) {
        super(continuation);
        this.this$0 = collectorMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
