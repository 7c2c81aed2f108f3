package app.voip5;

import android.util.Pair;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import java.util.List;
import logging.LogHelper;
import viewholders.ParticipantListAdapter;

/**
 * Per-value handler that logs the size of each participant list and submits it to the adapter.
 */
public final class ParticipantListCollector extends dm.i_2 implements lm.c_2 {
    public Object value;
    public final ParticipantListAdapter owner;

    public ParticipantListCollector(ParticipantListAdapter participantListAdapter, bm.d_2 continuation) {
        super(2, continuation);
        this.owner = participantListAdapter;
    }

    @Override
    public final Object invoke(Object list, Object continuation) {
        // The cast fails if the emitted object is not a List; a null passes through.
        return ((ParticipantListCollector) create((List) list, (bm.d_2) continuation)).invokeSuspend(Xl.m_2.a);
    }

    @Override
    public final bm.d_2 create(Object obj, bm.d_2 continuation) {
        ParticipantListCollector participantListCollector = new ParticipantListCollector(this.owner, continuation);
        participantListCollector.value = obj;
        return participantListCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resume value before the list is read.
        o0_2.A(obj);
        List list = (List) this.value;
        // The size call here throws on a null list before anything is submitted.
        LogHelper.logInt("participant list size : ", list.size(), STWLoggerHelper.LOGGER, Pair.create("BaseGroupVoIPActivity", "initView"), "VOIP");
        // The list is submitted as received, with no copy made.
        this.owner.submitList(list);
        return Xl.m_2.a;
    }
}
