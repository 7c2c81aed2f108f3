package app.contact.ui;

import android.util.Pair;

import app.lazy.UnitValue;
import com.dormeren.smartms.contact.activity.ChannelContactDetailsActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import coroutine.Continuation;
import coroutine.intrinsic.CoroutineSingletons;
import coroutine.lambda.SuspendLambda;
import function.Function2;

/**
 * Closes the channel details screen as soon as walkie-talkie use is reported as not allowed.
 */
public final class WalkieTalkieObserver extends SuspendLambda implements Function2 {
    public boolean isWalkieTalkieAllowed;
    public final ChannelContactDetailsActivityKt activity;

    public WalkieTalkieObserver(ChannelContactDetailsActivityKt channelContactDetailsActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = channelContactDetailsActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        WalkieTalkieObserver walkieTalkieObserver = new WalkieTalkieObserver(this.activity, continuation);
        // The unboxing throws NullPointerException if the flow emits a null Boolean.
        walkieTalkieObserver.isWalkieTalkieAllowed = (Boolean) obj;
        return walkieTalkieObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        WalkieTalkieObserver walkieTalkieObserver = (WalkieTalkieObserver) create(bool, (Continuation) continuation);
        UnitValue unit = UnitValue.INSTANCE;
        walkieTalkieObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        com.google.crypto.tink.shaded.protobuf.o0_2.A(obj);
        boolean isWalkieTalkieAllowed = this.isWalkieTalkieAllowed;
        com.horcrux.svg.g0_2.x("isWalkieTalkieAllowed: ", isWalkieTalkieAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ChannelContactDetailsActivityKt", "initObservers"), "VOIP|VOIP_Channel");
        // A true value does nothing here; it never reopens a finished screen.
        if (!isWalkieTalkieAllowed) {
            this.activity.finish();
        }
        return UnitValue.INSTANCE;
    }
}
