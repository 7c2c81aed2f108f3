/*
 * Runs one shared update statement of the service-order DAO inside a database transaction and
 * returns the number of changed rows as an Integer. The statement's first argument is the string
 * "Completed" and its second is the long held in $completedAt. create and invoke copy the
 * repository and that long into a fresh instance, and run executes the body at once on the
 * caller's thread.
 */
package app.scheduling.work;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import app.engine.ScreenBinding;
import kotlin.Unit;
import app.message.db.SqlStatement;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class CompletedStatusSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long $completedAt;
    public final ServiceOrderRepository owner;

    public CompletedStatusSuspend(ServiceOrderRepository serviceOrderRepository, long timestamp, Continuation continuation) {
        super(2, continuation);
        this.owner = serviceOrderRepository;
        this.$completedAt = timestamp;
    }

    /** Marks the order with this server id completed at once; returns the changed row count. */
    public static Object run(ServiceOrderRepository serviceOrderRepository, long serverId) {
        // Passing a null continuation and calling invokeSuspend directly does the database work
        // synchronously, with no suspension.
        return new CompletedStatusSuspend(serviceOrderRepository, serverId, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CompletedStatusSuspend(this.owner, this.$completedAt, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CompletedStatusSuspend) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ScreenBinding screenBinding = this.owner.serviceOrderDao;
        ((SchedulingDatabase) screenBinding.target).assertNotSuspendingTransaction();
        SharedSQLiteStatement sqlStatement = (SqlStatement) screenBinding.cacheDao;
        SupportSQLiteStatement acquire = sqlStatement.acquire();
        acquire.bindString(1, "Completed");
        acquire.bindLong(2, this.$completedAt);
        RoomDatabase schedulingDatabase = (SchedulingDatabase) screenBinding.target;
        int executeUpdateDelete;
        try {
            schedulingDatabase.beginTransaction();
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the update back.
            try {
                executeUpdateDelete = acquire.executeUpdateDelete();
                schedulingDatabase.setTransactionSuccessful();
            } finally {
                schedulingDatabase.endTransaction();
            }
        } finally {
            // The outer finally hands the statement back for reuse even when beginTransaction
            // itself fails, so later calls can acquire it.
            sqlStatement.release(acquire);
        }
        return new Integer(executeUpdateDelete);
    }
}
