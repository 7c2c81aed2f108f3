/*
 * Receives a list of audio outputs, logs it, and passes it in a FormItem to the owning channel
 * call activity's VoIP view as a ContactStateListener state update, along with a
 * CallbackDispatcher bound to that activity. invoke asks create for a fresh instance holding the
 * list in event, then runs invokeSuspend on it at once. Nothing in the body suspends, so each call
 * finishes synchronously and yields Unit.
 */
package app.ptt2;

import android.util.Pair;

import kotlin.ResultKt;
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;

import app.dispatch2.CallbackDispatcher;
import kotlin.Unit;
import contact.listener.ContactStateListener;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import java.util.List;

public final class AudioOutputRedirector extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the argument given to create; invokeSuspend casts it back to List, so a value of
     * another type fails there with ClassCastException.
     */
    public Object event;
    public final DMChannelCallActivity owner;

    @Override
    public final Object invoke(Object list, Object obj) {
        // A new instance per call keeps the list on the copy rather than on this object, so one
        // lambda can be invoked repeatedly without calls overwriting each other.
        AudioOutputRedirector audioOutputRedirector = (AudioOutputRedirector) create((List) list, (Continuation) obj);
        Unit unitValue = Unit.INSTANCE;
        audioOutputRedirector.invokeSuspend(unitValue);
        return unitValue;
    }

    public AudioOutputRedirector(DMChannelCallActivity dMChannelCallActivity, Continuation continuation) {
        super(2, continuation);
        this.owner = dMChannelCallActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AudioOutputRedirector audioOutputRedirector = new AudioOutputRedirector(this.owner, continuation);
        audioOutputRedirector.event = obj;
        return audioOutputRedirector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows only if resumed with a failed Result; invoke always passes Unit, which never
        // throws.
        ResultKt.throwOnFailure(obj);
        List list = (List) this.event;
        STWLoggerHelper.LOGGER.i(Pair.create("ChannelCallActivity", "redirectAudioOutput"), "CHANNEL_CALL", "audioOutput: " + list);
        DMChannelCallActivity dMChannelCallActivity = this.owner;
        int i = DMChannelCallActivity.companionMarker;
        ((ContactStateListener) dMChannelCallActivity.getBaseVoipView()).onStateUpdated(new FormItem(list, 19), new CallbackDispatcher(dMChannelCallActivity, 15));
        return Unit.INSTANCE;
    }
}
