package app.database.queries;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.engine.MultiTaskHandler;
import app.entity.AssignedDayEntity;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads the assigned_day rows the query selects (day, id, timestamp) from the scheduling database
 * the DAO holds; AssignedDayQuery's flow runs it on every table change. (Kind 17 of QueryTask.)
 */
public final class AssignedDaysQuery implements Callable<List<AssignedDayEntity>> {
   public final MultiTaskHandler dao;
   public final RoomSQLiteQuery query;

   public AssignedDaysQuery(MultiTaskHandler dao, RoomSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public List<AssignedDayEntity> call() {
      // No transaction: this read runs on its own.
      Cursor cursor = DBUtil.query((SchedulingDatabase)this.dao.value, this.query, false);

      ArrayList<AssignedDayEntity> list;
      try {
         int dayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "day");
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // The id and timestamp are set after construction, so the constructor only takes
            // the day.
            AssignedDayEntity day = new AssignedDayEntity(cursor.getLong(dayColumn));
            day.previousDay = cursor.getLong(idColumn);
            day.currentDay = cursor.getLong(timestampColumn);
            list.add(day);
         }
      } finally {
         cursor.close();
      }

      return list;
   }

   /** The flow calls this query again on every change, so the query is released only here. */
   @Override
   protected void finalize() throws Throwable {
      this.query.release();
   }
}
