/*
 * Writes one ServiceOrderEntity inside a transaction, through the DAOs of a database-backed
 * ScreenBinding. Kind 0 inserts it with serviceOrderDao; any other kind hands it to
 * assignedDayDao's handle. The holder must come from the SchedulingDatabase constructor, since
 * target and both DAO fields are cast to database types.
 */
package app.engine;

import com.dormeren.smartms.lib.core.data.db.room.dao.UpdateAdapter;
import app.db.insert.MultiTableInsertAdapter;

import app.entity.ServiceOrderEntity;

import kotlin.Unit;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.concurrent.Callable;

public final class EntityWriteTask implements Callable {
    public final int kind;
    public final ScreenBinding holder;
    public final ServiceOrderEntity entity;

    public EntityWriteTask(ScreenBinding holder, ServiceOrderEntity serviceOrderEntity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.entity = serviceOrderEntity;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                ScreenBinding holder = this.holder;
                SchedulingDatabase schedulingDatabase = (SchedulingDatabase) holder.target;
                // Both locals refer to the same database, so begin and end pair on one object.
                SchedulingDatabase schedulingDatabase2 = (SchedulingDatabase) holder.target;
                schedulingDatabase.beginTransaction();
                try {
                    ((MultiTableInsertAdapter) holder.serviceOrderDao).insert(this.entity);
                    // Reached only if the DAO call returns normally; otherwise endTransaction
                    // rolls back and the exception propagates out of call.
                    schedulingDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    schedulingDatabase2.endTransaction();
                }
            }

            default: {
                ScreenBinding holder = this.holder;
                SchedulingDatabase schedulingDatabase = (SchedulingDatabase) holder.target;
                SchedulingDatabase schedulingDatabase2 = (SchedulingDatabase) holder.target;
                schedulingDatabase.beginTransaction();
                try {
                    ((UpdateAdapter) holder.assignedDayDao).handle(this.entity);
                    schedulingDatabase2.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    schedulingDatabase2.endTransaction();
                }
            }
        }
    }
}
