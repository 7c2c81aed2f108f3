/*
 * Finds an attachment row by the stored integer id, sets its attachment status to the stored long
 * value and writes the row back through the attachment DAO. create rebuilds the lambda with the
 * same context, id and value bound to a new completion. invoke runs that copy immediately with
 * Unit.
 */
package app.messaging2;

import android.content.Context;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import database.DatabaseProvider;
import app.data.entity.AttachmentEntity;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ConversationTimestampUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final int conversationId;
    public final long timestamp;

    public ConversationTimestampUpdater(Context context, int conversationId, long timestamp, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.conversationId = conversationId;
        this.timestamp = timestamp;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        Context context = this.context;
        int conversationId = this.conversationId;
        return new ConversationTimestampUpdater(context, conversationId, this.timestamp, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // invoke returns invokeSuspend's own result rather than a fixed Unit, and here that result
        // is always Unit.
        return ((ConversationTimestampUpdater) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // The int id is boxed for findAttachmentById, and a null result means no row matched.
        AttachmentEntity byId = DatabaseProvider.DatabaseHolder.getInstance(this.context).attachmentDao().findAttachmentById(new Integer(this.conversationId));
        Unit unitValue = Unit.INSTANCE;
        // When nothing matches, no write happens and Unit is still returned.
        if (byId != null) {
            // The long is stored unchanged, with no conversion or range check.
            byId.setAttachmentStatus(this.timestamp);
            DatabaseProvider.DatabaseHolder.getInstance(this.context).attachmentDao().updateAttachment(byId);
        }
        return unitValue;
    }
}
