/*
 * Coroutine step that logs the size of an emitted participant list and submits it to a list
 * adapter. invoke casts the value to List, create stores it in a new instance bound to the same
 * adapter, and invokeSuspend logs the size and submits it.
 */
package app.voip5;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import java.util.List;
import logging.LogHelper;
import viewholders.ParticipantListAdapter;
import kotlin.Unit;

public final class ParticipantListCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public Object value;
    /**
     * The owner here is the adapter itself, not an activity.
     */
    public final ParticipantListAdapter owner;

    public ParticipantListCollector(ParticipantListAdapter participantListAdapter, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = participantListAdapter;
    }

    @Override
    public final Object invoke(Object list, Object continuation) {
        return ((ParticipantListCollector) create((List) list, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        ParticipantListCollector participantListCollector = new ParticipantListCollector(this.owner, continuation);
        participantListCollector.value = obj;
        return participantListCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed result before the list is read.
        ResultKt.throwOnFailure(obj);
        List list = (List) this.value;
        // A null list throws NullPointerException here, before submitList is reached.
        LogHelper.logValue("participant list size : ", list.size(), STWLoggerHelper.LOGGER, Pair.create("BaseGroupVoIPActivity", "initView"), "VOIP");
        // The same list object is handed over; an empty list is submitted like any other.
        this.owner.submitList(list);
        return Unit.INSTANCE;
    }
}
