/*
 * Sets a conversation entity's ack-sent value to 1 and writes the entity back through the message
 * DAO. If the update reports a change, it then evicts the matching entry from
 * MessageDataProvider's caches. create copies the captured entity, context and id into a new
 * instance tied to a new completion. invoke runs that instance at once with Unit.
 */
package app.messaging2;

import android.content.Context;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import database.DatabaseProvider;
import app.data.entity.MessageEntity;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ConversationMarkReadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MessageEntity conversation;
    public final Context context;
    public final int conversationId;

    public ConversationMarkReadCoroutine(MessageEntity messageEntity, Context context, int conversationId, Continuation continuation) {
        super(2, continuation);
        this.conversation = messageEntity;
        this.context = context;
        this.conversationId = conversationId;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        MessageEntity messageEntity = this.conversation;
        Context context = this.context;
        int conversationId = this.conversationId;
        return new ConversationMarkReadCoroutine(messageEntity, context, conversationId, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // invoke ignores what invokeSuspend returns and always hands back Unit.
        ConversationMarkReadCoroutine coroutine = (ConversationMarkReadCoroutine) create((CoroutineScope) receiver, (Continuation) completion);
        Unit unitValue = Unit.INSTANCE;
        coroutine.invokeSuspend(unitValue);
        return unitValue;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed outcome is rethrown here, before any database work starts.
        ResultKt.throwOnFailure(result);
        MessageEntity messageEntity = this.conversation;
        Long sent = new Long(1L);
        // The entity is changed in memory even when the update below affects no row.
        messageEntity.setAckSent(sent);
        // Only a non-zero return from update triggers eviction. The cache key is the id as a
        // decimal string, so an id of 42 removes the entry "42".
        if (DatabaseProvider.DatabaseHolder.getInstance(this.context).messageDao().update(messageEntity) != 0) {
            MessageDataProvider.getInstance().removeFromCaches(String.valueOf(this.conversationId));
        }
        return Unit.INSTANCE;
    }
}
