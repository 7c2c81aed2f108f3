/*
 * Splits each emitted contact list into favorites and non-favorites and submits both to the
 * activity's contact adapter. Before submitting, it copies the view model's current search query
 * into the adapter. As in the other handlers, create binds the list to a new instance and invoke
 * runs it straight away.
 */
package app.contact.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ContactFavoritesPartitioner extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The emitted list, bound by create and read once in invokeSuspend.
     */
    public Object value;
    public final ContactSelectedActivity activity;

    public ContactFavoritesPartitioner(ContactSelectedActivity contactSelectedActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = contactSelectedActivity;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        ContactFavoritesPartitioner contactFavoritesPartitioner = new ContactFavoritesPartitioner(this.activity, continuation);
        contactFavoritesPartitioner.value = argument;
        return contactFavoritesPartitioner;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        return ((ContactFavoritesPartitioner) create((List) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        List list = (List) this.value;
        int i = ContactSelectedActivity.DEFAULT_VALUE;
        ContactSelectedActivity contactSelectedActivity = this.activity;
        contactSelectedActivity.getClass();
        ArrayList favorites = new ArrayList();
        ArrayList others = new ArrayList();
        // The list is iterated with no null check, so a null emission throws NullPointerException
        // here.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Order within each group is preserved: [A fav, B, C fav] gives favorites [A, C] and
            // others [B].
            if (((STWContact) next).isFavorite()) {
                favorites.add(next);
            } else {
                others.add(next);
            }
        }
        // The query is set first, so the adapter already holds the current query when submitList
        // runs.
        contactSelectedActivity.getSmartMSContactAdapter().setSearchContent((String) contactSelectedActivity.getViewModel().searchQuery.getValue());
        // Non-favorites are the first argument and favorites the second.
        contactSelectedActivity.getSmartMSContactAdapter().submitList(others, favorites);
        return Unit.INSTANCE;
    }
}
