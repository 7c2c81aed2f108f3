/*
 * Runs one of three shared update statements of the service-order DAO inside a database
 * transaction and returns the changed row count as an Integer. Each statement binds the current
 * time as its first argument and the stored long as its second. The int passed as the last
 * constructor argument picks the statement: 0 uses eventDao, 1 uses alarmDao, and any other value
 * uses logDao. create and invoke build a fresh instance with the same repository, long and
 * variant, and run executes the body at once on the caller's thread.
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

public final class CountSyncedSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Variant selector fixed at construction; create and invoke map any value other than 0 or 1 to
     * 2, which takes the same logDao branch.
     */
    public final int $r8$classId;
    public final ServiceOrderRepository this$0;
    /**
     * Bound as the second statement argument in every variant.
     */
    public final long $timestamp;

    public CountSyncedSuspend(ServiceOrderRepository serviceOrderRepository, long j, Continuation continuation, int i) {
        super(2, continuation);
        this.$r8$classId = i;
        this.this$0 = serviceOrderRepository;
        this.$timestamp = j;
    }

    /** Runs the update for the order with this server id at once; returns the changed row count. */
    public static Object run(ServiceOrderRepository serviceOrderRepository, long serverId, int i) {
        // A null continuation with a direct invokeSuspend call makes the update run synchronously;
        // i picks the statement as in the constructor.
        return new CountSyncedSuspend(serviceOrderRepository, serverId, null, i).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.$r8$classId) {
            case 0:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 0);
            case 1:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 1);
            default:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // Unlike create, this runs the new instance straight away and returns its result.
        switch (i) {
            case 0:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 0).invokeSuspend(Unit.INSTANCE);
            case 1:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 1).invokeSuspend(Unit.INSTANCE);
            default:
                return new CountSyncedSuspend(this.this$0, this.$timestamp, continuation, 2).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int executeUpdateDelete;
        int $r8$classId = this.$r8$classId;
        long j = this.$timestamp;
        ServiceOrderRepository serviceOrderRepository = this.this$0;
        switch ($r8$classId) {
            case 0:
                // E.g. variant 0 with $timestamp 42, run at time T, executes the eventDao
                // statement with (T, 42) and returns the number of rows it changed.
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ScreenBinding screenBinding = serviceOrderRepository.serviceOrderDao;
                // The time is read once, before the statement is acquired, so the bound value is
                // the moment the update was prepared.
                long currentTimeMillis = System.currentTimeMillis();
                ((SchedulingDatabase) screenBinding.target).assertNotSuspendingTransaction();
                SharedSQLiteStatement sqlStatement = (SqlStatement) screenBinding.eventDao;
                SupportSQLiteStatement acquire = sqlStatement.acquire();
                acquire.bindLong(1, currentTimeMillis);
                acquire.bindLong(2, j);
                RoomDatabase schedulingDatabase = (SchedulingDatabase) screenBinding.target;
                try {
                    schedulingDatabase.beginTransaction();
                    // A throw from executeUpdateDelete skips setTransactionSuccessful, so
                    // endTransaction rolls the update back.
                    try {
                        executeUpdateDelete = acquire.executeUpdateDelete();
                        schedulingDatabase.setTransactionSuccessful();
                    } finally {
                        schedulingDatabase.endTransaction();
                    }
                } finally {
                    // Releasing in the outer finally hands the statement back for reuse even when
                    // the transaction could not begin.
                    sqlStatement.release(acquire);
                }
                return new Integer(executeUpdateDelete);
            // The same steps as variant 0, but with the alarmDao statement.
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ScreenBinding screenBinding2 = serviceOrderRepository.serviceOrderDao;
                long currentTimeMillis2 = System.currentTimeMillis();
                ((SchedulingDatabase) screenBinding2.target).assertNotSuspendingTransaction();
                SharedSQLiteStatement sqlStatement2 = (SqlStatement) screenBinding2.alarmDao;
                SupportSQLiteStatement acquire2 = sqlStatement2.acquire();
                acquire2.bindLong(1, currentTimeMillis2);
                acquire2.bindLong(2, j);
                RoomDatabase schedulingDatabase2 = (SchedulingDatabase) screenBinding2.target;
                try {
                    schedulingDatabase2.beginTransaction();
                    try {
                        executeUpdateDelete = acquire2.executeUpdateDelete();
                        schedulingDatabase2.setTransactionSuccessful();
                    } finally {
                        schedulingDatabase2.endTransaction();
                    }
                } finally {
                    sqlStatement2.release(acquire2);
                }
                return new Integer(executeUpdateDelete);
            // Any other variant runs the logDao statement with the same two arguments.
            default:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                ScreenBinding screenBinding3 = serviceOrderRepository.serviceOrderDao;
                long currentTimeMillis3 = System.currentTimeMillis();
                ((SchedulingDatabase) screenBinding3.target).assertNotSuspendingTransaction();
                SharedSQLiteStatement sqlStatement3 = (SqlStatement) screenBinding3.logDao;
                SupportSQLiteStatement acquire3 = sqlStatement3.acquire();
                acquire3.bindLong(1, currentTimeMillis3);
                acquire3.bindLong(2, j);
                RoomDatabase schedulingDatabase3 = (SchedulingDatabase) screenBinding3.target;
                try {
                    schedulingDatabase3.beginTransaction();
                    try {
                        executeUpdateDelete = acquire3.executeUpdateDelete();
                        schedulingDatabase3.setTransactionSuccessful();
                    } finally {
                        schedulingDatabase3.endTransaction();
                    }
                } finally {
                    sqlStatement3.release(acquire3);
                }
                return new Integer(executeUpdateDelete);
        }
    }
}
