/*
 * Receives the current participant list, logs its size as a warning, and submits it to the held
 * ParticipantListAdapter. invoke creates a fresh instance through create, which stores the list in
 * participants, and runs invokeSuspend directly. No step suspends, so the submit happens within
 * the invoke call and Unit is returned.
 */
package app.ptt2;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import viewholders.ParticipantListAdapter;

import java.util.List;

public final class ParticipantListSubmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set only by create on the new instance and read back as a List in invokeSuspend.
     */
    public Object participants;
    public final ParticipantListAdapter adapter;

    @Override
    public final Object invoke(Object list, Object obj) {
        // Each call works on its own copy, so the adapter field is shared but the list is not.
        ParticipantListSubmitter participantListSubmitter = (ParticipantListSubmitter) create((List) list, (Continuation) obj);
        Unit unitValue = Unit.INSTANCE;
        participantListSubmitter.invokeSuspend(unitValue);
        return unitValue;
    }

    public ParticipantListSubmitter(ParticipantListAdapter participantListAdapter, Continuation continuation) {
        super(2, continuation);
        this.adapter = participantListAdapter;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ParticipantListSubmitter participantListSubmitter = new ParticipantListSubmitter(this.adapter, continuation);
        participantListSubmitter.participants = obj;
        return participantListSubmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        List list = (List) participants;
        // list.size() requires a non-null list; a null list throws here before anything is
        // submitted.
        STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "initView"), "PTT_CALL", "participant list: " + list.size());
        // The whole list is handed over as given; the adapter, not this code, decides what
        // changed.
        this.adapter.submitList(list);
        return Unit.INSTANCE;
    }
}
