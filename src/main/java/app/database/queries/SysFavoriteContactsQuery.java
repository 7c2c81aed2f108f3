package app.database.queries;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.entity.SystemFavoriteContact;

import com.dormeren.smartms.lib.core.data.db.room.dao.SysFavoriteContactDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads the rows of sys_favorite_contact (_id, sys_contact_id, phone_number) that the query
 * selects, as SystemFavoriteContact; the flow of SysFavoriteContactDao.fetchAllFavorite runs it
 * on every table change. (Kind 2 of QueryTask.)
 */
public final class SysFavoriteContactsQuery implements Callable<List<SystemFavoriteContact>> {
   public final SysFavoriteContactDao dao;
   public final RoomSQLiteQuery query;

   public SysFavoriteContactsQuery(SysFavoriteContactDao dao, RoomSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public List<SystemFavoriteContact> call() {
      Cursor cursor = DBUtil.query((RoomDatabase)this.dao.db, this.query, false);

      ArrayList<SystemFavoriteContact> list;
      try {
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int sysContactIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sys_contact_id");
         int phoneNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
         list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            Integer id;
            if(cursor.isNull(idColumn)) {
               id = null;
            } else {
               id = Integer.valueOf(cursor.getInt(idColumn));
            }

            String sysContactId;
            if(cursor.isNull(sysContactIdColumn)) {
               sysContactId = null;
            } else {
               sysContactId = cursor.getString(sysContactIdColumn);
            }

            String phoneNumber;
            if(cursor.isNull(phoneNumberColumn)) {
               phoneNumber = null;
            } else {
               phoneNumber = cursor.getString(phoneNumberColumn);
            }

            list.add(new SystemFavoriteContact(sysContactId, id, phoneNumber));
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
