/*
 * Applies each emitted company contact list to the activity. It stores the list as the activity's
 * selected contacts, or an empty list when the emission is null, and logs how many contacts
 * arrived. It then hands that stored list to updateCompanyContactList and re-applies the view
 * model's current search query to the company contact adapter. create binds the argument to a
 * fresh instance, and invoke runs that instance's invokeSuspend at once, so each emission is
 * handled in full within a single call.
 */
package app.contact.ui;

import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.ContactSelectedActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import logging.LogHelper;

import java.util.List;

public final class CompanyContactListUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The list argument bound by create; it may be null, and invokeSuspend reads it once.
     */
    public Object value;
    public final ContactSelectedActivity activity;

    public CompanyContactListUpdater(ContactSelectedActivity contactSelectedActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = contactSelectedActivity;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        // A new instance per call keeps each emission's list and continuation separate from
        // earlier ones, since only the activity reference is shared.
        CompanyContactListUpdater companyContactListUpdater = new CompanyContactListUpdater(this.activity, continuation);
        companyContactListUpdater.value = argument;
        return companyContactListUpdater;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        // The argument is cast to List, so a value of another type fails with ClassCastException
        // before any work is done.
        return ((CompanyContactListUpdater) create((List) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result is a failure; invoke always passes Unit, so that path
        // continues.
        ResultKt.throwOnFailure(result);
        List list = (List) this.value;
        int i = ContactSelectedActivity.DEFAULT_VALUE;
        ContactSelectedActivity contactSelectedActivity = this.activity;
        int contactCount = 0;
        // A list of 5 is stored as is and logged as 5; a null list becomes an empty list and is
        // logged as 0.
        if (list != null) {
            int size = list.size();
            contactSelectedActivity.selectedContacts = list;
            contactCount = size;
        } else {
            contactSelectedActivity.selectedContacts = kotlin.collections.CollectionsKt.emptyList();
        }
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("ContactSelectedActivityKt", "getCompanyContact");
        LogHelper.logValue("not filtered company contact list size = ", contactCount, loggerDelegate, pair, "CONTACT");
        // Reads selectedContacts rather than the local list, so a null emission still passes a
        // non-null empty list.
        contactSelectedActivity.updateCompanyContactList(contactSelectedActivity.selectedContacts);
        contactSelectedActivity.getCompanyContactAdapter().setSearchContent((String) contactSelectedActivity.getViewModel().searchQuery.getValue());
        return Unit.INSTANCE;
    }
}
