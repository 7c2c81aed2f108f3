/*
 * Reads and writes rows of a SupportSQLiteDatabase for threads, messages, delivery, contacts,
 * phones and voip_session. The read helpers run raw SQL through query, step the cursor and copy
 * each column into ContactItem, PhoneItem or ThreadItem setters, or into a list, Pair or string.
 * The write helpers call update or delete keyed by one id column. Every method is static and gets
 * the database from its caller, so the methods share no state and need no call order. On the
 * normal path each read closes its cursor before returning, and the checks on ids and values run
 * before any SQL.
 */
package app.calendar;

import app.media.StringUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedList;

import database.DatabaseProvider;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.di.PreferenceStore;
import app.util9.ChannelMenuBuilder;

/**
 * Static helpers that read and write the threads, messages, delivery, contacts, phones and
 * voip_session tables through a given SupportSQLiteDatabase. Blank ids are checked up front and mostly
 * logged rather than thrown.
 */
public abstract class UpgradeDao extends DatabaseProvider {
   /**
    * Returns one entry per delivery row of the message, in ascending delivery_id order, each
    * address passed through ChannelMenuBuilder.resolveAddress with the caller's context. The
    * result is never null: a blank messageId, a null cursor and no matching rows all give an empty
    * list, so callers can iterate it directly. Duplicate addresses are kept as separate entries.
    */
   public static ArrayList queryDeliveryAddressesByMessageId(Context context, SupportSQLiteDatabase database, String messageId) {
      ArrayList addresses = new ArrayList();
      if(StringUtil.isBlank(messageId)) {
         Logger.w(Pair.create("UpgradeDao", "queryAllMessageDeliveryAddressByMessageId"), "MESSAGE|MESSAGE_DB_OPERATION", "messageId is null");
         return addresses;
      } else {
         // The join keeps only delivery rows whose ref_message_id equals both the bound id and a
         // messages _id whose hidden value is 0. For example, message 7 with hidden = 1 returns no
         // addresses even if it has three delivery rows.
         String sql = "SELECT address FROM delivery , messages WHERE ref_message_id=? and ref_message_id=_id and hidden = 0 order by delivery_id ASC";
         Logger.d(Pair.create("UpgradeDao", "queryAllMessageDeliveryAddressByMessageId"), "MESSAGE|MESSAGE_DB_OPERATION", "Get AllMessageDelivery By MessageId, sql:" + sql);
         Cursor cursor = database.query(sql, new String[]{messageId});
         if(cursor == null) {
            return addresses;
         } else {
            while(cursor.moveToNext()) {
               addresses.add(ChannelMenuBuilder.resolveAddress(context, cursor.getString(cursor.getColumnIndex("address"))));
            }

            // The cursor is closed only after the loop has read every row, so the returned list is
            // complete before the cursor is released.
            cursor.close();
            return addresses;
         }
      }
   }

   /**
    * Writes values to the phones row whose _id matches phoneId. Only a null phoneId is rejected
    * here, unlike the blank checks in the other methods, so an empty string still reaches the
    * update. Empty ContentValues are logged and skipped, so no UPDATE with an empty SET list is
    * attempted.
    */
   public static void updatePhone(SupportSQLiteDatabase database, ContentValues values, String phoneId) {
      if(phoneId == null) {
         Logger.w(Pair.create("UpgradeDao", "updatePhone"), "PHONE|PHONE_DB_OPERATION", "update Phone : phone is empty");
      } else if(values.size() == 0) {
         Logger.w(Pair.create("UpgradeDao", "updatePhone"), "PHONE|PHONE_DB_OPERATION", "update Phone : values empty");
      } else {
         // The 0 passed as the conflict algorithm is the no-conflict-clause value, so a plain
         // UPDATE runs.
         database.update("phones", 0, values, "_id=?", new String[]{phoneId});
      }
   }

   /**
    * Applies values to the threads row matched by thread_id, taking the id from the ThreadItem
    * rather than from a separate argument. A blank id and empty values each stop the call with a
    * warning. Nothing is thrown, so a caller cannot tell a skipped update from one that ran.
    */
   public static void updateThread(SupportSQLiteDatabase database, ThreadItem thread, ContentValues values) {
      if(StringUtil.isBlank(thread.getId())) {
         Logger.w(Pair.create("UpgradeDao", "updateThread"), "THREAD|THREAD_DB_OPERATION", "update Thread : threadItem is null ");
      } else if(values.size() == 0) {
         Logger.w(Pair.create("UpgradeDao", "updateThread"), "THREAD|THREAD_DB_OPERATION", "update Thread : empty value");
      } else {
         database.update("threads", 0, values, "thread_id=?", new String[]{thread.getId()});
      }
   }

   /**
    * Deletes the threads row with this thread_id. Only the threads table is touched; message rows
    * of that thread are not removed by this method. A blank id logs a warning and deletes nothing.
    */
   public static void deleteThread(SupportSQLiteDatabase database, String threadId) {
      if(StringUtil.isBlank(threadId)) {
         Logger.w(Pair.create("UpgradeDao", "deleteThread"), "THREAD|THREAD_DB_OPERATION", "delete Thread : threadId is empty or null");
      } else {
         Logger.d(Pair.create("UpgradeDao", "deleteThread"), "THREAD|THREAD_DB_OPERATION", Intrinsics.stringPlus("threadId :", threadId));
         String[] whereArgs = new String[]{threadId};
         database.delete("threads", "thread_id=?", whereArgs);
      }
   }

   public static void updateMessageBoxType(SupportSQLiteDatabase database, String messageId, int boxType) {
      if(!StringUtil.isBlank(messageId)) {
         Logger.d(Pair.create("UpgradeDao", "queryUpdateBoxType"), "THREAD|THREAD_DB_OPERATION", "sql :  UPDATE messages SET box_type = ? WHERE _id = ?");
         // boxType is bound as its decimal string, so 3 becomes "3". The array order matches the
         // placeholders: box_type first, then _id.
         String[] args = new String[]{String.valueOf(boxType), messageId};
         // The UPDATE is sent through query rather than update; the returned cursor holds no rows
         // for an UPDATE and is stepped once so the statement runs, then closed. A blank messageId
         // skips the statement with no log.
         Cursor cursor = database.query(" UPDATE messages SET box_type = ? WHERE _id = ?", args);
         if(cursor == null) {
            return;
         }

         cursor.moveToFirst();
         cursor.close();
      }

   }

   /**
    * Rewrites the address of one delivery row, keyed by delivery_id, with internationalNumber.
    * Both strings must be non-blank. If either is blank nothing is written, and a single warning
    * covers both cases.
    */
   public static void updateDeliveryAddress(SupportSQLiteDatabase database, String deliveryId, String internationalNumber) {
      if(!StringUtil.isBlank(deliveryId) && !StringUtil.isBlank(internationalNumber)) {
         String[] whereArgs = new String[]{deliveryId};
         // The ContentValues is built by PreferenceStore.contentValuesOf from the address column
         // name and the number.
         database.update("delivery", 0, PreferenceStore.contentValuesOf("address", internationalNumber), "delivery_id=?", whereArgs);
      } else {
         Logger.w(Pair.create("UpgradeDao", "updateDeliveryItem"), "MESSAGE|MESSAGE_DB_OPERATION", "internationalNumber and/or deliveryId are null");
      }
   }

   /**
    * Looks up a contact by system_contact_id and builds a ContactItem from the first matching row;
    * any further rows with the same id are ignored. It returns null without logging for a blank
    * id, a null cursor or no row.
    */
   public static ContactItem queryContactBySystemContactId(SupportSQLiteDatabase database, String systemContactId) {
      if(StringUtil.isBlank(systemContactId)) {
         return null;
      } else {
         String sql = "select system_contact_id,_id,display_name,photo_uri,version,admin,hidden,sort_key,type_mgm,email,position,first_name,group_phone_numbers,last_name,picture_timestamp,contact_group_name,contact_group_id,contact_ids,is_TOTR_installed,is_group,is_pushed from contacts where system_contact_id=?";
         Logger.d(Pair.create("UpgradeDao", "queryContactBySystemContactId"), "THREAD|THREAD_DB_OPERATION", "Contact By SystemContactId, sql: " + sql);
         Cursor cursor = database.query(sql, new String[]{systemContactId});
         if(cursor == null) {
            return null;
         } else {
            ContactItem contact;
            if(cursor.moveToNext()) {
               // Core columns are fetched with getColumnIndexOrThrow, so a cursor that lacks one
               // of them raises IllegalArgumentException. The later columns are probed with
               // getColumnIndex and skipped when it returns -1.
               String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
               String contactSystemId = cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id"));
               String displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
               String sortKey = cursor.getString(cursor.getColumnIndexOrThrow("sort_key"));
               String photoUri = cursor.getString(cursor.getColumnIndexOrThrow("photo_uri"));
               String version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
               int type = cursor.getInt(cursor.getColumnIndexOrThrow("type_mgm"));
               int adminType = cursor.getInt(cursor.getColumnIndexOrThrow("admin"));
               boolean hidden;
               // Only the stored value 1 counts as hidden. The values 0 and 2, and a NULL that
               // reads as 0, all give false.
               if(cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) == 1) {
                  hidden = true;
               } else {
                  hidden = false;
               }

               // Optional columns fall back to defaults when absent
               int columnIndex = cursor.getColumnIndex("email");
               // Defaults differ by column. email, groupPhoneNumbers and position fall back to
               // null, while firstName, lastName, groupName and contactIds fall back to the empty
               // string.
               String position = null;
               String email;
               if(columnIndex >= 0) {
                  email = cursor.getString(columnIndex);
               } else {
                  email = null;
               }

               columnIndex = cursor.getColumnIndex("group_phone_numbers");
               String groupPhoneNumbers;
               if(columnIndex >= 0) {
                  groupPhoneNumbers = cursor.getString(columnIndex);
               } else {
                  groupPhoneNumbers = null;
               }

               columnIndex = cursor.getColumnIndex("position");
               if(columnIndex >= 0) {
                  position = cursor.getString(columnIndex);
               }

               // lastName is given its empty default before the column probe, so it keeps that
               // value when last_name is absent.
               String lastName = "";
               columnIndex = cursor.getColumnIndex("first_name");
               String firstName;
               if(columnIndex >= 0) {
                  firstName = cursor.getString(columnIndex);
               } else {
                  firstName = "";
               }

               columnIndex = cursor.getColumnIndex("last_name");
               if(columnIndex >= 0) {
                  lastName = cursor.getString(columnIndex);
               }

               long groupId = 0L;
               columnIndex = cursor.getColumnIndex("picture_timestamp");
               // pictureTimestamp and groupId both start at 0 and keep it when their column is
               // absent. When the column exists, a null or non-numeric value reads as 0.
               long pictureTimestamp = groupId;
               if(columnIndex >= 0) {
                  pictureTimestamp = cursor.getLong(columnIndex);
               }

               columnIndex = cursor.getColumnIndex("contact_group_name");
               String groupName;
               if(columnIndex >= 0) {
                  groupName = cursor.getString(columnIndex);
               } else {
                  groupName = "";
               }

               columnIndex = cursor.getColumnIndex("contact_group_id");
               if(columnIndex >= 0) {
                  groupId = cursor.getLong(columnIndex);
               }

               columnIndex = cursor.getColumnIndex("contact_ids");
               String contactIds;
               if(columnIndex >= 0) {
                  contactIds = cursor.getString(columnIndex);
               } else {
                  contactIds = "";
               }

               columnIndex = cursor.getColumnIndex("is_group");
               boolean isGroup;
               // The && short-circuits, so getInt is never called with index -1 when is_group is
               // absent. A present column holding 0 or NULL gives false.
               if(columnIndex >= 0 && cursor.getInt(columnIndex) == 1) {
                  isGroup = true;
               } else {
                  isGroup = false;
               }

               columnIndex = cursor.getColumnIndex("is_pushed");
               boolean pushedFromServer;
               // Same rule as is_group: pushedFromServer is true only for a present is_pushed
               // column holding exactly 1.
               if(columnIndex >= 0 && 1 == cursor.getInt(columnIndex)) {
                  pushedFromServer = true;
               } else {
                  pushedFromServer = false;
               }

               // The item is built with the system contact id read from the row, the value that
               // satisfied the WHERE comparison, rather than with the caller's argument.
               ContactItem item = new ContactItem(contactSystemId);
               item._setAdminType(adminType);
               item._setContactIds(contactIds);
               item._setContactName(displayName);
               item._setEmail(email);
               item._setFirstName(firstName);
               item._setGroup(isGroup);
               item._setGroupId(groupId);
               item._setGroupName(groupName);
               item._setGroupPhoneNumbers(groupPhoneNumbers);
               item._setHidden(hidden);
               item._setId(id);
               item._setLastName(lastName);
               item._setPhotoUri(photoUri);
               item._setPictureTimeStamp(pictureTimestamp);
               item._setPosition(position);
               item._setPushedFromServer(pushedFromServer);
               item._setSortKey(sortKey);
               item._setType(type);
               item._setVersion(version);
               contact = item;
            } else {
               contact = null;
            }

            // The cursor is closed on both the found and not-found paths before the contact or
            // null is returned.
            cursor.close();
            return contact;
         }
      }
   }

   /**
    * Applies values to every contacts row whose system_contact_id matches, so rows sharing a
    * system id are all updated together. A blank id logs a warning and writes nothing.
    */
   public static void updateContact(SupportSQLiteDatabase database, ContentValues values, String systemContactId) {
      if(StringUtil.isBlank(systemContactId)) {
         Logger.w(Pair.create("UpgradeDao", "updateContact"), "THREAD|THREAD_DB_OPERATION", "Update contact with contact id as null!");
      } else {
         Logger.d(Pair.create("UpgradeDao", "updateContact"), "CONTACT|CONTACT_DB_OPERATION", Intrinsics.stringPlus("Update Contact systemContactId:", systemContactId));
         String whereClause = "system_contact_id=?";
         String[] whereArgs = new String[]{systemContactId};
         database.update("contacts", 0, values, whereClause, whereArgs);
      }
   }

   /**
    * Sets international_number on the phone row with _id phoneId by delegating to updatePhone, so
    * updatePhone's null-id and empty-values checks apply as well. A blank number is rejected first
    * and nothing is written.
    */
   public static void updatePhoneItem(SupportSQLiteDatabase database, String phoneId, String internationalNumber) {
      if(StringUtil.isBlank(internationalNumber)) {
         Logger.w(Pair.create("UpgradeDao", "updatePhoneItem"), "PHONE|PHONE_DB_OPERATION", "internationalNumber is null");
      } else {
         ContentValues values = PreferenceStore.contentValuesOf("international_number", internationalNumber);

         try {
            updatePhone(database, values, phoneId);
         } catch (Exception e) {
            // The update failed, so the phone row is deleted instead
            if(phoneId == null) {
               Logger.w(Pair.create("UpgradeDao", "deletePhone"), "PHONE|PHONE_DB_OPERATION", "item is null can not be deleted");
            } else if(!TextUtils.isEmpty(phoneId)) {
               database.delete("phones", "_id=?", new String[]{phoneId});
            } else {
               Logger.e(Pair.create("UpgradeDao", "deletePhone"), "PHONE|PHONE_DB_OPERATION", "Delete phoneItem fails (no id)");
            }
         }
      }

   }

   /**
    * Returns sw_to from the voip_session row for this message with the highest receive_call_time,
    * which ORDER BY DESC with LIMIT 1 selects. For example, sessions received at 100 and 250 give
    * the sw_to of the 250 row. A blank id, a null cursor, no session and a NULL sw_to all return
    * null, so callers cannot tell these cases apart.
    */
   public static String queryLastVoipSwTo(SupportSQLiteDatabase database, String messageId) {
      if(StringUtil.isBlank(messageId)) {
         Logger.w(Pair.create("UpgradeDao", "queryLastVoipSwtoByMessageId"), "VOIP|VOIP_DB_OPERATION", "Get Last Voip Session By MessageId : messageId is empty");
         return null;
      } else {
         String sql = "SELECT sw_to FROM voip_session WHERE ref_message_id=? ORDER BY receive_call_time DESC  LIMIT 1 ";
         Logger.d(Pair.create("UpgradeDao", "queryLastVoipSwtoByMessageId"), "VOIP|VOIP_DB_OPERATION", "Get Last Voip Session By MessageId, sql:" + sql);
         Cursor cursor = database.query(sql, new String[]{messageId});
         if(cursor == null) {
            return null;
         } else {
            String swTo;
            if(cursor.moveToNext()) {
               swTo = cursor.getString(cursor.getColumnIndex("sw_to"));
            } else {
               swTo = null;
            }

            cursor.close();
            return swTo;
         }
      }
   }

   /**
    * Reads every threads row, ordered by thread_type ascending, and maps each row to a ThreadItem
    * with the same column mapping as queryThreadById. The list is created on the first row, so an
    * empty table returns null rather than an empty list, as does a null cursor. Callers must check
    * for null before iterating.
    */
   public static LinkedList queryAllThreads(SupportSQLiteDatabase database) {
      String sql = "select threads.thread_id ,threads.thread_uuid ,threads.system_thread_id ,threads.last_message_id ,threads.recipient_ids ,threads.date ,threads.failed_type ,threads.has_draft ,threads.thread_type ,threads.is_business ,threads.owner ,threads.unread_count ,threads.group_contact_ids ,threads.group_name ,threads.group_id ,threads.active_group ,threads.composed_avatar from threads order by thread_type ASC";
      Logger.d(Pair.create("UpgradeDao", "queryAllThread"), "THREAD|THREAD_DB_OPERATION", "Get AllThread, sql: " + sql);
      // The statement has no placeholders, so no bind arguments are passed.
      Cursor cursor = database.query(sql, (String[])null);
      if(cursor == null) {
         Logger.d(Pair.create("UpgradeDao", "queryAllThread"), "THREAD|THREAD_DB_OPERATION", "cursor thread id is null");
         return null;
      } else {
         Logger.d(Pair.create("UpgradeDao", "queryAllThread"), "THREAD|THREAD_DB_OPERATION", "cursor thread id is not null :" + cursor.getCount());
         LinkedList threads = null;

         while(cursor.moveToNext()) {
            // After the first row, list refers to the existing list, so every thread is added to
            // the same LinkedList. threads is reassigned at the end of each pass.
            LinkedList list = threads;
            if(threads == null) {
               list = new LinkedList();
            }

            String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
            String systemThreadId = cursor.getString(cursor.getColumnIndex("system_thread_id"));
            String recipientIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
            String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
            int failedType = cursor.getInt(cursor.getColumnIndex("failed_type"));
            String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
            boolean hasDraft;
            // has_draft counts only when it equals 1. Any other value, including NULL read as 0,
            // means no draft.
            if(cursor.getInt(cursor.getColumnIndex("has_draft")) == 1) {
               hasDraft = true;
            } else {
               hasDraft = false;
            }

            int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
            int threadType = cursor.getInt(cursor.getColumnIndex("thread_type"));
            int isBusiness = cursor.getInt(cursor.getColumnIndex("is_business"));
            int owner = cursor.getInt(cursor.getColumnIndex("owner"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            long lastMessageId = cursor.getLong(cursor.getColumnIndex("last_message_id"));
            // Unlike the other columns here, which are read without this check, active_group is
            // probed and guarded by index >= 0, so a missing column gives false.
            int activeGroupIndex = cursor.getColumnIndex("active_group");
            String groupContactIds = cursor.getString(cursor.getColumnIndex("group_contact_ids"));
            String threadUuid = cursor.getString(cursor.getColumnIndex("thread_uuid"));
            boolean activeGroup;
            if(activeGroupIndex >= 0 && cursor.getInt(activeGroupIndex) == 1) {
               activeGroup = true;
            } else {
               activeGroup = false;
            }

            ThreadItem thread = new ThreadItem();
            thread._setActiveGroup(activeGroup);
            thread._setDate(date);
            thread._setFailedType(failedType);
            thread._setGroupContactIds(groupContactIds);
            thread._setGroupId(groupId);
            thread._setGroupName(groupName);
            thread._setHasDraft(hasDraft);
            thread._setId(threadId);
            thread._setIsBusiness(isBusiness);
            thread._setLastMessageId(lastMessageId);
            thread._setOwner(owner);
            thread._setRecipientIds(recipientIds);
            thread._setSystemThreadId(systemThreadId);
            thread._setThreadType(threadType);
            thread._setThreadUuid(threadUuid);
            thread._setUnreadCount(unreadCount);
            list.add(thread);
            threads = list;
         }

         cursor.close();
         return threads;
      }
   }

   /**
    * Returns a Pair of Integers with message_type first and box_type second for the message with
    * this _id. For example, a row with message_type 2 and box_type 5 gives Pair(2, 5), and NULL
    * columns read as 0. A blank id, a null cursor and no row each give null.
    */
   public static Pair queryMessageTypeAndBoxType(SupportSQLiteDatabase database, String messageId) {
      if(StringUtil.isBlank(messageId)) {
         Logger.w(Pair.create("UpgradeDao", "queryMessageTypeAndBoxTypeById"), "MESSAGE|MESSAGE_DB_OPERATION", "messageId is null");
         return null;
      } else {
         String sql = "SELECT message_type,box_type FROM messages WHERE _id=?";
         Logger.d(Pair.create("UpgradeDao", "queryMessageTypeAndBoxTypeById"), "THREAD|THREAD_DB_OPERATION", "Get MessageById ,sql : " + sql);
         Cursor cursor = database.query(sql, new String[]{messageId});
         if(cursor == null) {
            return null;
         } else {
            Pair types;
            if(cursor.moveToNext()) {
               types = new Pair(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("message_type"))), Integer.valueOf(cursor.getInt(cursor.getColumnIndex("box_type"))));
            } else {
               types = null;
            }

            cursor.close();
            return types;
         }
      }
   }

   /**
    * Finds the phone row whose international_number equals number exactly, so the caller must pass
    * the number in the form it was stored. Only the first matching row is mapped, and null is
    * returned when none exists.
    */
   public static PhoneItem queryPhoneByNumber(SupportSQLiteDatabase database, String number) {
      if(StringUtil.isBlank(number)) {
         Logger.w(Pair.create("UpgradeDao", "queryPhoneByNumber"), "PHONE|PHONE_DB_OPERATION", " Get Phone By Number :The number is empty");
         return null;
      } else {
         String sql = "select _id,mgm_type,is_valid,system_contact_id,phone_type,device_type,sync,fqdn,admin,international_number,is_TOTR_installed,is_pushed from phones where international_number=? ";
         Logger.d(Pair.create("UpgradeDao", "queryPhoneByNumber"), "PHONE|PHONE_DB_OPERATION", "Get Phone By Number , sql :" + sql);
         Cursor cursor = database.query(sql, new String[]{number});
         if(cursor == null) {
            return null;
         } else {
            PhoneItem phone;
            if(cursor.moveToNext()) {
               String id = cursor.getString(cursor.getColumnIndex("_id"));
               int mgmType = cursor.getInt(cursor.getColumnIndex("mgm_type"));
               boolean valid;
               if(cursor.getInt(cursor.getColumnIndex("is_valid")) == 1) {
                  valid = true;
               } else {
                  valid = false;
               }

               int phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"));
               String systemContactId = cursor.getString(cursor.getColumnIndex("system_contact_id"));
               boolean synced;
               if(cursor.getInt(cursor.getColumnIndex("sync")) == 1) {
                  synced = true;
               } else {
                  synced = false;
               }

               int deviceType = cursor.getInt(cursor.getColumnIndex("device_type"));
               String fqdn = cursor.getString(cursor.getColumnIndex("fqdn"));
               // The number parameter is reused to hold the stored international_number, and that
               // stored value is what the item receives.
               number = cursor.getString(cursor.getColumnIndex("international_number"));
               int adminType = cursor.getInt(cursor.getColumnIndex("admin"));
               boolean pushedFromServer;
               // Like is_valid and sync, is_pushed is true only for the value 1.
               if(cursor.getInt(cursor.getColumnIndex("is_pushed")) == 1) {
                  pushedFromServer = true;
               } else {
                  pushedFromServer = false;
               }

               PhoneItem item = new PhoneItem();
               item._setId(id);
               item._setMgmType(mgmType);
               item._setIsValidPhoneNumber(valid);
               item._setPhoneType(phoneType);
               item._setSystemContactId(systemContactId);
               item._setDeviceType(deviceType);
               item._setSynced(synced);
               item._setFqdn(fqdn);
               item._setInternationalNumber(number);
               item._setAdminType(adminType);
               item._setPushedFromServer(pushedFromServer);
               phone = item;
            } else {
               phone = null;
            }

            cursor.close();
            return phone;
         }
      }
   }

   /**
    * Collects every phone row linked to systemContactId into PhoneItems, using the same field
    * mapping as queryPhoneByNumber. The list is created only when the first row arrives, so a
    * contact with no phones gives null, the same as a blank id or a null cursor, and never an
    * empty list.
    */
   public static ArrayList queryPhonesBySystemContactId(SupportSQLiteDatabase database, String systemContactId) {
      if(StringUtil.isBlank(systemContactId)) {
         return null;
      } else {
         String sql = "select _id,mgm_type,is_valid,system_contact_id,system_recipient_id,phone_type,device_type,sync,fqdn,admin,international_number,is_TOTR_installed,is_pushed from phones where system_contact_id=?";
         Logger.d(Pair.create("UpgradeDao", "queryPhonesBySystemContactId"), "PHONE|PHONE_DB_OPERATION", "Get Phones By SysContactId, sql:" + sql);
         Cursor cursor = database.query(sql, new String[]{systemContactId});
         if(cursor == null) {
            return null;
         } else {
            ArrayList phones = null;

            while(cursor.moveToNext()) {
               // After the first row, list is the shared list, so all items collect in one
               // ArrayList in the order the cursor returns them.
               ArrayList list = phones;
               if(phones == null) {
                  list = new ArrayList();
               }

               String id = cursor.getString(cursor.getColumnIndex("_id"));
               int mgmType = cursor.getInt(cursor.getColumnIndex("mgm_type"));
               boolean valid;
               if(cursor.getInt(cursor.getColumnIndex("is_valid")) == 1) {
                  valid = true;
               } else {
                  valid = false;
               }

               int phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"));
               String contactId = cursor.getString(cursor.getColumnIndex("system_contact_id"));
               boolean synced;
               if(cursor.getInt(cursor.getColumnIndex("sync")) == 1) {
                  synced = true;
               } else {
                  synced = false;
               }

               int deviceType = cursor.getInt(cursor.getColumnIndex("device_type"));
               String fqdn = cursor.getString(cursor.getColumnIndex("fqdn"));
               String internationalNumber = cursor.getString(cursor.getColumnIndex("international_number"));
               int adminType = cursor.getInt(cursor.getColumnIndex("admin"));
               boolean pushedFromServer;
               if(cursor.getInt(cursor.getColumnIndex("is_pushed")) == 1) {
                  pushedFromServer = true;
               } else {
                  pushedFromServer = false;
               }

               PhoneItem item = new PhoneItem();
               item._setId(id);
               item._setMgmType(mgmType);
               item._setIsValidPhoneNumber(valid);
               item._setPhoneType(phoneType);
               item._setSystemContactId(contactId);
               item._setDeviceType(deviceType);
               item._setSynced(synced);
               item._setFqdn(fqdn);
               item._setInternationalNumber(internationalNumber);
               item._setAdminType(adminType);
               item._setPushedFromServer(pushedFromServer);
               list.add(item);
               phones = list;
            }

            cursor.close();
            return phones;
         }
      }
   }

   /**
    * Fetches the threads row with this thread_id and maps it to a ThreadItem. The SELECT and the
    * setter calls match those in queryAllThreads, so a column change in one needs the same change
    * in the other to keep both results alike. A blank id is logged and returns null, as do a null
    * cursor and a missing row.
    */
   public static ThreadItem queryThreadById(SupportSQLiteDatabase database, String threadId) {
      if(StringUtil.isBlank(threadId)) {
         Logger.w(Pair.create("UpgradeDao", "queryThreadById"), "THREAD|THREAD_DB_OPERATION", "Get Thread By ThreadId : threadId is null ");
         return null;
      } else {
         String sql = "select threads.thread_id ,threads.thread_uuid ,threads.system_thread_id ,threads.last_message_id ,threads.recipient_ids ,threads.date ,threads.failed_type ,threads.has_draft ,threads.thread_type ,threads.is_business ,threads.owner ,threads.unread_count ,threads.group_contact_ids ,threads.group_name ,threads.group_id ,threads.active_group ,threads.composed_avatar from threads where thread_id=?";
         Logger.d(Pair.create("UpgradeDao", "queryThreadById"), "THREAD|THREAD_DB_OPERATION", "Get ThreadBy Thread Id, sql: " + sql);
         Cursor cursor = database.query(sql, new String[]{threadId});
         if(cursor == null) {
            return null;
         } else {
            ThreadItem thread;
            if(cursor.moveToNext()) {
               String id = cursor.getString(cursor.getColumnIndex("thread_id"));
               String systemThreadId = cursor.getString(cursor.getColumnIndex("system_thread_id"));
               String recipientIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
               String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
               int failedType = cursor.getInt(cursor.getColumnIndex("failed_type"));
               String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
               boolean hasDraft;
               if(cursor.getInt(cursor.getColumnIndex("has_draft")) == 1) {
                  hasDraft = true;
               } else {
                  hasDraft = false;
               }

               int unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
               int threadType = cursor.getInt(cursor.getColumnIndex("thread_type"));
               int isBusiness = cursor.getInt(cursor.getColumnIndex("is_business"));
               int owner = cursor.getInt(cursor.getColumnIndex("owner"));
               String date = cursor.getString(cursor.getColumnIndex("date"));
               long lastMessageId = cursor.getLong(cursor.getColumnIndex("last_message_id"));
               int activeGroupIndex = cursor.getColumnIndex("active_group");
               String groupContactIds = cursor.getString(cursor.getColumnIndex("group_contact_ids"));
               String threadUuid = cursor.getString(cursor.getColumnIndex("thread_uuid"));
               // The ThreadItem is created only once a row exists, so the not-found path builds
               // nothing.
               thread = new ThreadItem();
               boolean activeGroup;
               if(activeGroupIndex >= 0 && cursor.getInt(activeGroupIndex) == 1) {
                  activeGroup = true;
               } else {
                  activeGroup = false;
               }

               thread._setActiveGroup(activeGroup);
               thread._setDate(date);
               thread._setFailedType(failedType);
               thread._setGroupContactIds(groupContactIds);
               thread._setGroupId(groupId);
               thread._setGroupName(groupName);
               thread._setHasDraft(hasDraft);
               thread._setId(id);
               thread._setIsBusiness(isBusiness);
               thread._setLastMessageId(lastMessageId);
               thread._setOwner(owner);
               thread._setRecipientIds(recipientIds);
               thread._setSystemThreadId(systemThreadId);
               thread._setThreadType(threadType);
               thread._setThreadUuid(threadUuid);
               thread._setUnreadCount(unreadCount);
            } else {
               thread = null;
            }

            cursor.close();
            return thread;
         }
      }
   }

   /**
    * All helpers are static. The protected constructor exists only for subclasses and passes 0 to
    * DatabaseProvider.
    */
   protected UpgradeDao() {
      super(0);
   }
}
