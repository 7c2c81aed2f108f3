/*
 * Carries only the result and label of ServiceOrderRepository.getDataSource across a suspension.
 */
package app.scheduling.work;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncTaskContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ServiceOrderRepository this$0;

    public SyncTaskContinuation(ServiceOrderRepository serviceOrderRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceOrderRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and calls getDataSource with the owning repository and this object as
        // the continuation.
        this.label |= Integer.MIN_VALUE;
        return ServiceOrderRepository.getDataSource(this.this$0, this);
    }
}
