/*
 * Copies each emitted user-availability flag into the contact-group details fragment's adapter
 * state. invoke unboxes the Boolean argument, create stores it in Z$0 on a new instance, and
 * invokeSuspend reads it back, logs it, and sets the adapter's userAvailabilityAllowed holder. The
 * body never suspends and always returns Unit.
 */
package contact;

import logging.LogHelper;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import text.StringFormatter;
import app.contact.ui2.ContactDetailsState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactAvailabilityCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The flag taken from the emission. It is written only by create.
     */
    public boolean Z$0;
    public final ContactGroupDetailsFragment host;

    public ContactAvailabilityCoroutine(ContactGroupDetailsFragment host, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.host = host;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactAvailabilityCoroutine coroutine = new ContactAvailabilityCoroutine(host, continuation);
        // A null or non-Boolean value fails here, before the body runs.
        coroutine.Z$0 = (Boolean) value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        boolean value = ((Boolean) p1).booleanValue();
        ((ContactAvailabilityCoroutine) create(value, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Propagates a failed resume result before the flag is used.
        ResultKt.throwOnFailure(result);
        boolean allowed = Z$0;

        LogHelper.logValue("isUserAvailabilityAllowed: ", allowed, STWLoggerHelper.LOGGER,
                Pair.create("ContactGroupDetailsFragmentKt", "initSubscriber"), "CONTACT");
        ContactDetailsState sharedAdapter = host.adapter;
        // When the fragment has no adapter yet, the flag is only logged. It is not kept for later,
        // so the adapter picks it up only from a later emission.
        if (sharedAdapter != null) {
            sharedAdapter.userAvailabilityAllowed.set(allowed);
        }
        return Unit.INSTANCE;
    }

}
