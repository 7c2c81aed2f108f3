/*
 * Suspend block, launched for one SpeakerEvent, that updates the activity's base view through
 * SpeakingCallback. A Speaking event reports who is talking; any other event reports that speaking
 * stopped.
 */
package app.ptt4;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;
import app.ptt3.Speaking;
import app.ptt3.SpeakerEvent;
import app.voip5.BaseVoipActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.ptt3.SpeakingCallback;

public final class PocEventHandler extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final SpeakerEvent pocEvent;
    public final BasePttActivity activity;

    public PocEventHandler(final SpeakerEvent pocEvent, final BasePttActivity basePttActivity, final Continuation continuation) {
        super(2, continuation);
        this.pocEvent = pocEvent;
        this.activity = basePttActivity;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        // Ignores the scope argument; the copy keeps the same event and activity.
        return new PocEventHandler(this.pocEvent, this.activity, continuation);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final PocEventHandler pocEventHandler = (PocEventHandler)this.create((CoroutineScope)o, (Continuation)o2);
        final Unit instance = Unit.INSTANCE;
        // The body runs to completion inside invoke, because it is called directly and never
        // suspends.
        pocEventHandler.invokeSuspend(instance);
        return instance;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        // Example: a Speaking event passes its channelSessionId, channelName, speakerName and
        // contact to onSpeaking. A non-Speaking event, including null, goes to onSpeakingStopped.
        if (this.pocEvent instanceof Speaking) {
            // The cast relies on HigherPriorityListener having checked that the base view is a
            // SpeakingCallback before launching this. The activity is also cast to
            // BaseVoipActivity.
            final SpeakingCallback speakingCallback = (SpeakingCallback)((BaseVoipActivity)this.activity).getBaseVoipView();
            final Speaking speaking = (Speaking)this.pocEvent;
            speakingCallback.onSpeaking(speaking.channelSessionId, speaking.channelName, speaking.speakerName, speaking.contact);
        }
        else {
            ((SpeakingCallback)((BaseVoipActivity)this.activity).getBaseVoipView()).onSpeakingStopped();
        }
        return Unit.INSTANCE;
    }
}
