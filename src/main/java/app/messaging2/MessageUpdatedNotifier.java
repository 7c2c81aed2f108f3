/*
 * Publishes a MessageUpdated event through MessagingManager.INSTANCE, carrying a message id, a
 * conversation id and the fixed status string "message.sending". create makes a copy with the same
 * ids bound to a new completion. invoke runs that copy with Unit and returns its result.
 */
package app.messaging2;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class MessageUpdatedNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int messageId;
    public final int conversationId;

    public MessageUpdatedNotifier(int messageId, int conversationId, Continuation continuation) {
        super(2, continuation);
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The receiver argument is ignored, and only the two ids carry over.
        return new MessageUpdatedNotifier(this.messageId, this.conversationId, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // The value returned is whatever dispatch gives back, which is not necessarily Unit.
        return ((MessageUpdatedNotifier) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed outcome is rethrown here, so no event is sent for it.
        ResultKt.throwOnFailure(result);
        // Dispatched on the MessagingManager object (its event bus).
        return MessagingManager.INSTANCE.dispatch(new MessageUpdated(this.messageId, this.conversationId, "message.sending"));
    }
}
