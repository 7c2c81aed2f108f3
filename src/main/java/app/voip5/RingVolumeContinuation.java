/*
 * Coroutine block that forwards each received Integer volume to the activity's view as the ring
 * volume. invoke casts the argument to Integer, uses create to build a new instance that stores it
 * in volume, and runs invokeSuspend straight away, returning Unit.
 */
package app.voip5;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import callview.RingVolumeCallback;

public final class RingVolumeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object volume;
    public final BaseVoipActivity activity;

    public RingVolumeContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = baseVoipActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RingVolumeContinuation instance = new RingVolumeContinuation(this.activity, continuation);
        instance.volume = obj;
        return instance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RingVolumeContinuation instance = (RingVolumeContinuation) create((Integer) obj, (Continuation) obj2);
        Unit unitValue = Unit.INSTANCE;
        instance.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Through invoke the argument is Unit, so this check passes.
        ResultKt.throwOnFailure(obj);
        Integer num = (Integer) this.volume;
        // Null is skipped. Any other value is passed on, boxed as a new Integer, to a view that
        // must implement RingVolumeCallback.
        if (num != null) {
            int intValue = num.intValue();
            ((RingVolumeCallback) this.activity.getBaseVoipView()).setRingVolume(new Integer(intValue));
        }
        return Unit.INSTANCE;
    }
}
