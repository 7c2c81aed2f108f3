/*
 * Wraps showing the emergency notification as a two-parameter coroutine block. invoke builds a
 * fresh copy bound to the given completion, runs its body at once with Unit and returns Unit; the
 * body logs a debug line and then calls showNotification.
 */
package emergency2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import app.notification.emergency.EmergencyNotification;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class ShowEmergencyNotificationLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EmergencyNotification manager;

    public ShowEmergencyNotificationLambda(EmergencyNotification manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored; only the notification manager and the new completion are
        // carried into the copy.
        return new ShowEmergencyNotificationLambda(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowEmergencyNotificationLambda lambda = (ShowEmergencyNotificationLambda) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, so after a failure neither the log line nor
        // the notification happens.
        ResultKt.throwOnFailure(value);
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyNotificationManager", "showEmergencyNotification"), "EMERGENCY",
                "Show Emergency notification");
        this.manager.showNotification();
        return Unit.INSTANCE;
    }
}
