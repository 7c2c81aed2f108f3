/*
 * Keeps a ServiceOrderModel, two further objects and the label for
 * ServiceOrderRepository.saveServiceOrder between suspensions.
 */
package app.scheduling.work;

import com.dormeren.smartms.schedulingcore.data.remote.model.ServiceOrderModel;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OrderSyncContinuation extends ContinuationImpl {
    public Object L$0;
    public Object L$1;
    public int label;
    public ServiceOrderModel order;
    public Object result;
    public final ServiceOrderRepository this$0;

    public OrderSyncContinuation(ServiceOrderRepository serviceOrderRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceOrderRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and calls saveServiceOrder again with null arguments, passing this
        // object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return ServiceOrderRepository.saveServiceOrder(this.this$0, null, null, this);
    }
}
