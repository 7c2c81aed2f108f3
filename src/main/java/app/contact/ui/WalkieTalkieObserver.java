/*
 * Closes a channel contact details screen when walkie-talkie use is not allowed. invoke wraps each
 * Boolean in a new instance and runs invokeSuspend at once. That logs the value under the
 * VOIP|VOIP_Channel tag and calls finish on the activity only when the value is false.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import kotlin.Unit;
import com.dormeren.smartms.contact.activity.ChannelContactDetailsActivityKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

public final class WalkieTalkieObserver extends SuspendLambda implements Function2<Object, Object, Object> {
    public boolean isWalkieTalkieAllowed;
    public final ChannelContactDetailsActivityKt activity;

    public WalkieTalkieObserver(ChannelContactDetailsActivityKt channelContactDetailsActivityKt, Continuation continuation) {
        super(2, continuation);
        this.activity = channelContactDetailsActivityKt;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        WalkieTalkieObserver walkieTalkieObserver = new WalkieTalkieObserver(this.activity, continuation);
        // Unboxing throws NullPointerException if a null Boolean is passed.
        walkieTalkieObserver.isWalkieTalkieAllowed = (Boolean) obj;
        return walkieTalkieObserver;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Boolean bool = (Boolean) obj;
        WalkieTalkieObserver walkieTalkieObserver = (WalkieTalkieObserver) create(bool, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        walkieTalkieObserver.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        boolean isWalkieTalkieAllowed = this.isWalkieTalkieAllowed;
        LogHelper.logValue("isWalkieTalkieAllowed: ", isWalkieTalkieAllowed, STWLoggerHelper.LOGGER,
                Pair.create("ChannelContactDetailsActivityKt", "initObservers"), "VOIP|VOIP_Channel");
        // A true value leaves the screen untouched. Each value is handled on its own, so a later
        // true does not reopen a screen that an earlier false has already finished.
        if (!isWalkieTalkieAllowed) {
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
