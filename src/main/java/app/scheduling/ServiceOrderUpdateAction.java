/*
 * A suspend block that announces a change to a service order. When it runs, it converts the stored
 * ServiceOrderEntity with RoomCoroutineHelper.toServiceOrder and dispatches a
 * ServiceOrderUpdatedEvent carrying the update's details through EventDispatcher. The kind value
 * (0, 1 or anything else) only chooses a switch arm, and all three arms do the same work. invoke
 * builds a fresh instance for the given continuation and runs it at once, so each run has its own
 * state.
 */
package app.scheduling;

import app.entity.OrderUpdate;
import app.entity.ServiceOrderEntity;

import app.category.RoomCoroutineHelper;

import app.events.EventDispatcher;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.schedulingcore.service.events.ServiceOrderUpdatedEvent;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ServiceOrderUpdateAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Passed on through create, where any value other than 0 or 1 becomes 2; for example, kind 5
     * gives a copy with kind 2.
     */
    public final int kind;
    public final ServiceOrderEntity $order;
    public final OrderUpdate $update;

    public ServiceOrderUpdateAction(ServiceOrderEntity serviceOrderEntity, OrderUpdate orderUpdate, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.$order = serviceOrderEntity;
        this.$update = orderUpdate;
    }

    /**
     * The first argument is ignored, and the new instance receives the same order and update
     * references as this one.
     */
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
        // The second argument must be a Continuation, or the cast throws ClassCastException. The
        // first argument goes to create, which ignores it.
        Continuation continuation = (Continuation) obj2;
        switch (this.kind) {
            case 0:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ServiceOrderUpdateAction) create(obj, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                Object obj2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows when the value passed in is a failed Result, so no event is dispatched
                // in that case; invoke passes Unit, which never throws here.
                ResultKt.throwOnFailure(obj);
                // Nothing in this arm suspends, so the block finishes in a single step and returns
                // Unit right after dispatching.
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.toServiceOrder(this.$order), this.$update.details));
                return Unit.INSTANCE;
            case 1:
                Object obj3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.toServiceOrder(this.$order), this.$update.details));
                return Unit.INSTANCE;
            default:
                Object obj4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                EventDispatcher.dispatch(new ServiceOrderUpdatedEvent(RoomCoroutineHelper.toServiceOrder(this.$order), this.$update.details));
                return Unit.INSTANCE;
        }
    }
}
