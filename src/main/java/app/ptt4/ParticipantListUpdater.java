package app.ptt4;

import app.lazy.UnitValue;

import android.util.Pair;

import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import continuations.SuspendLambda;
import functions.Function2;
import viewholders.ParticipantListAdapter;

import java.util.List;

/**
 * Pushes each emitted participant list into the adapter.
 */
public final class ParticipantListUpdater extends SuspendLambda implements Function2
{
    public Object participants;
    public final ParticipantListAdapter adapter;

    public ParticipantListUpdater(final ParticipantListAdapter adapter, final Continuation continuation) {
        super(2, continuation);
        this.adapter = adapter;
    }

    @Override
    public final Continuation create(final Object participants, final Continuation continuation) {
        // Each emission gets a fresh instance holding that list, so concurrent emissions don't
        // share state.
        final ParticipantListUpdater participantListUpdater = new ParticipantListUpdater(this.adapter, continuation);
        participantListUpdater.participants = participants;
        return participantListUpdater;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final ParticipantListUpdater participantListUpdater = (ParticipantListUpdater)this.create((List)o, (Continuation) o2);
        final UnitValue instance = UnitValue.INSTANCE;
        // Runs the body straight away. It never suspends, so Unit is returned right after.
        participantListUpdater.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If resumed with a failure result, it rethrows it before touching the list.
        ProtobufUtil.throwOnFailure(o);
        final List list = (List)this.participants;
        // The list must be non-null, because its size is logged before submission.
        STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "initView"), "PTT_CALL", "participant list: " + list.size());
        this.adapter.submitList(list);
        return UnitValue.INSTANCE;
    }
}
