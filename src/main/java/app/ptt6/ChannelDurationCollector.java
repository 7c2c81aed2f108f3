package app.ptt6;

import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.L_2;
import androidx.lifecycle.v0_2;

import app.coroutine.cont.Continuation;
import app.coroutine.launch.CoroutineLauncher;
import app.coroutine.state.CoroutineSingletons;
import app.coroutine.suspend.SuspendLambda;
import app.function.Function2;
import app.lazy.UnitValue;
import app.log.LogHelper;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Suspend lambda that receives a channel duration and starts a PttTimeoutCoroutine bound to the
 * lifecycle owner's scope.
 */
public final class ChannelDurationCollector extends SuspendLambda implements Function2 {
    public final L_2 lifecycleOwner;
    public final MvvmPTTButton pttButton;

    public long duration;

    public ChannelDurationCollector(final L_2 lifecycleOwner, final Continuation $completion, final MvvmPTTButton pttButton) {
        super(2, $completion);
        this.lifecycleOwner = lifecycleOwner;
        this.pttButton = pttButton;
    }

    @Override
    public Object invokeSuspend(Object $result) {
        Object $prevResult = $result;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A($prevResult);
        // duration is set by create before invokeSuspend runs; a fresh instance left at 0 would
        // launch with zero.
        long channelTileTimeDuration = duration;

        STWLoggerHelper.LOGGER.d(Pair.create("MvvmPTTButton", "onLifecycleOwnerAttached"), "VOIP_PTT",
                LogHelper.join(channelTileTimeDuration, "channelTileTimeDuration :  "));

        // The timeout coroutine runs in the lifecycle scope, so it ends when that scope is
        // cancelled.
        CoroutineLauncher.launch(v0_2.l(lifecycleOwner), null, null, new PttTimeoutCoroutine(channelTileTimeDuration, pttButton, null), 3);

        return UnitValue.INSTANCE;
    }

    @Override
    public Continuation create(final Object value, final Continuation $completion) {
        final ChannelDurationCollector lambda = new ChannelDurationCollector(this.lifecycleOwner, $completion, this.pttButton);
        // Accepts any Number and truncates it to a long, e.g. 2.9 becomes 2.
        lambda.duration = ((Number) value).longValue();
        return lambda;
    }

    @Nullable
    public Object invoke(Object p1, Object p2) {
        long longValue = ((Number) p1).longValue();
        // Each invocation builds a new instance so concurrent emissions do not share duration.
        ChannelDurationCollector lambda = (ChannelDurationCollector) create(Long.valueOf(longValue), (Continuation) p2);
        UnitValue unit = UnitValue.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }
}
