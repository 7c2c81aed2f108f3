/*
 * Coroutine body that logs a debug line when it runs, then asks the held BaseViewModel to fetch
 * the connection status of the stored subscriber for the stored lifecycle. It passes along a new
 * SubscriptionListener built on the same view model and a new EventObservers. create copies the
 * view model, lifecycle and subscriber into a fresh instance for each run, and invoke builds that
 * copy and runs its body at once. The body never suspends and finishes with Unit.
 */
package app.dispatch3;

import android.util.Pair;

import app.camera3.EventObservers;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AttendingParticipantListListener extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BaseViewModel this$0;
    public final androidx.lifecycle.Lifecycle $owner;
    public final String $subscriber;

    public AttendingParticipantListListener(BaseViewModel baseViewModel, androidx.lifecycle.Lifecycle owner, String subscriber, Continuation continuation) {
        super(2, continuation);
        this.this$0 = baseViewModel;
        this.$owner = owner;
        this.$subscriber = subscriber;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AttendingParticipantListListener(this.this$0, this.$owner, this.$subscriber, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to Unit, so callers must pass Unit or null; create then
        // ignores it.
        return ((AttendingParticipantListListener) create((Unit) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure carried by the resumed result before any logging or subscription
        // happens.
        ResultKt.throwOnFailure(obj);
        STWLoggerHelper.LOGGER.d(Pair.create("BaseViewModel", "subscribeForTechnicalDisconnectChanges"), "CONTACT", " onEach : getSubscriberConnectionStatus ...");
        BaseViewModel baseViewModel = this.this$0;
        SubscriptionListener subscriptionListener = new SubscriptionListener(baseViewModel, 4);
        EventObservers eventObservers = new EventObservers(0);
        // The same view model is both the receiver here and the object the listener above was
        // built with; the number 4 given to that listener is interpreted inside
        // SubscriptionListener.
        baseViewModel.getSubscriberConnectionStatus(this.$owner, this.$subscriber, subscriptionListener, eventObservers);
        return Unit.INSTANCE;
    }
}
