/*
 * Suspend lambda that takes each new participant list, logs its size and passes it to a
 * ParticipantListAdapter. invoke creates a fresh instance holding the list and runs its body
 * straight away, so nothing suspends.
 */
package app.ptt4;

import kotlin.Unit;

import android.util.Pair;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import viewholders.ParticipantListAdapter;

import java.util.List;

public final class ParticipantListUpdater extends SuspendLambda implements Function2<Object, Object, Object>
{
    public Object participants;
    public final ParticipantListAdapter adapter;

    public ParticipantListUpdater(final ParticipantListAdapter adapter, final Continuation continuation) {
        super(2, continuation);
        this.adapter = adapter;
    }

    @Override
    public final Continuation create(final Object participants, final Continuation continuation) {
        // Only adapter is copied; participants is set per call.
        final ParticipantListUpdater participantListUpdater = new ParticipantListUpdater(this.adapter, continuation);
        participantListUpdater.participants = participants;
        return participantListUpdater;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // The first argument is cast to List, so a value of any other type throws
        // ClassCastException here.
        final ParticipantListUpdater participantListUpdater = (ParticipantListUpdater)this.create((List)o, (Continuation) o2);
        final Unit instance = Unit.INSTANCE;
        participantListUpdater.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        final List list = (List)this.participants;
        // size() requires a non-null list. An empty list logs 0 and is still submitted.
        STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "initView"), "PTT_CALL", "participant list: " + list.size());
        // The adapter receives this same list object.
        this.adapter.submitList(list);
        return Unit.INSTANCE;
    }
}
