/*
 * A coroutine body that receives refreshed contacts and logs their count. It then splits them into
 * favorites and others and submits both to the activity's contact adapter, followed by the current
 * search query. A null list is only logged, and the adapter keeps whatever it held. create stores
 * the value in a fresh instance and invoke runs it.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;

import kotlin.ResultKt;


import com.dormeren.smartms.contact.activity.VCardSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

/** Splits the refreshed SmartMS contacts into favorites and others for the adapter. */
public final class SmartMsContactsObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {

    public Object smartMsContacts;
    public final VCardSearchActivityKt activity;

    public SmartMsContactsObserver(VCardSearchActivityKt VCardSearchActivityKt,
                            Continuation continuation) {
        super(2, continuation);
        this.activity = VCardSearchActivityKt;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Object cc = this.smartMsContacts;
        VCardSearchActivityKt VCardSearchActivityKt = this.activity;
        List<STWContact> p1 = (List) cc;
        // The size is logged as null when the list itself is null.
        LogHelper.logValue("new refresh smartMs contacts, size = ", p1 != null ? Integer.valueOf(p1.size()) : null,
                STWLoggerHelper.LOGGER, Pair.create("VCardSearchActivityKt", "getSmartMsContact"), "CONTACT");
        // Nothing is submitted for a null list, so the adapter's previous contents and search text
        // stay as they were.
        if (p1 != null) {
            ArrayList favorites = new ArrayList<>();
            ArrayList others = new ArrayList<>();
            // Order is kept within each half, e.g. [A, B favorite, C] gives favorites [B] and
            // others [A, C].
            for (STWContact contact : p1) {
                if (contact.isFavorite()) {
                    favorites.add(contact);
                    continue;
                }
                others.add(contact);
            }
            // Here the lists are submitted first and the search text is set afterwards.
            VCardSearchActivityKt.getSmartMSContactAdapter().submitList(others, favorites);
            VCardSearchActivityKt.getSmartMSContactAdapter().setSearchContent((String) VCardSearchActivityKt.getViewModel().searchQuery.getValue());
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SmartMsContactsObserver smartMsContactsObserver = new SmartMsContactsObserver(activity, completion);
        smartMsContactsObserver.smartMsContacts = value;
        return smartMsContactsObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        return ((SmartMsContactsObserver)create((List) v1, (Continuation) v2)).invokeSuspend(Unit.INSTANCE);
    }
}
