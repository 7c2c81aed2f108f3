/*
 * Refreshes the search screen's contact adapter from each emitted contact list. It logs the size,
 * applies the current search text to the adapter, and splits a non-null list into favorites and
 * others before submitting both. Finally it shows the empty state view only when the adapter has
 * no items and the search text is not empty. A null emission still logs, updates the query and
 * re-evaluates the empty state, but it leaves the adapter's lists as they were.
 */
package app.contact.ui;

import android.view.View;
import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public final class SmartMsContactsRefresher extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The emitted list, which may be null; create binds it and invokeSuspend reads it once.
     */
    public Object value;
    public final VoipSearchActivityKt activity;

    public SmartMsContactsRefresher(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        SmartMsContactsRefresher smartMsContactsRefresher = new SmartMsContactsRefresher(this.activity, continuation);
        smartMsContactsRefresher.value = argument;
        return smartMsContactsRefresher;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        return ((SmartMsContactsRefresher) create((List) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        List<? extends STWContact> list = (List) this.value;
        VoipSearchActivityKt voipSearchActivityKt = this.activity;
        voipSearchActivityKt.getClass();
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("VoipSearchActivityKt", "getSmartMsContact");
        // A null list logs a null size instead of failing.
        LogHelper.logValue("new refresh smartMs contacts, size = ", list != null ? Integer.valueOf(list.size()) : null, loggerDelegate, pair, "CONTACT");
        // The search text is applied even when the list is null, so the adapter's query stays
        // current.
        voipSearchActivityKt.getMSmartMSContactAdapterKt().setSearchContent((String) voipSearchActivityKt.getViewModel().getSearchText().getValue());
        // With a null list submitList is skipped, and getItemCount below reflects the previously
        // submitted content.
        if (list != null) {
            ArrayList favorites = new ArrayList();
            ArrayList others = new ArrayList();
            // The partition keeps input order: [A, B fav] gives favorites [B] and others [A].
            for (Object contact : list) {
                if (((STWContact) contact).isFavorite()) {
                    favorites.add(contact);
                } else {
                    others.add(contact);
                }
            }
            voipSearchActivityKt.getMSmartMSContactAdapterKt().submitList(others, favorites);
        }
        // With 0 items and text "ab" the empty state is shown; with 0 items and "" it is hidden,
        // as it is with 3 items. The text is cast to CharSequence, so a null value would throw on
        // length().
        if (voipSearchActivityKt.getMSmartMSContactAdapterKt().getItemCount() == 0 && ((CharSequence) voipSearchActivityKt.getViewModel().getSearchText().getValue()).length() > 0) {
            voipSearchActivityKt.getMBinding().contactsInclude.emptyStateView.setVisibility(View.VISIBLE);
        } else {
            voipSearchActivityKt.getMBinding().contactsInclude.emptyStateView.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
