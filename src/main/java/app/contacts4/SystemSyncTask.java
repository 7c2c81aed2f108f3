/*
 * Runs one background maintenance job chosen by taskType. Type 0 deletes local messages whose
 * server date is no later than now minus the configured auto-deletion age, and posts a
 * notification when something was deleted and a messaging listener exists. Any other type syncs
 * device contacts when READ_CONTACTS is granted, then sends message 66 to the handler held in the
 * manager's config. Both paths log how long their work took. The task keeps no state besides its
 * constructor arguments.
 */
package app.contacts4;

import app.messaging3.MessagingManager;
import app.di.PreferenceStore;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import database.QueryBuilder;
import database.DatabaseProvider;
import app.contacts.LocalDao;
import app.timer.TaskExecutor;
import app.dispatch3.SwitchRunnable;
import android.os.Handler;
import app.media.CommonUtil;
import app.media.StringUtil;
import core.SdkEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.item.SmsMessage;
import com.dormeren.smartms.lib.core.data.item.VoipMessage;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;

public final class SystemSyncTask implements Runnable {
   public final int taskType;
   public final OrganizationLockManager manager;
   public final Context context;

   public SystemSyncTask(OrganizationLockManager manager, Context context, int taskType) {
      this.taskType = taskType;
      this.manager = manager;
      this.context = context;
   }

   @Override
   public void run() {
      OrganizationLockManager manager = this.manager;
      Context context = this.context;
      int taskType = this.taskType;
      // Throws NullPointerException when manager is null, on both paths.
      manager.getClass();
      switch(taskType) {
         case 0:
            Logger.d(Pair.create("SystemSyncManager", "getDeleteMessageTask"), "MESSAGE", "Local Message DB update (delete messages)");
            long startTime = System.currentTimeMillis();
            // A value of 0 skips the query entirely, leaving deleteOk false so no notification is
            // sent.
            long autoDeletionDelay = PreferenceStore.getPreferences(context).getLong(0L, "setting_storage_auto_deletion_date");
            boolean deleteOk = false;
            if(autoDeletionDelay != 0L) {
               // The cutoff is the current time minus the delay. Example: now 1,000,000,000,000
               // and delay 86,400,000 give "999913600000".
               String oldDate = String.valueOf(System.currentTimeMillis() - autoDeletionDelay);
               MessageDataProvider messageProvider = MessageDataProvider.getInstance();
               ArrayList messagesToDelete = null;
               Cursor cursor = null;
               if(!StringUtil.isBlank(oldDate)) {
                  LocalDao.Companion localeDao = messageProvider.localDao;
                  localeDao.getClass();
                  if(!StringUtil.isBlank(oldDate)) {
                     SupportSQLiteDatabase db = ProviderAccess.getProvider();
                     String selection = "server_date<=?";
                     String[] selectionArgs = new String[]{oldDate};
                     // A distinct query over messages with LocalDao.messageColumns, keeping rows
                     // whose server_date is no later than the cutoff, which is bound as an
                     // argument.
                     QueryBuilder queryBuilder = DatabaseProvider.newQueryBuilder("messages");
                     queryBuilder.distinct = true;
                     queryBuilder.columns = LocalDao.messageColumns;
                     queryBuilder.selection = selection;
                     queryBuilder.selectionArgs = selectionArgs;
                     SupportSQLiteQuery query = queryBuilder.build();
                     cursor = db.query(query);
                  }

                  if(cursor != null) {
                     while(cursor.moveToNext()) {
                        BaseMessage msg = null;
                        // Each row is mapped by message_type: 0, 2 and 15 have their own classes,
                        // and the listed range maps to ServiceMessage. Types 1, 19 and any
                        // unlisted value leave msg null, so those rows are not deleted.
                        int type = cursor.getInt(cursor.getColumnIndex("message_type"));
                        switch(type) {
                        case 0:
                           msg = new SmsMessage(cursor);
                           break;
                        case 2:
                           msg = new MgmMessage(cursor);
                           break;
                        case 15:
                           msg = new VoipMessage(cursor);
                           break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                           // This falls into the empty 1 and 19 labels at the end of the switch,
                           // so msg keeps the ServiceMessage.
                           msg = new ServiceMessage(cursor);
                        case 1:
                        case 19:
                        }

                        if(msg != null) {
                           // The list is created on the first mapped row; if it stays null,
                           // deleteMessages is never called.
                           if(messagesToDelete == null) {
                              messagesToDelete = new ArrayList();
                           }

                           messagesToDelete.add(msg);
                        }
                     }

                     cursor.close();
                  }
               }

               if(messagesToDelete != null) {
                  long deleteResult = MessageDataProvider.getInstance().deleteMessages(context, messagesToDelete);
                  // Only a positive deletion count marks success.
                  if(deleteResult > 0L) {
                     deleteOk = true;
                  }
               }
            }

            long deleteCostTime = System.currentTimeMillis();
            // The timing covers the query, mapping and deletion, and it is logged even when
            // deletion was disabled.
            Logger.d(Pair.create("SystemSyncManager", "getDeleteMessageTask"), "MESSAGE", "Local Message DB delete cost time : " + (deleteCostTime - startTime) + " ms");
            if(deleteOk) {
               MessagingManager instanceMessaging = MessagingManager.INSTANCE;
               // The notification is posted only while a listener is set, as SwitchRunnable code
               // 23 through TaskExecutor.
               if(instanceMessaging.listener != null) {
                  TaskExecutor.execute(new SwitchRunnable(instanceMessaging, 23));
               }
            }
            break;
         default:
            Logger.d(Pair.create("SystemSyncManager", "getSyncContactTask"), "CONTACT", "Local Contact DB update");
            long syncMSisdnStartTime = System.currentTimeMillis();
            // The permission is checked against the SDK state's context, while the sync itself
            // uses this task's context.
            if(CommonUtil.checkPermissionGranted(SdkEnvironment.sdkState.context, "android.permission.READ_CONTACTS")) {
               Logger.d(Pair.create("SystemSyncManager", "syncData"), "CONTACT", "Contact permission for marshmallow device granted.");

               try {
                  // A SecurityException is logged rather than rethrown, so the timing log and the
                  // handler message below still run.
                  OrganizationLockManager.syncContacts(context);
               } catch (SecurityException exception) {
                  Logger.w(Pair.create("SystemSyncManager", "getSyncContactTask"), "CONTACT", "Read contact permission for marshmallow device not granted! exception : " + exception.getMessage());
               }
            } else {
               Logger.w(Pair.create("SystemSyncManager", "syncData"), "CONTACT", "Contact permission for marshmallow device not granted !");
            }

            long syncMSisdnCostTime = System.currentTimeMillis();
            // After this log, the handler gets empty message 66 whether the sync ran, was skipped
            // for lack of permission, or failed with a SecurityException.
            Logger.d(Pair.create("SystemSyncManager", "getSyncContactTask"), "CONTACT", "Local Contact DB update cost time : " + (syncMSisdnCostTime - syncMSisdnStartTime) + " ms");
            ((Handler)manager.config).sendEmptyMessage(66);
         }

   }
}
