package app.ptt;

import Fn.MutableStateFlow;

import Ll.PellaNor;

import Xl.UnitValue;

import bm.Continuation;

import cm.CoroutineSingletons;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;

import dm.SuspendLambda;

import lm.Function2;

/**
 * Subscribes to the floor-taken and floor-idle events when true and disposes the stored
 * subscription when false.
 */
public final class PttFloorSubscriber extends SuspendLambda implements Function2 {
    public boolean enabled;

    public PttFloorSubscriber(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PttFloorSubscriber pttFloorSubscriber = new PttFloorSubscriber(2, continuation);
        // The flag passed to invoke is kept here, because invokeSuspend reads only this field.
        pttFloorSubscriber.enabled = (Boolean) obj;
        return pttFloorSubscriber;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Boolean value = (Boolean) obj;
        value.booleanValue();
        PttFloorSubscriber pttFloorSubscriber = (PttFloorSubscriber) create(value, (Continuation) obj2);
        UnitValue unit = UnitValue.INSTANCE;
        pttFloorSubscriber.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed value carries a failure, before any subscription is touched.
        o0_2.A(obj);
        if (this.enabled) {
            MutableStateFlow sessionState = ChannelTailTimeManager.sessionState;
            // Overwrites the stored subscription without disposing an earlier one, so two true
            // values in a row leave the first subscription active.
            ChannelTailTimeManager.subscription = STWCallApi.INSTANCE.subscribeFor(new String[]{"voip.ptt.floor.taken", "voip.ptt.floor.idle"}, new PellaNor(2));
        } else {
            Disposable disposable = ChannelTailTimeManager.subscription;
            if (disposable != null) {
                // Dispose is skipped when no subscription exists; the field is not cleared
                // afterwards.
                disposable.dispose();
            }
        }
        return UnitValue.INSTANCE;
    }
}
