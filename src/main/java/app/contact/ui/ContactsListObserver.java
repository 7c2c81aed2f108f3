/*
 * Takes a contact list handed to this suspend lambda and pushes it into a VoIP search screen.
 * invoke builds a fresh instance through create, which stores the list in contacts, and then runs
 * invokeSuspend without suspending. invokeSuspend splits the list into favorites and the rest and
 * writes both onto the activity. It then refreshes the adapter with the current search text and
 * resets the tab switcher to its first tab before hiding it.
 */
package app.contact.ui;

import android.view.View;
import kotlin.Unit;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;
import kotlin.ResultKt;

public final class ContactsListObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create; holds the List being processed, typed Object to fit the Function2
     * signature.
     */
    public Object contacts;
    public final VoipSearchActivityKt activity;

    public ContactsListObserver(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ContactsListObserver contactsListObserver = new ContactsListObserver(this.activity, continuation);
        contactsListObserver.contacts = obj;
        return contactsListObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // create returns a new instance, so each call keeps its own list and the instance invoke
        // runs on is never changed; a value that is not a List throws ClassCastException here.
        ContactsListObserver contactsListObserver = (ContactsListObserver) create((List) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend never suspends, so the whole update finishes before invoke returns Unit.
        contactsListObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows only if obj is a failed Result; invoke always passes Unit, so
        // execution continues.
        ResultKt.throwOnFailure(obj);
        Iterable iterable = (List) this.contacts;
        ArrayList arrayList = new ArrayList<>();
        ArrayList arrayList2 = new ArrayList<>();
        // Contacts keep their input order within each list; an empty input yields two empty lists,
        // which are still stored and submitted.
        for (Object obj2 : iterable) {
            if (((STWContact) obj2).isFavorite()) {
                arrayList.add(obj2);
            } else {
                arrayList2.add(obj2);
            }
        }
        BaseSelectContactActivity activity = this.activity;
        activity.mCustomContactList = arrayList2;
        activity.mCustomFavoritesContactList = arrayList;
        // The search text is the view model's current value, which the cast lets through as null,
        // and it reaches the adapter before the new lists do.
        activity.getMCompanyContactAdapterKt().setSearchContent((String) activity.getViewModel().getSearchText().getValue());
        activity.getMCompanyContactAdapterKt().submitList(activity.getMCustomContactList(), activity.getMCustomFavoritesContactList());
        // Tab 0 is selected before the switcher is set GONE, so the screen stays on the first
        // tab's content with no way to switch.
        activity.getMBinding().contactsInclude.switchView.switchToTab(0);
        activity.getMBinding().contactsInclude.switchView.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }
}
