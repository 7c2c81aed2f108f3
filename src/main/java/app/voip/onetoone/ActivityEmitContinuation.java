/*
 * Holds the state of a paused call to a CollectorMapper's emit: the collector, the value it
 * resumes with and a state label. On resume it calls that collector's emit again, passing itself.
 */
package app.voip.onetoone;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

public final class ActivityEmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final CollectorMapper activityFlow;
    public int label;
    public Object result;

    public ActivityEmitContinuation(CollectorMapper collector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.activityFlow = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this frame as a resumed call rather than a fresh
        // one.
        this.label |= Integer.MIN_VALUE;
        return this.activityFlow.emit(null, this);
    }
}
