/*
 * Uses each emitted user-availability flag to switch section headers in the contact list adapter.
 * The body runs directly from invoke. It logs the flag under the initObservers tag, then sets the
 * adapter's showHeaders holder to that flag, so true shows headers and false hides them.
 */
package contact;

import logging.LogHelper;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactAvailabilityUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The flag stored by create. The body reads it once.
     */
    public boolean Z$0;
    public final ContactFragment fragment;

    public ContactAvailabilityUpdateCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactAvailabilityUpdateCoroutine coroutine = new ContactAvailabilityUpdateCoroutine(fragment, continuation);
        coroutine.Z$0 = (Boolean) value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Unboxing here means a null argument throws NullPointerException before create runs.
        boolean value = ((Boolean) p1).booleanValue();
        ((ContactAvailabilityUpdateCoroutine) create(value, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        boolean showHeaders = Z$0;

        LogHelper.logValue("isUserAvailabilityAllowed: ", showHeaders, STWLoggerHelper.LOGGER,
                Pair.create("ContactFragmentKt", "initObservers"), "CONTACT");
        // With no contactsAdapter the flag is logged and dropped. Nothing replays it when an
        // adapter appears later.
        if (fragment.contactsAdapter != null) {
            fragment.contactsAdapter.getShowHeaders().set(showHeaders);
        }
        return Unit.INSTANCE;
    }

}
