/*
 * Coroutine body that turns the floor-event subscription on or off from a Boolean. With true, it
 * subscribes through the call API's subscribeFor to the floor-taken and floor-idle events with a
 * PellaNor(2) handler, and keeps the returned Disposable in ChannelTailTimeManager.subscription.
 * With false, it disposes whatever subscription is stored there. It never suspends and returns
 * Unit.
 */
package app.ptt;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.dispatch6.PellaNor;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class PttFloorSubscriber extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean enabled;

    public PttFloorSubscriber(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PttFloorSubscriber pttFloorSubscriber = new PttFloorSubscriber(2, continuation);
        pttFloorSubscriber.enabled = (Boolean) obj;
        return pttFloorSubscriber;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        // Unboxes the argument, so a null Boolean throws NullPointerException before any instance
        // is built.
        value.booleanValue();
        PttFloorSubscriber pttFloorSubscriber = (PttFloorSubscriber) create(value, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        pttFloorSubscriber.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        if (this.enabled) {
            MutableStateFlow sessionState = ChannelTailTimeManager.sessionState;
            // Each call with true writes its new Disposable over the previously stored reference.
            ChannelTailTimeManager.subscription = STWCallApi.INSTANCE.subscribeFor(new String[]{"voip.ptt.floor.taken", "voip.ptt.floor.idle"}, new PellaNor(2));
        } else {
            Disposable disposable = ChannelTailTimeManager.subscription;
            // When nothing has been stored yet, a call with false does nothing.
            if (disposable != null) {
                disposable.dispose();
            }
        }
        return Unit.INSTANCE;
    }
}
