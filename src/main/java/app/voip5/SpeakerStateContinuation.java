/*
 * Each Boolean reaches invoke, which unboxes it, so a null argument throws NullPointerException
 * before create builds a fresh instance that holds the value in enabled. invokeSuspend then runs
 * at once and the method returns Unit.
 */
package app.voip5;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import calling.ui.SpeakerVolumeView;

/**
 * Forwards each speaker on or off value to the view, which must implement SpeakerVolumeView.
 */
public final class SpeakerStateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;
    public final BaseVoipActivity activity;

    public SpeakerStateContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SpeakerStateContinuation instance = new SpeakerStateContinuation(this.activity, continuation);
        // create unboxes again, so a direct call with null also fails here.
        instance.enabled = ((Boolean) obj).booleanValue();
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        value.booleanValue();
        SpeakerStateContinuation instance = (SpeakerStateContinuation) create(value, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Through invoke the argument is Unit, so nothing is rethrown here.
        ResultKt.throwOnFailure(obj);
        // There is no null check or logging here; both true and false reach setSpeakerEnabled, and
        // the view cast throws if the view does not implement SpeakerVolumeView.
        boolean z = this.enabled;
        ((SpeakerVolumeView) this.activity.getBaseVoipView()).setSpeakerEnabled(z);
        return Unit.INSTANCE;
    }
}
