/*
 * Coroutine body that takes a channel duration, logs it, and launches a PttTimeoutCoroutine with
 * that duration and the PTT button in the owner's lifecycle scope. create copies the owner and
 * button into a new instance and stores the value in duration. invoke calls create and then runs
 * invokeSuspend directly, so each value causes one launch. The body never suspends and returns
 * Unit.
 */
package app.ptt6;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import logging.LogHelper;
import kotlin.ResultKt;
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChannelDurationCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LifecycleOwner lifecycleOwner;
    public final MvvmPTTButton pttButton;

    /**
     * Set by create before invokeSuspend reads it; an instance built only by the constructor holds
     * 0.
     */
    public long duration;

    public ChannelDurationCollector(final LifecycleOwner lifecycleOwner, final Continuation $completion, final MvvmPTTButton pttButton) {
        super(2, $completion);
        this.lifecycleOwner = lifecycleOwner;
        this.pttButton = pttButton;
    }

    @Override
    public Object invokeSuspend(Object $result) {
        Object $prevResult = $result;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result before any logging or launching.
        ResultKt.throwOnFailure($prevResult);
        long channelTileTimeDuration = duration;

        STWLoggerHelper.LOGGER.d(Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached"), "VOIP_PTT",
                LogHelper.withPrefix(channelTileTimeDuration, "channelTileTimeDuration :  "));

        // launch returns at once, and the timeout coroutine belongs to the lifecycle scope, so it
        // is cancelled when that lifecycle is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PttTimeoutCoroutine(channelTileTimeDuration, pttButton, null));

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(final Object value, final Continuation $completion) {
        final ChannelDurationCollector lambda = new ChannelDurationCollector(this.lifecycleOwner, $completion, this.pttButton);
        // value must be a Number; for example, 30 gives duration 30L.
        lambda.duration = ((Number) value).longValue();
        return lambda;
    }

    @Nullable
    public Object invoke(Object p1, Object p2) {
        long longValue = ((Number) p1).longValue();
        ChannelDurationCollector lambda = (ChannelDurationCollector) create(Long.valueOf(longValue), (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is discarded because this body never returns
        // COROUTINE_SUSPENDED.
        lambda.invokeSuspend(unit);
        return unit;
    }
}
