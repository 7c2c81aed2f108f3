/*
 * Forwards each accept-button UI state it receives to the video call view, as a coroutine lambda
 * body taking one value plus its continuation. create stores the value on a new instance bound to
 * the same activity, invoke builds that instance and runs it at once, and invokeSuspend casts the
 * stored value back and hands it to the activity's view, finishing without suspending.
 */
package app.call.video;

import app.calltype.AcceptButtonUiState;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView;

public final class VoIPVideoCallUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object acceptState;
    public final BaseVideoCallActivity controller;

    public VoIPVideoCallUpdater(BaseVideoCallActivity controller, Continuation completion) {
        super(2, completion);
        this.controller = controller;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // A fresh instance per value keeps the state of one emission off the instance that
        // received the call.
        VoIPVideoCallUpdater updater = new VoIPVideoCallUpdater(controller, completion);
        updater.acceptState = value;
        return updater;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        VoIPVideoCallUpdater updater = (VoIPVideoCallUpdater) create((AcceptButtonUiState) o, (Continuation) o1);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is not returned; invoke always yields Unit.
        updater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result carries a failure, so the view is only updated on a
        // normal resume.
        ResultKt.throwOnFailure(o);
        AcceptButtonUiState state = (AcceptButtonUiState) this.acceptState;
        int initialState = BaseVideoCallActivity.INITIAL_STATE;
        ((VoIPVideoCallView) controller.baseVoipView).onAcceptButtonChanges(state);
        return Unit.INSTANCE;
    }
}
