package app.contact.ui;

import android.util.Pair;

import app.lazy.UnitValue;
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import coroutine.Continuation;
import coroutine.intrinsic.CoroutineSingletons;
import coroutine.lambda.SuspendLambda;
import function.Function2;

/**
 * Any change to the dispatcher permission rebuilds the action list; the flag value itself is only
 * logged.
 */
public final class DispatcherObserver extends SuspendLambda implements Function2 {
    public boolean isDispatcherAllowed;
    public final ContactBusinessDetailActivityKt activity;

    public DispatcherObserver(ContactBusinessDetailActivityKt contactBusinessDetailActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = contactBusinessDetailActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DispatcherObserver dispatcherObserver = new DispatcherObserver(this.activity, continuation);
        dispatcherObserver.isDispatcherAllowed = (Boolean) obj;
        return dispatcherObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        DispatcherObserver dispatcherObserver = (DispatcherObserver) create(bool, (Continuation) continuation);
        UnitValue unit = UnitValue.INSTANCE;
        dispatcherObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        com.horcrux.svg.g0_2.x("isDispatcherAllowed: ", isDispatcherAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ContactBusinessDetailActivityKt", "initObservers"), "CONTACT");
        int defaultState = ContactBusinessDetailActivityKt.DEFAULT_STATE;
        // refreshActions is called for both true and false, so the actions have to be derived from
        // current state, not from this value.
        this.activity.refreshActions();
        return UnitValue.INSTANCE;
    }
}
