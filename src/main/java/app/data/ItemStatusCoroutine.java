/*
 * Sets a stored attachment's status by numeric id through the attachment DAO from
 * DatabaseProvider. When the update touches a row, it drops the cached copy in
 * AttachmentDataProvider so later reads do not see the old status. invoke builds a fresh instance
 * with the same context, id and target status and runs it at once, returning the body's result.
 */
package app.data;

import android.content.Context;
import app.data.entity.AttachmentEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import database.DatabaseProvider;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ItemStatusCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    /**
     * Database id of the attachment; its string form is also the cache key removed after a
     * successful update.
     */
    public final int $id;
    public final int $targetStatus;

    public ItemStatusCoroutine(Context context, int i, int i2, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$id = i;
        this.$targetStatus = i2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ItemStatusCoroutine(this.$context, this.$id, this.$targetStatus, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ItemStatusCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown before any database work.
        ResultKt.throwOnFailure(obj);
        DatabaseProvider.Companion companion = DatabaseProvider.Companion;
        // The DAO is fetched from DatabaseProvider again for the update rather than kept between
        // the two calls.
        AttachmentEntity findById = companion.getInstance(this.$context).attachmentDao().findAttachmentById(new Integer(this.$id));
        if (findById != null) {
            findById.setAttachmentStatus(this.$targetStatus);
            int update = companion.getInstance(this.$context).attachmentDao().updateAttachment(findById);
            // A row count of zero means nothing changed, so the cache is left alone; otherwise id
            // 12, for example, removes cache key "12".
            if (update != 0) {
                AttachmentDataProvider.getInstance();
                AttachmentDataProvider.attachmentCache.remove(String.valueOf(this.$id));
            }
            // Returns the number of updated rows, or null when no attachment has this id.
            return new Integer(update);
        }
        return null;
    }
}
