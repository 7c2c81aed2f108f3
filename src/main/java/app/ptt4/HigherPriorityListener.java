/*
 * Suspend lambda that handles SpeakerEvents for a BasePttActivity. When the activity's base view
 * implements SpeakingCallback, it logs the event and launches PocEventHandler to update that view.
 * invoke builds a fresh copy holding the event and runs its body at once. The body never suspends.
 */
package app.ptt4;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;

import kotlin.Unit;
import app.ptt3.SpeakerEvent;

import android.util.Pair;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.ptt3.SpeakingCallback;
import kotlinx.coroutines.CoroutineStart;

public final class HigherPriorityListener extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object event;
    public final BasePttActivity owner;

    public HigherPriorityListener(final BasePttActivity owner, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(final Object event, final Continuation continuation) {
        // A new instance is made per event and carries over only owner, so this object stays
        // reusable.
        final HigherPriorityListener higherPriorityListener = new HigherPriorityListener(this.owner, continuation);
        higherPriorityListener.event = event;
        return higherPriorityListener;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final HigherPriorityListener higherPriorityListener = (HigherPriorityListener)this.create((SpeakerEvent) o, (Continuation) o2);
        final Unit instance = Unit.INSTANCE;
        // Because invokeSuspend is called directly with Unit, the whole body finishes inside
        // invoke and Unit is returned.
        higherPriorityListener.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        final SpeakerEvent event = (SpeakerEvent)this.event;
        final BasePttActivity owner = this.owner;
        // Events are dropped silently when the base view cannot receive speaking updates, since
        // PocEventHandler casts it to SpeakingCallback.
        if (owner.getBaseVoipView() instanceof SpeakingCallback) {
            STWLoggerHelper.LOGGER.w(Pair.create("BasePttActivity", "listenForHigherPriorityChannelPocEvents"), "PTT_CALL", "event = " + event);
            final LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
            // Runs on the activity's lifecycle scope, so the handler is cancelled along with that
            // scope. It runs on the default dispatcher, not the caller's thread.
            BuildersKt.launch(scope, Dispatchers.getDefault(), CoroutineStart.DEFAULT, new PocEventHandler(event, owner, null));
        }
        return Unit.INSTANCE;
    }
}
