/*
 * Coroutine body that passes the first and last name of the captured contact to the captured
 * two-argument ActionDispatcher, then finishes with Unit without suspending. create copies the
 * dispatcher and contact into a fresh instance for each run.
 */
package app.dispatch3;

import app.callbacks.ActionDispatcher;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ContactNameCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 $dispatcher;
    public final ContactItem $item;

    public ContactNameCoroutine(ActionDispatcher actionDispatcher, ContactItem contactItem, Continuation continuation) {
        super(2, continuation);
        this.$dispatcher = actionDispatcher;
        this.$item = contactItem;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The field is typed as Function2, so it is cast back to ActionDispatcher to match the
        // constructor.
        return new ContactNameCoroutine((ActionDispatcher) this.$dispatcher, this.$item, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactNameCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ContactItem contactItem = this.$item;
        // A null contact is accepted; the dispatcher then receives null for both names instead of
        // the call failing.
        this.$dispatcher.invoke(contactItem != null ? contactItem.getFirstName() : null, contactItem != null ? contactItem.getLastName() : null);
        return Unit.INSTANCE;
    }
}
