package app.ptt4;

import concurrency.CoroutineLauncher;

import dispatch.DefaultDispatcher;

import app.lazy.UnitValue;
import app.ptt3.SpeakerEvent;

import android.util.Pair;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import com.google.crypto.tink.shaded.protobuf.ProtobufUtil;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import continuations.SuspendLambda;
import functions.Function2;
import callui.SpeakingCallback;

/**
 * Forwards higher-priority channel speaker events to the view.
 */
public final class HigherPriorityListener extends SuspendLambda implements Function2 {
    public Object event;
    public final BasePttActivity owner;

    public HigherPriorityListener(final BasePttActivity owner, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(final Object event, final Continuation continuation) {
        final HigherPriorityListener higherPriorityListener = new HigherPriorityListener(this.owner, continuation);
        higherPriorityListener.event = event;
        return higherPriorityListener;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final HigherPriorityListener higherPriorityListener = (HigherPriorityListener)this.create((SpeakerEvent) o, (Continuation) o2);
        final UnitValue instance = UnitValue.INSTANCE;
        higherPriorityListener.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ProtobufUtil.throwOnFailure(o);
        final SpeakerEvent event = (SpeakerEvent)this.event;
        final BasePttActivity owner = this.owner;
        // Events are dropped unless the view is a SpeakingCallback, which PocEventHandler then
        // casts to without checking.
        if (owner.getBaseVoipView() instanceof SpeakingCallback) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "listenForHigherPriorityChannelPocEvents"), "PTT_CALL", "event = " + event);
            final LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
            // Launched in the activity's lifecycle scope, so the work is cancelled when that
            // lifecycle is destroyed.
            CoroutineLauncher.launch(scope, DefaultDispatcher.dispatcher, null, new PocEventHandler(event, owner, null), 2);
        }
        return UnitValue.INSTANCE;
    }
}
