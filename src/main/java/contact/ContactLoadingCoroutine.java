/*
 * Shows or hides the progress bar in the contact header according to each emitted loading flag.
 * invoke unboxes the flag and create stores it in Z$0 on a new instance. The body logs the flag
 * and switches the bar's visibility. Repeated values are harmless: emitting true twice simply sets
 * VISIBLE again.
 */
package contact;

import android.util.Pair;
import android.view.View;

import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactLoadingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The loading flag from the emission. A null argument fails during unboxing in invoke.
     */
    public boolean Z$0;
    public final ContactFragment fragment;

    public ContactLoadingCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactLoadingCoroutine coroutine = new ContactLoadingCoroutine(fragment, continuation);
        coroutine.Z$0 = (Boolean) value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        boolean value = ((Boolean) p1).booleanValue();
        ((ContactLoadingCoroutine) create(value, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        boolean loading = Z$0;

        // Logs the flag between the " loading: " and " " fragments.
        STWLoggerHelper.LOGGER.i(Pair.create("ContactFragmentKt", "initObservers"), "CONTACT", StringFormatter.format(loading, " loading: ", " "));
        // GONE rather than INVISIBLE, so the progress bar frees its layout space when loading ends.
        if (loading) {
            // Both branches check the same binding chain. A flag that arrives while the binding or
            // header is missing changes nothing, so the bar keeps whatever state it had last.
            if (fragment.binding != null && fragment.binding.header != null && fragment.binding.header.getRoot() != null)
                fragment.binding.header.progressBar.setVisibility(View.VISIBLE);
        } else {
            // Example: true followed by false shows the bar and then removes it. If the binding is
            // null when false arrives, the bar stays visible.
            if (fragment.binding != null && fragment.binding.header != null && fragment.binding.header.getRoot() != null)
                fragment.binding.header.progressBar.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }

}
