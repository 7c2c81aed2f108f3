/*
 * Passes each emitted group list to the contact fragment's suggestion adapter. create stores the
 * list in L$0 on a new instance, and invoke runs the body directly. The body never suspends and
 * always returns Unit.
 */
package contact;

import kotlin.ResultKt;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactGroupsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object L$0;
    public final ContactFragment fragment;

    public ContactGroupsCoroutine(ContactFragment fragment, Continuation getContactsCoroutine) {
        super(2, getContactsCoroutine);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContactGroupsCoroutine coroutine = new ContactGroupsCoroutine(fragment, continuation);
        coroutine.L$0 = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((ContactGroupsCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A raw List cast: the element types are not checked here, and a null value passes through
        // unchanged.
        List groups = (List) L$0;
        // Without a suggestion adapter the list is discarded and not kept for later.
        if (fragment.suggestionAdapter != null) {
            fragment.suggestionAdapter.setGroups(groups);
        }
        return Unit.INSTANCE;
    }

}
