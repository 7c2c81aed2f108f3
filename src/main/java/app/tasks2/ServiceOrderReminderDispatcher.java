/*
 * Coroutine body that loads a service order by its server id and, when it is found and has no
 * reminder timestamp, dispatches a reminder event carrying the converted order and the stored
 * reminder period.
 */
package app.tasks2;

import app.category.RoomCoroutineHelper;
import app.entity.ServiceOrderEntity;
import app.events.EventDispatcher;
import app.main.VisibilityHolder;
import app.process.util.ProcessQueryHelper;
import app.scheduling.work.ServiceOrderRepository;

import kotlin.ResultKt;
import com.dormeren.smartms.schedulingcore.domain.api.Store;
import com.dormeren.smartms.schedulingcore.service.events.ServiceOrderReminderEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ServiceOrderReminderDispatcher extends SuspendLambda implements Function2<Object, Object, Object> {

    private final long orderId;

    public ServiceOrderReminderDispatcher(final long id, final Continuation t) {
        this.orderId = id;
        super(2, t);
    }

    @Override
    public final Object invoke(final Object o, final Object p) {
        // Each call builds a new instance through create and runs it straight away with Unit as
        // the resumed result.
        return (((ServiceOrderReminderDispatcher) create(o, (Continuation) p)).invokeSuspend(Unit.INSTANCE));
    }

    @Override
    public final Continuation create(final Object o, final Continuation t) {
        return new ServiceOrderReminderDispatcher(this.orderId, t);
    }

    // Sends a reminder event for the order when it has no reminder timestamp yet
    @Override
    public final Object invokeSuspend(final Object result) {

        ResultKt.throwOnFailure(result);

        // A new repository is built on every run, so no lookup state is kept between calls.
        final ServiceOrderRepository serviceOrderRepository = new ServiceOrderRepository(new VisibilityHolder());
        final ServiceOrderEntity entity = serviceOrderRepository.findByServerId(this.orderId);

        // An unknown id returns Unit without sending an event.
        if (entity != null) {
            // Zero means no reminder recorded yet; an order with any other value is left alone.
            if (entity.reminderTimestamp == 0) {
                Store store;
                // The period falls back to 0 when the Store is absent or holds no value.
                EventDispatcher.dispatch(new ServiceOrderReminderEvent(RoomCoroutineHelper.toServiceOrder(entity), (store = ProcessQueryHelper.store) != null ? store.fetchLong("service_order_reminder_period", 0L) : 0L));
            }
            return Unit.INSTANCE;
        }

        return Unit.INSTANCE;
    }
}
