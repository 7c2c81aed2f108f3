/*
 * Holds the locals of saveServiceOrders while it is suspended: the repository, a context, a list
 * with its iterator, another object and a long.
 */
package app.scheduling.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PendingSyncContinuation extends ContinuationImpl {
    public ServiceOrderRepository L$0;
    public Context L$1;
    public ArrayList L$2;
    public Iterator L$3;
    public Object L$4;
    public long J$0;
    public Object result;
    public int label;
    public final ServiceOrderRepository this$0;

    public PendingSyncContinuation(ServiceOrderRepository serviceOrderRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = serviceOrderRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the label and calls saveServiceOrders on the owning repository again, with
        // placeholder arguments and this object as the continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveServiceOrders(null, 0L, null, this);
    }
}
