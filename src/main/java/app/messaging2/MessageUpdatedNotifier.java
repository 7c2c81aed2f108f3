package app.messaging2;

import com.google.crypto.tink.shaded.protobuf.o0_2;
import com.dormeren.smartms.lib.core.api_ktx.messages.events.MessageUpdated;
import coroutines.Continuation;
import coroutinestate.CoroutineSingletons;
import functions.Function2;
import app.lazy.UnitValue;
import scope.CoroutineScope;
import suspension.SuspendLambda;

/**
 * Suspend lambda that dispatches a MessageUpdated event for one message and conversation with the
 * fixed status string "message.sending".
 */
public final class MessageUpdatedNotifier extends SuspendLambda implements Function2 {
    public final int messageId;
    public final int conversationId;

    public MessageUpdatedNotifier(int messageId, int conversationId, Continuation continuation) {
        super(2, continuation);
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new MessageUpdatedNotifier(this.messageId, this.conversationId, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // Runs the body at once and passes on whatever dispatch returns.
        return ((MessageUpdatedNotifier) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows any failure carried in the resumed result before dispatching.
        o0_2.A(result);
        // Relies on the shared MessagingManager instance being set; if it is null, this throws.
        return MessagingManager.instance.dispatch(new MessageUpdated(this.messageId, this.conversationId, "message.sending"));
    }
}
