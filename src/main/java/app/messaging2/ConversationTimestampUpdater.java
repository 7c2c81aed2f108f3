package app.messaging2;

import android.content.Context;
import com.google.crypto.tink.shaded.protobuf.o0_2;
import coroutines.Continuation;
import coroutinestate.CoroutineSingletons;
import database.DatabaseProvider;
import app.data.entity.AttachmentEntity;
import functions.Function2;
import app.lazy.UnitValue;
import scope.CoroutineScope;
import suspension.SuspendLambda;

/**
 * Suspend lambda that writes the timestamp into attachmentStatus of the attachment row whose id is
 * conversationId.
 */
public final class ConversationTimestampUpdater extends SuspendLambda implements Function2 {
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
        // Runs the body at once in a fresh instance and returns its result.
        return ((ConversationTimestampUpdater) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        o0_2.A(result);
        // The lookup is by the attachment's own id, so an id with no matching row is skipped
        // quietly.
        AttachmentEntity byId = DatabaseProvider.DatabaseHolder.getInstance(this.context).getAttachmentDao().findById(new Integer(this.conversationId));
        UnitValue unitValue = UnitValue.INSTANCE;
        if (byId != null) {
            byId.attachmentStatus = this.timestamp;
            // Fetches the database holder a second time; the update result is ignored, so a failed
            // write is not reported.
            DatabaseProvider.DatabaseHolder.getInstance(this.context).getAttachmentDao().update(byId);
        }
        return unitValue;
    }
}
