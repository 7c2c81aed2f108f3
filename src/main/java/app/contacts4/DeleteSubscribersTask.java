/*
 * Processes a sync item that lists MSISDNs to remove. parseAndSaveData reads the "Msisdns" array
 * from the JSON content into the msisdns field. For each number it strips that number from the
 * recipient and admin lists of related threads, writing each thread separately and broadcasting a
 * group update for qualifying groups left without an admin. It then marks the matching subscriber
 * rows as non-subscribers and finishes the sync item as successful; blank content instead finishes
 * the item with an error and changes nothing. getItems supplies pending sync rows of type 13.
 */
package app.contacts4;

import app.media.CommonUtil;
import app.media.StringUtil;
import app.messaging3.MessagingManager;
import app.contacts.LocalDao;
import app.data.entity.SubscriberEntity;
import app.subscriber.SubscriberUtil;
import app.template.download.TaskExecutor;
import app.contact.tasks.SyncTask;
import scheduler.TaskScheduler;
import scheduler.TaskSchedulerHolder;
import database.DatabaseProvider;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sync task reported with type 327 and priority 4; its work is scheduled on the shared runner
 * returned by getTaskRunner.
 */
public final class DeleteSubscribersTask extends SyncTask {
   /**
    * Numbers to delete; parseAndSaveData replaces this list on every non-blank call, and fetchData
    * hands out a list built from it.
    */
   public ArrayList msisdns;

   public DeleteSubscribersTask(Context context) {
      super(context);
   }

   @Override
   public Object fetchData() {
      return CommonUtil.copyToArrayList(this.msisdns);
   }

   @Override
   public Object parseAndSaveData(long taskId, String content, TaskExecutor taskExecutor) {
      if (!StringUtil.isBlank(content)) {
         // The content is read as a generic map, and only the "Msisdns" key is used from it.
         Map contentList = (Map) JsonHelper.fromJson(content, Map.class);

         // Reset first, so content without "Msisdns" leaves an empty list: no thread or subscriber
         // changes, but the item still finishes as successful.
         this.msisdns = new ArrayList();
         String msisdn;
         if (contentList.containsKey("Msisdns")) {
            List msisdns = (List) contentList.get("Msisdns");
            JSONArray jsonArray = new JSONArray(msisdns);
            ArrayList parsedMsisdns = new ArrayList();
            if (msisdns != null) {
               for (int i = 0; i < jsonArray.length(); i++) {
                  try {
                     // Elements are read one at a time; one that getString rejects is logged and
                     // skipped, and the remaining numbers are still processed.
                     msisdn = jsonArray.getString(i);
                     parsedMsisdns.add(msisdn);
                  } catch (JSONException e) {
                     STWLoggerHelper.LOGGER.e(Pair.create("DeleteSubscribersTask", "getMsisdns"), e, "SYNC", "an error occurred ");
                  }
               }
            }

            this.msisdns = CommonUtil.copyToArrayList(parsedMsisdns);
         }

         Iterator msisdnIterator = this.msisdns.iterator();

         Context context;
         while (true) {
            boolean hasNext = msisdnIterator.hasNext();
            // context is assigned before the exit test so that it still holds this.context after
            // the loop, where the subscriber DAO lookup needs it.
            context = (Context) this.context;
            if (!hasNext) {
               break;
            }

            msisdn = (String) msisdnIterator.next();
            // Blank entries get no thread work here, but they stay in msisdns and are passed to
            // findByMsisdns below with the rest.
            if (StringUtil.isBlank(msisdn)) {
               Logger.w(Pair.create("DeleteSubscribersTask", "updateRegularAdmins"), "THREAD|THREAD_DB_OPERATION", "MSISDN is null");
               continue;
            }

            String regularAdmin = null;
            ThreadDataProvider threadProvider = ThreadDataProvider.getInstance();
            List threadItemList = new ArrayList();
            if (!StringUtil.isBlank(msisdn)) {
               // getClass() throws NullPointerException when the DAO field is null, before the
               // static query runs.
               threadProvider.localThreadDao.getClass();
               threadItemList = LocalDao.queryRelatedThreadsByRecipientNumbers(0, msisdn);
            }
            // A null result means this number has no related threads to edit.
            if (threadItemList == null) {
               continue;
            }

            for (ThreadItem threadItem : (List<ThreadItem>) threadItemList) {
               // Threads of type 0 are left untouched; every other thread has the number removed
               // from recipient_ids.
               if (threadItem == null || threadItem.getThreadType() == 0) {
                  continue;
               }

               boolean doBroadcast = false;
               ContentValues values = new ContentValues();
               String newRecipient = removeRecipient(threadItem.getRecipientIds(), msisdn);
               // removeRecipient returns null for a blank list or when no other recipient remains,
               // and then recipient_ids is left as it was.
               if (newRecipient != null) {
                  values.put("recipient_ids", newRecipient);
               }

               // Admin handling applies only to type-2 threads with no process template icon,
               // alert type 0, call type 0 and no broadcast group call.
               if (threadItem.getThreadType() == 2 && StringUtil.isBlank(threadItem.getProcessTemplateIcon()) && threadItem.getAlertType() == 0 && threadItem.getThreadCallType() == 0 && !threadItem.isBroadcastGroupCall()) {
                  regularAdmin = removeRecipient(threadItem.getRegularAdmin(), msisdn);
                  if (regularAdmin != null) {
                     values.put("regular_admins", regularAdmin);
                  }

                  // A broadcast is requested when the thread has neither an initiator nor a
                  // remaining regular admin, or when the deleted number was the initiator and no
                  // regular admin remains. Example: initiator "A", admins "A"; removing "A" gives
                  // null admins, clears admin_initiator and sets doBroadcast.
                  if (!StringUtil.isBlank(threadItem.getAdminInitiator()) || !StringUtil.isBlank(regularAdmin)) {
                     if (msisdn.equals(threadItem.getAdminInitiator())) {
                        values.putNull("admin_initiator");
                        if (StringUtil.isBlank(regularAdmin)) {
                           doBroadcast = true;
                        }
                     }
                  } else {
                     doBroadcast = true;
                  }
               }

               // The thread is updated whenever any column was set, even if the resulting lists
               // match the stored ones.
               if (values.size() != 0) {
                  ThreadDataProvider.getInstance().updateThread(context, threadItem, values);
               }

               // The broadcast also needs an open, active group and names the deleted number.
               if (doBroadcast && !threadItem.isClosedGroup() && threadItem.isActiveGroup()) {
                  MessagingManager instanceMessaging = MessagingManager.INSTANCE;
                  String threadId = threadItem.getId();
                  instanceMessaging.getClass();
                  MessagingManager.broadcastGroupUpdate(context, threadId, msisdn);
               }
            }
         }

         ArrayList msisdnList = this.msisdns;
         Logger.d(Pair.create("DeleteSubscribersTask", "deleteSubscribers"), "THREAD|THREAD_DB_OPERATION", "mMsisdnList = " + msisdnList);
         if (msisdnList != null) {
            DatabaseProvider.DatabaseHolder accessor = DatabaseProvider.DatabaseHolder.INSTANCE;
            // Subscriber rows for every listed number are loaded in one query.
            ArrayList existingSubscribers = accessor.getDatabase(context).subscriberDao().findByMsisdns(msisdnList);
            Logger.d(Pair.create("DeleteSubscribersTask", "deleteSubscribers"), "THREAD|THREAD_DB_OPERATION", "existingSubscribers = " + existingSubscribers);
            ArrayList nonSubscribers = new ArrayList();

            for (SubscriberEntity subscriber : (ArrayList<SubscriberEntity>) existingSubscribers) {
               // Each found row is converted by SubscriberUtil.updateAsNonSubscriber and collected
               // for one batch write.
               nonSubscribers.add(SubscriberUtil.updateAsNonSubscriber(subscriber));
            }

            Logger.d(Pair.create("DeleteSubscribersTask", "deleteSubscribers"), "THREAD|THREAD_DB_OPERATION", "nonSubscribers = " + nonSubscribers);
            if (!nonSubscribers.isEmpty()) {
               // Rows are written back with an empty contact list, and FormItem is invoked only
               // when at least one row was converted.
               accessor.getDatabase(context).subscriberDao().insertSubscribersAndContacts(nonSubscribers, new ArrayList());
               new FormItem(this, 12).invoke();
            }
         }

         // Success is reported even when no thread or subscriber matched.
         taskExecutor.finishSyncItem(taskId, true);
         return null;
      } else {
         Logger.w(Pair.create("DeleteSubscribersTask", "parseAndSaveData"), "SYNC", "content is null for DeleteSubscribers");
         taskExecutor.finishSyncItemWithError(taskId, true);
         return null;
      }
   }

   @Override
   public boolean matchesItem(Object result) {
      // Always false for this task.
      return false;
   }

   @Override
   public int getTaskType() {
      return 327;
   }

   @Override
   public ArrayList getItems() {
      DataProvider dataProvider = DataProvider.getInstance();
      int[] types = {13};
      return LocalDao.querySyncListByType(types);
   }

   @Override
   public String getTaskName() {
      return "DeleteSubscribersTask";
   }

   @Override
   public int getPriority() {
      return 4;
   }

   @Override
   public TaskScheduler getTaskRunner() {
      // The shared task scheduler, created on first use under its holder's class lock.
      synchronized (TaskSchedulerHolder.class) {
         if (TaskSchedulerHolder.instance == null) {
            TaskSchedulerHolder.instance = new TaskScheduler();
         }
         return TaskSchedulerHolder.instance;
      }
   }

   @Override
   public void handleFailure() {
   }

   /**
    * Splits a space-separated list, drops every token equal to msisdn, and joins the rest with
    * single spaces in sorted order without duplicates. Example: "300 100 200 100" minus "200"
    * gives "100 300". Returns null when either argument is blank or no token remains, as with
    * "200" minus "200".
    */
   public static String removeRecipient(String recipients, String msisdn) {
      if (!StringUtil.isBlank(recipients) && !StringUtil.isBlank(msisdn)) {
         String[] recipientArray = recipients.split(" ");
         boolean size = recipientArray.length == 0;
         if (size) {
            return null;
         } else {
            TreeSet updatedSet = null;
            String[] recipientsCopy = recipientArray;
            int count = recipientArray.length;

            for (int i = 0; i < count; i++) {
               String recipient = recipientsCopy[i];
               if (!msisdn.equals(recipient)) {
                  // The set is created only for the first kept token, so it stays null when every
                  // token matches.
                  if (updatedSet == null) {
                     updatedSet = new TreeSet();
                  }

                  updatedSet.add(recipient);
               }
            }

            if (updatedSet != null) {
               return TextUtils.join(" ", updatedSet);
            }
         }
      }

      return null;
   }
}
