/*
 * Reacts to each value of the setting that allows displaying disconnected users on a business
 * contact detail screen. invoke creates a new instance holding the Boolean and runs invokeSuspend
 * at once, which logs the value under the SETTINGS|SETTINGS_USER tag. For true it subscribes the
 * view model to technical disconnect changes for the contact's international number. For false it
 * unsubscribes and shows the subscriber again. The activity's phone and subscriberDetails fields
 * must already be set when a value arrives, or the matching branch does nothing.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.contact.activity.ContactBusinessDetailActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import text.StringFormatter;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class DisconnectObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean isDisplayDisconnectedUserAllowed;
    public final ContactBusinessDetailActivityKt activity;

    public DisconnectObserver(ContactBusinessDetailActivityKt contactBusinessDetailActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = contactBusinessDetailActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        DisconnectObserver disconnectObserver = new DisconnectObserver(this.activity, continuation);
        // Unboxing throws NullPointerException if a null Boolean is passed.
        disconnectObserver.isDisplayDisconnectedUserAllowed = (Boolean) obj;
        return disconnectObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        DisconnectObserver disconnectObserver = (DisconnectObserver) create(bool, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        disconnectObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean allowed = this.isDisplayDisconnectedUserAllowed;
        LogHelper.logValue("isDisplayDisconnectedUserAllowed: ", allowed, STWLoggerHelper.LOGGER,
                Pair.create("ContactBusinessDetailActivityKt", "initObservers"), "SETTINGS|SETTINGS_USER");
        ContactBusinessDetailActivityKt activity = this.activity;
        // The true path needs both a phone and its international number; if either is null, no
        // subscription is made and nothing else happens.
        if (allowed) {
            STWPhone phone = activity.phone;
            if (phone != null) {
                String internationalNumber = phone.getInternationalNumber();
                if (internationalNumber != null) {
                    // The subscription receives the activity lifecycle, the number and the fixed
                    // value 120000.
                    activity.getViewModel().subscribeForTechnicalDisconnectChanges(activity.getLifecycle(), internationalNumber, 120000L);
                }
            }
        } else {
            int defaultState = ContactBusinessDetailActivityKt.DEFAULT_STATE;
            // The unsubscribe call runs before the subscriber checks and does not depend on them.
            activity.getViewModel().unsubscribeForTechnicalDisconnectChanges();
            STWSubscriberDetails subscriberDetails = activity.subscriberDetails;
            if (subscriberDetails != null) {
                STWSingleContact subscriber = subscriberDetails.getSubscriber();
                if (subscriber != null) {
                    // showSubscriber runs only when subscriberDetails and its subscriber are both
                    // present; otherwise the screen is left as it was.
                    activity.showSubscriber(subscriber);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
