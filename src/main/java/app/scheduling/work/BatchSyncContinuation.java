/*
 * Holds the saved locals of ServiceOrderRepository.saveAssignedDays while it is suspended: three
 * longs, a set with its iterator, and the repository.
 */
package app.scheduling.work;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BatchSyncContinuation extends ContinuationImpl {
    public long J$0;
    public long J$1;
    public long J$2;
    public int label;
    public HashSet L$0;
    public Iterator L$1;
    public ServiceOrderRepository owner;
    public Object result;
    public final ServiceOrderRepository this$0;

    public BatchSyncContinuation(ServiceOrderRepository serviceOrderRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceOrderRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label, then re-enters saveAssignedDays with placeholder arguments
        // and this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return ServiceOrderRepository.saveAssignedDays(this.this$0, 0L, 0L, null, this);
    }
}
