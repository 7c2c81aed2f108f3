/*
 * Applies emitted prearranged contacts to the search screen's selection, but only when the
 * activity is in a prearranged call. It appends the contacts to the contact list holder's items
 * and reports the new count to its listener, if one is set. It also records the list as
 * preselected. It then gives the company contact adapter the holder as its selector and forces a
 * full rebind.
 */
package app.contact.ui;

import android.util.Pair;

import app.contact.ui2.AdapterSelector;
import app.contact.ui2.ContactsAdapter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import logging.LogHelper;

import java.util.List;

public final class VoipPrearrangedContactsObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The emitted contact list, bound by create; a null list would fail at size() when
     * isPrearrangedCall is true.
     */
    public Object value;
    public final VoipSearchActivityKt activity;

    public VoipPrearrangedContactsObserver(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        VoipPrearrangedContactsObserver observer = new VoipPrearrangedContactsObserver(this.activity, continuation);
        observer.value = argument;
        return observer;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        return ((VoipPrearrangedContactsObserver) create((List) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        List list = (List) this.value;
        VoipSearchActivityKt voipSearchActivityKt = this.activity;
        // Outside a prearranged call the emission is ignored entirely.
        if (voipSearchActivityKt.isPrearrangedCall) {
            STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
            Pair pair = Pair.create("VoipSearchActivityKt", "initObservers");
            LogHelper.logValue("prearrangedSelectedContacts ", list.size(), loggerDelegate, pair, "CONTACT");
            AdapterSelector adapterSelector = voipSearchActivityKt.getContactListHolder();
            // If there is no holder, the selection update is skipped, but the adapter below still
            // gets a null selector and a refresh.
            if (adapterSelector != null) {
                // Items are appended, not replaced, so repeated emissions can add the same
                // contacts again. For example, a holder with 2 items and a list of 3 ends with 5
                // items, and the listener receives 5.
                adapterSelector.items.addAll(list);
                Function1 countListener = adapterSelector.onCountChanged;
                if (countListener != null) {
                    countListener.invoke(Integer.valueOf(adapterSelector.items.size()));
                }
                // Unlike items, preselected is replaced with the latest list.
                adapterSelector.preselected = list;
            }
            ContactsAdapter companyContactAdapter = voipSearchActivityKt.getMCompanyContactAdapterKt();
            // notifyDataSetChanged follows the selector change so all rows are rebound against the
            // new selector.
            companyContactAdapter.selector = voipSearchActivityKt.getContactListHolder();
            companyContactAdapter.notifyDataSetChanged();
        }
        return Unit.INSTANCE;
    }
}
