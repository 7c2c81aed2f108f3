/*
 * Saves the flow collector, list, iterator and current SystemFavoriteContact of a suspended
 * CollectorMapper.emit call. The iteration position survives each suspension, and emit continues
 * from the element held here.
 */
package app.contact;

import app.data.entity.SystemFavoriteContact;

import kotlinx.coroutines.flow.FlowCollector;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    /**
     * The CollectorMapper whose emit is re-entered on resume.
     */
    public final CollectorMapper this$0;
    public FlowCollector L$0;
    public List L$1;
    public Iterator L$2;
    public SystemFavoriteContact L$3;
    public int label;
    public Object result;

    public EmitContinuation(CollectorMapper collectorMapper, Continuation continuation) {
        super(continuation);
        this.this$0 = collectorMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit lets emit recognise this object as its own resumed state and read the saved
        // iterator from it.
        this.label |= Integer.MIN_VALUE;
        // The value argument is null, so the resumed emit works only from the saved collector,
        // list and iterator.
        return this.this$0.emit(null, this);
    }
}
