/*
 * Handles emitted readiness flags for the search screen's contact bottom bar. It acts only on
 * true, and only when selectMode is 17 and callActionEnabled is set. In that case it clears
 * callActionEnabled and moves the bar's animation view to frame 1.
 */
package app.contact.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class VoipPendingFocusUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The flag for one emission, unboxed by create.
     */
    public boolean ready;
    public final VoipSearchActivityKt activity;

    public VoipPendingFocusUpdater(VoipSearchActivityKt voipSearchActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = voipSearchActivityKt;
    }

    @Override
    public final Continuation create(Object argument, Continuation continuation) {
        VoipPendingFocusUpdater updater = new VoipPendingFocusUpdater(this.activity, continuation);
        updater.ready = ((Boolean) argument).booleanValue();
        return updater;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object argument, Object continuation) {
        ((Boolean) argument).booleanValue();
        return ((VoipPendingFocusUpdater) create((Boolean) argument, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // A false emission does nothing.
        if (this.ready) {
            VoipSearchActivityKt voipSearchActivityKt = this.activity;
            // Clearing callActionEnabled makes this a one-shot step: later true emissions skip it
            // until callActionEnabled is set to true again.
            if (voipSearchActivityKt.selectMode == 17 && voipSearchActivityKt.callActionEnabled) {
                voipSearchActivityKt.callActionEnabled = false;
                voipSearchActivityKt.getMBinding().contactsInclude.contactBottomBar.getAnimationView().setFrame(1);
            }
        }
        return Unit.INSTANCE;
    }
}
