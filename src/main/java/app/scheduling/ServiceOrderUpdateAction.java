package app.scheduling;

import orders.OrderUpdate;
import orders.ServiceOrderEntity;

import app.category.RoomCoroutineHelper;

import app.events.EventDispatcher;

import app.lazy.UnitValue;

import continuation.Continuation;

import intrinsics.CoroutineSingletons;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.schedulingcore.service.events.ServiceOrderUpdatedEvent;

import coroutineimpl.SuspendLambda;

import functions.Function2;

/**
 * A two-argument suspend block that dispatches one update event for an order; kind picks which
 * variant is built.
 */
public final class ServiceOrderUpdateAction extends SuspendLambda implements Function2 {
    public final int kind;
    public final ServiceOrderEntity $order;
    public final OrderUpdate $update;

    public ServiceOrderUpdateAction(ServiceOrderEntity serviceOrderEntity, OrderUpdate orderUpdate, Continuation continuation, int i) {
        // The arity of 2 matches Function2: the receiver plus the continuation.
        super(2, continuation);
        this.kind = i;
        this.$order = serviceOrderEntity;
        this.$update = orderUpdate;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new ServiceOrderUpdateAction(this.$order, this.$update, continuation, 0);
            case 1:
                return new ServiceOrderUpdateAction(this.$order, this.$update, continuation, 1);
            default:
                return new ServiceOrderUpdateAction(this.$order, this.$update, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        switch (this.kind) {
            case 0:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(UnitValue.INSTANCE);
            case 1:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(UnitValue.INSTANCE);
            default:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(UnitValue.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // All three kinds do the same work; kind only keeps the variants distinct.
        switch (this.kind) {
            case 0:
                Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Called on the resume value before any work, so a failed resume stops here and no
                // event is sent.
                o0_2.A(obj);
                // The event carries the converted order with the update details and completes
                // without suspending.
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.convert(this.$order), this.$update.details));
                return UnitValue.INSTANCE;
            case 1:
                Object obj3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                o0_2.A(obj);
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.convert(this.$order), this.$update.details));
                return UnitValue.INSTANCE;
            default:
                Object obj4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                o0_2.A(obj);
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.convert(this.$order), this.$update.details));
                return UnitValue.INSTANCE;
        }
    }
}
