/*
 * A coroutine body that runs for each list of searched company contacts. It splits the list into
 * favorite and non-favorite contacts, logs the list size, and passes both lists and the current
 * search query to the activity's company contact adapter. invoke builds a fresh instance through
 * create, which stores the incoming list in the contacts field, and then runs invokeSuspend on it,
 * so every emission is handled by its own instance.
 */
package app.contact.ui;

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

import logging.LogHelper;

/** Splits the searched company contacts into favorites and others for the adapter. */
public final class CompanyContactsFilterObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {
    /**
     * Set only by create and read once at the start of invokeSuspend.
     */
    public Object contacts;

    public final VCardSearchActivityKt activity;

    public CompanyContactsFilterObserver(VCardSearchActivityKt VCardSearchActivityKt,
                                  Continuation continuation) {
        super(2, continuation);
        this.activity = VCardSearchActivityKt;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Object contacts = this.contacts;
        VCardSearchActivityKt VCardSearchActivityKt = this.activity;
        List<STWContact> p2 = (List) contacts;
        int size;
        List favorites;
        List others;
        // A null list counts as empty: both halves share one empty list and the logged size is 0.
        if (p2 != null) {
            size = p2.size();
            favorites = new ArrayList<>();
            others = new ArrayList<>();
            // Input order is kept within each half, e.g. [A favorite, B, C favorite] gives
            // favorites [A, C] and others [B].
            for (STWContact contact : p2) {
                if (contact.isFavorite()) {
                    favorites.add(contact);
                    continue;
                }
                others.add(contact);
            }
        } else {
            favorites = kotlin.collections.CollectionsKt.emptyList();
            others = favorites;
            size = 0;
        }
        LogHelper.logValue("search company contact list size = ", size, STWLoggerHelper.LOGGER,
                Pair.create("VCardSearchActivityKt", "getSearchCompanyContact"), "CONTACT");
        // The query value is cast to String, so a null query reaches the adapter as null; it is
        // set before the lists are submitted.
        VCardSearchActivityKt.getCompanyContactAdapter().setSearchContent((String) VCardSearchActivityKt.getViewModel().searchQuery.getValue());
        VCardSearchActivityKt.getCompanyContactAdapter().submitList(others, favorites);

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        CompanyContactsFilterObserver companyContactsFilterObserver = new CompanyContactsFilterObserver(activity, completion);
        companyContactsFilterObserver.contacts = value;
        return companyContactsFilterObserver;
    }

    @Override
    public final Object invoke(Object v1, Object v2) {
        return ((CompanyContactsFilterObserver)create((List) v1, (Continuation) v2)).invokeSuspend(Unit.INSTANCE);
    }
}
