/*
 * A coroutine body that receives the full list of company contacts, stores it in the activity's
 * emptyList field, and asks the activity to filter that stored list by type. create copies the
 * incoming value into a new instance and invoke runs it at once, so each emission gets its own
 * instance.
 */
package app.contact.ui;

import android.util.Pair;

import kotlin.Unit;

import kotlin.ResultKt;

import com.dormeren.smartms.contact.activity.MBContactSelectionActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.List;

import kotlin.jvm.functions.Function2;

import logging.LogHelper;

/** Stores the company contacts on the activity and filters them. */
public final class CompanyContactsObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public Object companyContacts;
    public final MBContactSelectionActivity activity;

    public CompanyContactsObserver(MBContactSelectionActivity mbContactSelectionActivity,
                            Continuation continuation) {
        super(2, continuation);
        this.activity = mbContactSelectionActivity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Object cc = this.companyContacts;
        MBContactSelectionActivity activity = this.activity;
        List contacts = (List) cc;
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        // The list itself, not its size, is concatenated, so this logs the list's string form, and
        // a null list logs as "null".
        delegate.d(Pair.create("MBContactSelectionActivity", "initObservers"), "CONTACT", "all company contacts, size = " + contacts);
        int size;
        // A null list is replaced by an empty one, so this method never leaves emptyList null and
        // the filter always receives a list.
        if (contacts != null) {
            size = contacts.size();
            activity.emptyList = contacts;
        }
        else {
            activity.emptyList = kotlin.collections.CollectionsKt.emptyList();
            size = 0;
        }
            LogHelper.logValue("not filtered Search company contact list size = ", size, delegate,
                    Pair.create("MBContactSelectionActivity", "getCompanyContactList"), "CONTACT");

            // Runs after emptyList is assigned, so the filter works on the value just stored.
            activity.filterContactsByType(activity.emptyList);


        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        CompanyContactsObserver companyContactsObserver = new CompanyContactsObserver(activity, completion);
        companyContactsObserver.companyContacts = value;
        return companyContactsObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        return ((CompanyContactsObserver)create((List) v1,(Continuation) v2)).invokeSuspend(Unit.INSTANCE);
    }
}
