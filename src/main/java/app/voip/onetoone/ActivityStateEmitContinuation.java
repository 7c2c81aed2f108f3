/*
 * Paused-state holder for emitting through a CollectorMapper. It stores the collector, the resume
 * value and a label, and on resume re-enters that collector's emit with itself.
 */
package app.voip.onetoone;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

public final class ActivityStateEmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final CollectorMapper activityFlow;
    public int label;
    public Object result;

    public ActivityStateEmitContinuation(CollectorMapper collector, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.activityFlow = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in the sign bit tags label as a resume without losing the lower state bits.
        this.label |= Integer.MIN_VALUE;
        return this.activityFlow.emit(null, this);
    }
}
