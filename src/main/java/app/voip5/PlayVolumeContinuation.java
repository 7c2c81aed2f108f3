/*
 * Coroutine block that passes each received Integer volume to the activity's view as the voice
 * volume, without logging it. invoke casts the argument to Integer, uses create to make a new
 * instance that holds it in volume, and runs invokeSuspend synchronously, returning Unit.
 */
package app.voip5;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import calling.ui.AmbientDispatcherContract;

    public final class PlayVolumeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
        public Object volume;
        public final BaseVoipActivity activity;

        public PlayVolumeContinuation(BaseVoipActivity baseVoipActivity, Continuation continuation) {
            super(2, continuation);
            this.activity = baseVoipActivity;
        }

        @Override
        public final Continuation create(Object obj, Continuation continuation) {
            PlayVolumeContinuation instance = new PlayVolumeContinuation(this.activity, continuation);
            instance.volume = obj;
            return instance;
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            PlayVolumeContinuation instance = (PlayVolumeContinuation) create((Integer) obj, (Continuation) obj2);
            Unit unitValue = Unit.INSTANCE;
            instance.invokeSuspend(unitValue);
            return unitValue;
        }

        @Override
        public final Object invokeSuspend(Object obj) {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            // Through invoke the argument is Unit, so nothing is rethrown here.
            ResultKt.throwOnFailure(obj);
            Integer num = (Integer) this.volume;
            // A null volume is ignored. Otherwise the view must implement
            // AmbientDispatcherContract or the cast throws, and the view receives the primitive
            // int.
            if (num != null) {
                int intValue = num.intValue();
                ((AmbientDispatcherContract) this.activity.getBaseVoipView()).setVoiceVolume(intValue);
            }
            return Unit.INSTANCE;
        }
    }
