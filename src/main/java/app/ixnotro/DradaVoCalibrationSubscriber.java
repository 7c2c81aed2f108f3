/*
 * Coroutine body that registers a listener for the calibration-finished event key. invokeSuspend
 * subscribes once through STWValviRoApi, passing an IxnoTroEventListener built with the held
 * LogNameMapper and the code 4, then completes without suspending. The listener, not this
 * coroutine, handles later events.
 */
package app.ixnotro;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

public final class DradaVoCalibrationSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LogNameMapper this$0;

    public DradaVoCalibrationSubscriber(LogNameMapper featureViewModel, Continuation<? super DradaVoCalibrationSubscriber> continuation) {
        super(2, (Continuation<Object>) (Continuation<?>) continuation);
        this.this$0 = featureViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the held LogNameMapper carries over; the scope argument is unused.
        return new DradaVoCalibrationSubscriber(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DradaVoCalibrationSubscriber) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The subscription uses a one-element key array; any further keys added there would share
        // the same listener.
        STWValviRoApi.INSTANCE.subscribeFor(new String[]{"man.down.calibration.finished"}, new IxnoTroEventListener(this.this$0, 4));
        return Unit.INSTANCE;
    }
}
