/*
 * Coroutine step for a group call activity that logs whether inviting is available and enables or
 * disables adding participants to match. invoke unboxes the emitted Boolean, create copies it into
 * a new instance bound to the same BaseGroupVoIPActivity, and invokeSuspend delivers it.
 */
package app.voip5;

import logging.LogHelper;
import android.util.Pair;

import callview.InviteAvailableListener;
import kotlin.ResultKt;
import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.Unit;

public final class InviteAvailableCollector extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public boolean value;
    /**
     * Owner is a BaseGroupVoIPActivity, unlike the BaseVoipActivity owners of the other collectors
     * here.
     */
    public final BaseGroupVoIPActivity owner;

    public InviteAvailableCollector(BaseGroupVoIPActivity baseGroupVoIPActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = baseGroupVoIPActivity;
    }

    @Override
    public final Object invoke(Object bool, Object continuation) {
        return ((InviteAvailableCollector) create(Boolean.valueOf(((Boolean) bool).booleanValue()), (kotlin.coroutines.Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        InviteAvailableCollector inviteAvailableCollector = new InviteAvailableCollector(this.owner, continuation);
        inviteAvailableCollector.value = ((Boolean) obj).booleanValue();
        return inviteAvailableCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the result passed in is a failure, before anything is logged.
        ResultKt.throwOnFailure(obj);
        boolean z = this.value;
        LogHelper.logValue("isInviteAvailable: $", z, STWLoggerHelper.LOGGER, Pair.create("BaseGroupVoIPActivity", "initEvent"), "VOIP");
        ((InviteAvailableListener) this.owner.getBaseVoipView()).setAddParticipantEnabled(z);
        return Unit.INSTANCE;
    }
}
