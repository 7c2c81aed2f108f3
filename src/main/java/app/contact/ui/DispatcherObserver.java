/*
 * Reacts to each value of the dispatcher permission flag for a business contact detail screen.
 * invoke wraps the Boolean in a new instance and runs invokeSuspend synchronously. That logs the
 * value under the CONTACT tag and asks the activity to refresh its actions.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class DispatcherObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean isDispatcherAllowed;
    public final ContactBusinessDetailActivityKt activity;

    public DispatcherObserver(ContactBusinessDetailActivityKt contactBusinessDetailActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = contactBusinessDetailActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DispatcherObserver dispatcherObserver = new DispatcherObserver(this.activity, continuation);
        // Unboxing throws NullPointerException if a null Boolean is passed.
        dispatcherObserver.isDispatcherAllowed = (Boolean) obj;
        return dispatcherObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        DispatcherObserver dispatcherObserver = (DispatcherObserver) create(bool, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        dispatcherObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The flag is only logged and never passed on, so refreshActions runs the same way for
        // true and false and must get the current permission by other means.
        LogHelper.logValue("isDispatcherAllowed: ", isDispatcherAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ContactBusinessDetailActivityKt", "initObservers"), "CONTACT");
        int defaultState = ContactBusinessDetailActivityKt.DEFAULT_STATE;
        this.activity.refreshActions();
        return Unit.INSTANCE;
    }
}
