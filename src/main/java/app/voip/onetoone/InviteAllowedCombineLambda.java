/*
 * Combines an invite-permission flag, the current call state and an all-invited flag into one
 * boolean, which it writes to the repository's participantsReadyFlow. invoke copies the three
 * inputs into a new instance and runs invokeSuspend at once. invokeSuspend logs the inputs and
 * computes the result without suspending. The boolean reaches callers only through the flow;
 * invoke itself returns Unit.
 */
package app.voip.onetoone;

import kotlin.Unit;

import android.util.Pair;

import app.callstate.CallState;
import app.callstate.Calling;
import app.callstate.InCall;
import app.callstate.Ringing2;
import app.callstate.Stopped;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class InviteAllowedCombineLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function4<Object, Object, Object, Object, Object> {
    public boolean canInvite;
    public boolean allParticipantsInvited;
    public CallState sessionState;
    public final GroupCallRepositoryImp repository;

    public InviteAllowedCombineLambda(GroupCallRepositoryImp repository, kotlin.coroutines.Continuation continuation) {
        super(4, continuation);
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        InviteAllowedCombineLambda lambda = new InviteAllowedCombineLambda(this.repository, (kotlin.coroutines.Continuation) obj4);
        // Unboxing means the first and third arguments must be non-null Booleans; the second is
        // the call state.
        lambda.canInvite = (Boolean) obj;
        lambda.sessionState = (CallState) obj2;
        lambda.allParticipantsInvited = (Boolean) obj3;
        kotlin.Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean canInvite = this.canInvite;
        CallState sessionState = this.sessionState;
        boolean allInvited = this.allParticipantsInvited;
        STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeInviteAllowedFlow"), "VOIP",
                new StringBuilder("combine : canInvite = ").append(canInvite).append(" - sessionState = ")
                        .append(sessionState).append(" - isAllParticipantInvited = ").append(allInvited).append(" ").toString());
        // Starts false, so every rejected case below still writes false to the flow instead of
        // skipping the update.
        Boolean allowed = Boolean.FALSE;
        // The invite is allowed only if invites are permitted, not everyone is invited yet, and
        // the state is not Stopped, Calling or Ringing2. For example, canInvite true, state InCall
        // and allInvited false pass this check.
        if (canInvite && !(sessionState instanceof Stopped) && !(sessionState instanceof Calling)
                && !(sessionState instanceof Ringing2) && !allInvited) {
            // An InCall state also needs the call to be neither on hold nor reconnecting; for
            // example, onHold true yields false.
            if (!(sessionState instanceof InCall)) {
                allowed = Boolean.TRUE;
            } else {
                InCall inCall = (InCall) sessionState;
                if (!inCall.onHold && !inCall.reconnecting) {
                    allowed = Boolean.TRUE;
                }
            }
        }
        MutableStateFlow flow = this.repository.participantsReadyFlow;
        flow.setValue(allowed);
        return Unit.INSTANCE;
    }
}
