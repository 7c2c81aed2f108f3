/*
 * Coroutine body that decides whether a service order's reminder should replace the pending one.
 * It reads the last scheduled reminder time from the shared Store and computes the order's
 * reminder time as its start date minus the lead time. Only when that time is still in the future
 * and earlier than the stored one, or nothing is stored, does it clear the stored value, cancel
 * the pending alarm and pass the order on. invoke runs a fresh copy built by create from the
 * captured order, lead time and context.
 */
package app.tasks2;

import app.entity.ServiceOrderEntity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.auth.l;
import kotlin.ResultKt;
import com.dormeren.smartms.schedulingcore.domain.api.Store;
import com.dormeren.smartms.schedulingcore.logger.Logger;
import com.dormeren.smartms.schedulingcore.receivers.ServiceOrderReminderReceiver;

import app.process.util.ProcessQueryHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ServiceOrderAlarmTask extends SuspendLambda implements Function2<Object, Object, Object> {

    private final Context context;

    private final long leadTime;

    private final ServiceOrderEntity serviceOrder;

    public ServiceOrderAlarmTask(final ServiceOrderEntity serviceOrder, final long leadTime, final Context context, final Continuation t) {
        this.serviceOrder = serviceOrder;
        this.leadTime = leadTime;
        this.context = context;
        super(2, t);
    }

    @Override
    public final Object invoke(final Object o, final Object p) {
        return (((ServiceOrderAlarmTask) create(o, (Continuation) p)).invokeSuspend(Unit.INSTANCE));
    }

    @Override
    public final Continuation create(final Object o, final Continuation t) {
        return new ServiceOrderAlarmTask(this.serviceOrder, this.leadTime, this.context, t);
    }

    // Reschedules the reminder when this order is due before the currently scheduled one
    @Override
    public final Object invokeSuspend(final Object result) {
        // Zero marks "no reminder scheduled", both as the fetch default and as the value written
        // back on reset.
        final long t = 0L;
        ResultKt.throwOnFailure(result);

        final Store store = ProcessQueryHelper.store;
        // Without a Store the last timestamp is taken as zero, so any future reminder time wins.
        final long lastScheduledTimestamp = store != null ? store.fetchLong("service_order_reminder_scheduled_timestamp", t) : t;
        final long currentTimeMillis = System.currentTimeMillis();


        final ServiceOrderEntity entity = serviceOrder;

        // Example: start 1,000,000 and lead 60,000 give 940,000; with now at 900,000, a stored 0
        // or 950,000 triggers a reschedule, while a stored 920,000 keeps the existing alarm.
        long programmedTime = entity.scheduledStartDate - leadTime;
        boolean cancelPrevious = programmedTime > currentTimeMillis &&
                (t == lastScheduledTimestamp || programmedTime < lastScheduledTimestamp);

        if(cancelPrevious) {
            final Store store1 = ProcessQueryHelper.store;
            if(store1 != null) {
                // Resets the stored timestamp before the alarm is cancelled and the new one is
                // handed on.
                store1.persistLong("service_order_reminder_scheduled_timestamp", t);
            }
            final Context context = this.context;
            // cancel only matches a PendingIntent with the same request code and an equal intent,
            // so these must match the one used when the alarm was set.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 100000, new Intent(context, ServiceOrderReminderReceiver.class), 201326592);
            final Context context1 = this.context;
            final Object systemService = context1.getSystemService("alarm");
            // A null or non-AlarmManager service only skips the cancel; the order is still handed
            // on below.
            final AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager) systemService : null;

            if(alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            Logger.info("ReminderManager", "handleNewServiceOrderReceived: programmed time = " + programmedTime);
            l.d(this.context, programmedTime, serviceOrder);
        }

        return Unit.INSTANCE;
    }
}
