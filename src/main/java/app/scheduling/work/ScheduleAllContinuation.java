/*
 * Keeps a context and a ServiceOrderEntity for ServiceOrderRepository.insertServiceOrder across a
 * suspension.
 */
package app.scheduling.work;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import entities.ServiceOrderEntity;

public final class ScheduleAllContinuation extends ContinuationImpl {
    public int label;
    public Context L$0;
    public ServiceOrderEntity L$1;
    public Object result;
    public final ServiceOrderRepository this$0;

    public ScheduleAllContinuation(ServiceOrderRepository serviceOrderRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceOrderRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and calls insertServiceOrder on the owning repository with null
        // arguments and this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.insertServiceOrder(null, null, this);
    }
}
