/*
 * Coroutine body that builds the list of channel groups offered for an accessory and publishes it
 * to a ContactGroupsViewModel. It asks STWCallManager for all channel ids, drops those whose
 * decimal text appears in excludedChannelIds, looks up the group contact for each remaining id and
 * turns every usable one into a ChannelAccessoryItemData, marking the one whose id equals
 * selectedGroupId. The items are appended to the view model's list and then set as a SuccessState
 * on its state flow. invokeSuspend never suspends, so the whole load runs within one call.
 */
package app.accessories;

import kotlinx.coroutines.CoroutineScope;

import kotlin.collections.CollectionsKt;

import app.channel.ChannelAccessoryItemData;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.Unit;

import android.content.Context;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup;

import contact.status.SuccessState;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function2;

public final class ContactGroupsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final ContactGroupsViewModel viewModel;
    public final List excludedChannelIds;
    public final String selectedGroupId;

    /**
     * Argument order differs from field order: the String is the selected group id and the List is
     * the excluded ids, so create must pass them in exactly this order.
     */
    public ContactGroupsLoader(Context context, Continuation continuation, ContactGroupsViewModel contactGroupsViewModel, String str, List list) {
        super(2, continuation);
        this.context = context;
        this.viewModel = contactGroupsViewModel;
        this.excludedChannelIds = list;
        this.selectedGroupId = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ContactGroupsLoader(this.context, continuation, this.viewModel, this.selectedGroupId, this.excludedChannelIds);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ContactGroupsLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Iterable channelIds;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result; otherwise the incoming Unit
        // is ignored.
        ResultKt.throwOnFailure(obj);
        STWCallManager callManager = STWCallManager.getInstance();
        Context context = this.context;
        Iterable allChannelIds = callManager.getAllChannelIds(context, false, false);
        ArrayList items = new ArrayList();
        if (allChannelIds != null) {
            List list = this.excludedChannelIds;
            ArrayList filteredIds = new ArrayList();
            for (Object channelId : allChannelIds) {
                // Matching is by text: an id of 12 is dropped only if the list holds the string
                // "12".
                if (!list.contains(((Integer) channelId).toString())) {
                    filteredIds.add(channelId);
                }
            }
            channelIds = CollectionsKt.toList(filteredIds);
        } else {
            // With no channel ids no items are built, but an empty SuccessState is still published
            // below.
            channelIds = null;
        }
        if (channelIds != null) {
            Iterator it = channelIds.iterator();
            while (it.hasNext()) {
                STWGroup contactByGroupId = STWContactApi.INSTANCE.getContactByGroupId(context, ((Number) it.next()).intValue());
                // Skips ids with no group contact, groups that deny transmission and groups
                // without an id.
                if (contactByGroupId != null && !contactByGroupId.isTransmissionDenied() && contactByGroupId.getGroupId() != null) {
                    long groupId = contactByGroupId.getGroupId().longValue();
                    String displayName = contactByGroupId.getDisplayName();
                    if (displayName == null) {
                        displayName = "";
                    }
                    String selectedId = this.selectedGroupId;
                    // Selection needs a non-empty selectedGroupId that parses to this group's id,
                    // e.g. "42" selects group 42 only; a non-numeric id makes Long.parseLong throw
                    // NumberFormatException.
                    items.add(new ChannelAccessoryItemData(groupId, displayName, (selectedId == null || selectedId.length() == 0 || Long.parseLong(selectedId) != groupId) ? false : true));
                }
            }
        }
        ContactGroupsViewModel contactGroupsViewModel = this.viewModel;
        // Appends rather than replaces, so a second run adds its items after the first run's,
        // while the published SuccessState carries only this run's list.
        contactGroupsViewModel.items.addAll(items);
        MutableStateFlow mutableStateFlow;
        Object value;
        // Replaces whatever state is current, retrying if another writer changes it between the
        // read and the swap.
        do {
            mutableStateFlow = contactGroupsViewModel.mutableState;
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, new SuccessState(items)));
        return Unit.INSTANCE;
    }
}
