/*
 * Sets the left tab text of the contact header's switch view to each emitted company label. create
 * stores the value in L$0 on a new instance, and invoke runs the body directly. The body logs the
 * label and then applies it when the binding exists.
 */
package contact;

import text.StringFormatter;
import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import logging.LogHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactCompanyLabelCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the emitted label. The body casts it to String.
     */
    public Object L$0;
    public final ContactFragment fragment;

    public ContactCompanyLabelCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactCompanyLabelCoroutine coroutine = new ContactCompanyLabelCoroutine(fragment, continuation);
        coroutine.L$0 = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((ContactCompanyLabelCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A null label passes this cast unchanged and is both logged and handed to
        // setLeftTabString as null.
        String companyLabel = (String) L$0;
        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "initObservers"), "CONTACT", StringFormatter.concat(" companyLabel: ", companyLabel, " "));
        // Every link in the chain is checked. A label that arrives while the binding, header or
        // switchView is null is logged only and is not reapplied later.
        if (fragment.binding != null && fragment.binding.header != null && fragment.binding.header.switchView != null)
            fragment.binding.header.switchView.setLeftTabString(companyLabel);
        return Unit.INSTANCE;
    }

}
