/*
 * Runs one database, stream or image job per instance, chosen by the integer kind and carried out
 * when call() is invoked, usually on a background executor since the class is a Callable. The
 * owner field supplies the database and helpers for that kind, and the argument field supplies its
 * input. Most kinds open a transaction on the owner's RoomDatabase, run a query, insert, update or
 * delete, mark the transaction successful and end it in a finally block. Query kinds that load
 * related rows scan the cursor twice: once to collect keys, then, after a bulk load keyed by those
 * keys, again to build holders that pair each row with its looked-up partner. finalize() releases
 * the RoomSQLiteQuery for the query kinds whose call() branch leaves it open.
 */
package app.database.queries;

import androidx.room.util.CursorUtil;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import app.calls.CallManager;
import app.calls.ProcessBinding;

import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao;

import app.channel.data.BugReportBinding;

import app.channel.model.ChannelCodec;
import app.channel.model.ChannelSettings;

import com.dormeren.smartms.lib.core.data.db.room.dao.SysFavoriteContactDao;
import app.contacts.query.MyBusinessDao;

import app.data.entity.AttachmentEntity;
import app.data.entity.ContactEntity;
import app.data.entity.GeolocationEntity;
import app.data.entity.GeolocationWithContactApiHolder;
import app.data.entity.ItemEntity;
import app.data.entity.LiteGroupChannel;
import app.data.entity.LiteVoipChannelApiHolder;
import app.data.entity.PckEntity;
import app.data.entity.PhoneWithContact;
import app.data.entity.PhonesEntity;
import app.data.entity.ProcessApiHolder;
import app.data.entity.ProcessEntity;
import app.data.entity.SubscriberEntity;
import app.data.entity.SystemFavoriteContact;
import app.data.entity.VoipChannelEntity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import app.database.cursor.CursorColumns;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.DBUtil;

import app.db.contactgroup.TrackingParticipantHolder;

import app.db.insert.AssignedDayDao;
import app.db.insert.MultiTableInsertAdapter;

import app.db.query.ImageLoader;

import app.db.query2.FlowHolder;

import app.engine.MultiTaskHandler;
import app.engine.OrderDao;
import app.engine.UserPropertyMerger;

import app.files.CodecWrapper;

import kotlin.Unit;

import app.message.db.ConversationDao;

import app.entity.AssignedDayEntity;
import app.engine.model.OrderUpdate;

import app.stream.StreamLoader;

import app.sync.SyncResult;

import text.StringFormatter;

import app.util6.ActivityHelper;

import com.reactnativecommunity.slider.ReactSlider;
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each instance is single-purpose: kind, owner and argument are final, so one object runs the same
 * job every time call() is invoked, and the pair of casts in its branch must match the objects
 * passed to the constructor.
 */
public final class QueryTask implements Callable {

   // selects which of the queries below call() runs
   public final int kind;
   /**
    * Holder of the database and helpers for the chosen kind. Each branch casts it to a different
    * type, so pairing a kind with the wrong owner fails with a ClassCastException inside call().
    */
   public final Object owner;
   /**
    * Input for the chosen kind: a list of keys or entities, a RoomSQLiteQuery, a single entity, a
    * string or an InputStream, depending on the branch that reads it.
    */
   public final Object argument;


   /**
    * General constructor used for every kind except 7. Nothing checks that kind, owner and
    * argument fit together; the check happens only as casts when call() runs.
    */
   public QueryTask(int kind, Object owner, Object argument) {
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   /**
    * Shortcut for kind 7: the stream is stored as argument and the string as owner, the same roles
    * in which case 7 casts them back when it calls StreamLoader.load.
    */
   public QueryTask(InputStream argument, String owner) {
      this.kind = 7;
      this.argument = argument;
      this.owner = owner;
   }

   /**
    * Dispatches on kind and returns a boxed count, a list, a single holder, Unit.INSTANCE, a
    * drawable or null, so callers must know which kind they built in order to cast the result.
    */
   @Override
   public final Object call() {
      // Kinds 0 to 19 have their own branches. Any other value falls to the default branch, which
      // treats the owner as a ProcessBinding and the argument as a RoomSQLiteQuery.
      switch(this.kind) {
      // Batch update: the list goes to the owner's AssignedDayDao, and the number of affected rows
      // is returned, boxed as an Integer.
      case 0: {
         AttachmentDao dao = (AttachmentDao)this.owner;
         RoomDatabase database = (RoomDatabase)dao.first;
         database.beginTransaction();

         try {
            int count = ((AssignedDayDao)dao.fourth).handleMultiple((List)this.argument);
            // Marking success before the finally block lets endTransaction commit. If
            // handleMultiple throws, this line is skipped and endTransaction rolls the batch back,
            // so a partial update never stays.
            database.setTransactionSuccessful();
            return count;
         } finally {
            database.endTransaction();
         }
      }
      // Reads attachment rows in a single pass inside a transaction, so all rows come from one
      // consistent snapshot.
      case 1: {
         RoomSQLiteQuery query = (RoomSQLiteQuery)this.argument;
         RoomDatabase database = (RoomDatabase)((AttachmentDao)this.owner).first;
         database.beginTransaction();

         try {
            // The false flag is used on kinds that read the cursor once; the kinds that rewind for
            // a second pass pass true instead.
            Cursor cursor = DBUtil.query(database, query, false);

            try {
               // Every column index is resolved once before the loop. getColumnIndexOrThrow throws
               // if the query's result lacks the name, which ends the transaction without success
               // and still runs the finally blocks.
               int serverIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "server_id");
               int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
               int transferTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_type");
               int mimeTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_mime_type");
               int originalPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "original_path");
               int thumbnailPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail_path");
               int sizeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_size");
               int bytesTransferedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bytes_transfered");
               int statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_status");
               int extraColumn = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
               int removedReasonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_removed_reason");
               int requestIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "request_id");
               int attachmentIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attachment_id");
               // The list is presized to the row count, so a result with no rows returns an empty
               // list rather than null.
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  // Text columns are checked with isNull and become null. Numeric columns such as
                  // type, size and status are read with getLong without that check.
                  String serverId = cursor.isNull(serverIdColumn) ? null : cursor.getString(serverIdColumn);
                  long type = cursor.getLong(typeColumn);
                  long transferType = cursor.getLong(transferTypeColumn);
                  String mimeType = cursor.isNull(mimeTypeColumn) ? null : cursor.getString(mimeTypeColumn);
                  String originalPath = cursor.isNull(originalPathColumn) ? null : cursor.getString(originalPathColumn);
                  String thumbnailPath = cursor.isNull(thumbnailPathColumn) ? null : cursor.getString(thumbnailPathColumn);
                  long size = cursor.getLong(sizeColumn);
                  long bytesTransfered = cursor.getLong(bytesTransferedColumn);
                  long status = cursor.getLong(statusColumn);
                  String extra = cursor.isNull(extraColumn) ? null : cursor.getString(extraColumn);
                  long removedReason = cursor.getLong(removedReasonColumn);
                  String requestId = cursor.isNull(requestIdColumn) ? null : cursor.getString(requestIdColumn);
                  // attachment_id is not a constructor argument. It is set afterwards through
                  // setSortOrder and stays null when the cell is NULL.
                  AttachmentEntity attachment = new AttachmentEntity(serverId, type, transferType, mimeType, originalPath, thumbnailPath, size, bytesTransfered, status, extra, removedReason, requestId);
                  Integer attachmentId;
                  if(cursor.isNull(attachmentIdColumn)) {
                     attachmentId = null;
                  } else {
                     attachmentId = Integer.valueOf(cursor.getInt(attachmentIdColumn));
                  }

                  attachment.setSortOrder(attachmentId);
                  list.add(attachment);
               }

               database.setTransactionSuccessful();
               return list;
            } finally {
               // Closing the cursor and releasing the query in finally frees both even when a
               // column lookup throws. That is why finalize() has no entry for kind 1.
               cursor.close();
               query.release();
            }
         } finally {
            database.endTransaction();
         }
      }
      // Favourite-contact rows are read without a transaction. The cursor is closed here, but the
      // query itself is released only in finalize() for kind 2.
      case 2: {
         Cursor cursor = DBUtil.query((RoomDatabase)((SysFavoriteContactDao)this.owner).db, (RoomSQLiteQuery)this.argument, false);

         ArrayList list;
         try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int sysContactIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sys_contact_id");
            int phoneNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "phone_number");
            list = new ArrayList(cursor.getCount());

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

               // The constructor takes sys_contact_id first, then _id, then phone_number. This is
               // not the order in which the columns are read, so the arguments must be matched by
               // meaning, not position.
               list.add(new SystemFavoriteContact(sysContactId, id, phoneNumber));
            }
         } finally {
            cursor.close();
         }

         return list;
      }
      // Subscriber rows joined with their contacts: a first pass gathers system_contact_id keys,
      // the owner's loadContacts runs on them, and a second pass builds one SubscriberEntity per
      // row.
      case 3: {
         RoomSQLiteQuery query = (RoomSQLiteQuery)this.argument;
         MyBusinessDao dao = (MyBusinessDao)this.owner;
         RoomDatabase database = (RoomDatabase)dao.database;
         database.beginTransaction();

         try {
            // true is passed here because the cursor is rewound with moveToPosition(-1) and read a
            // second time.
            Cursor cursor = DBUtil.query(database, query, true);

            try {
               int systemContactIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "system_contact_id");
               int mgmTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "mgm_type");
               int deviceTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "device_type");
               int internationalNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "international_number");
               int isValidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_valid");
               int fqdnColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fqdn");
               int syncColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync");
               int adminColumn = CursorUtil.getColumnIndexOrThrow(cursor, "admin");
               int hiddenColumn = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
               int isPushedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_pushed");
               int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_latitude");
               int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_longitude");
               int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_accuracy");
               int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_address");
               int speedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_speed");
               int lastSubscriberDataDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_subscriber_data_date");
               int userAvailabilityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_user_availability");
               int batteryLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_battery_level");
               int signalStrengthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_signal_strength");
               int networkTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_network_type");
               int supervisoryLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "wt_supervisory_level");
               int robotTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "robot_type");
               int batteryNetworkDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "battery_network_date");
               int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
               int errorReasonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason");
               int userReachabilityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_reachability");
               int errorReasonDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason_date");
               int errorReasonAccuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason_accuracy");
               int applicationDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_application_data");
               int operationalStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "phone_operational_status_id");
               int roleIconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "role_icon_id");
               int connectedStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "user_connected_status");
               int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
               int systemRecipientIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "system_recipient_id");
               int phoneTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "phone_type");
               int phoneTypeCustomValueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "phone_type_custom_value");
               int allowVideoStreamingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_video_streaming");
               int allowReceiveVideoStreamingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_receive_video_streaming");
               int allowShareVideoStreamingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_share_video_streaming");
               int mccColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_mcc");
               int mncColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_mnc");
               int allowVoipColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_voip");
               int allowWalkieTalkieColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_walkie_talkie");
               int allowVoipVideoColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_voip_video");
               int allowCallOutColumn = CursorUtil.getColumnIndexOrThrow(cursor, "allow_call_out");
               int subscriberDataStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "subscriber_data_status");
               int deviceStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_device_status");
               int canDeactivateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "can_deactivate_geolocation");
               int activatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_activated");
               int dispatcherRightsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "in_dispatcher_rights_list");
               int totrInstalledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_TOTR_installed");
               // Keys are stored with null values, so the map starts as a set of wanted contact
               // ids that loadContacts receives before any lookup is made.
               LongSparseArray contacts = new LongSparseArray();

               while(cursor.moveToNext()) {
                  Long contactId;
                  if(cursor.isNull(systemContactIdColumn)) {
                     contactId = null;
                  } else {
                     contactId = Long.valueOf(cursor.getLong(systemContactIdColumn));
                  }

                  if(contactId != null) {
                     // Repeated ids collapse into one key, so three rows sharing contact 42 put a
                     // single entry 42 into the map. Rows with a NULL contact id add nothing.
                     contacts.put(contactId, null);
                  }
               }

               // Moving to position -1 puts the cursor before the first row, so the next
               // moveToNext lands on row 0 and the second pass sees every row again.
               cursor.moveToPosition(-1);
               // Must run between the two passes: the second pass reads contact values out of this
               // same map by key.
               dao.loadContacts(contacts);
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  // The constructor takes the leading columns in a fixed order; a column added to
                  // or removed from the query must be changed here and in the index list above.
                  PhonesEntity phone = new PhonesEntity(
                        cursor.isNull(systemContactIdColumn) ? null : Long.valueOf(cursor.getLong(systemContactIdColumn)),
                        cursor.getLong(mgmTypeColumn),
                        cursor.getInt(deviceTypeColumn),
                        cursor.isNull(internationalNumberColumn) ? null : cursor.getString(internationalNumberColumn),
                        cursor.getLong(isValidColumn),
                        cursor.isNull(fqdnColumn) ? null : cursor.getString(fqdnColumn),
                        cursor.getLong(syncColumn),
                        cursor.getLong(adminColumn),
                        cursor.getLong(hiddenColumn),
                        cursor.getLong(isPushedColumn),
                        cursor.isNull(latitudeColumn) ? null : Double.valueOf(cursor.getDouble(latitudeColumn)),
                        cursor.isNull(longitudeColumn) ? null : Double.valueOf(cursor.getDouble(longitudeColumn)),
                        cursor.isNull(accuracyColumn) ? null : Long.valueOf(cursor.getLong(accuracyColumn)),
                        cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn),
                        cursor.getLong(speedColumn),
                        cursor.isNull(lastSubscriberDataDateColumn) ? null : cursor.getString(lastSubscriberDataDateColumn),
                        cursor.getLong(userAvailabilityColumn),
                        cursor.isNull(batteryLevelColumn) ? null : Long.valueOf(cursor.getLong(batteryLevelColumn)),
                        cursor.isNull(signalStrengthColumn) ? null : Long.valueOf(cursor.getLong(signalStrengthColumn)),
                        cursor.isNull(networkTypeColumn) ? null : cursor.getString(networkTypeColumn),
                        cursor.isNull(supervisoryLevelColumn) ? null : Long.valueOf(cursor.getLong(supervisoryLevelColumn)),
                        cursor.isNull(robotTypeColumn) ? null : cursor.getString(robotTypeColumn),
                        cursor.isNull(batteryNetworkDateColumn) ? null : cursor.getString(batteryNetworkDateColumn),
                        cursor.getLong(typeColumn),
                        cursor.getLong(errorReasonColumn),
                        cursor.getLong(userReachabilityColumn),
                        cursor.isNull(errorReasonDateColumn) ? null : cursor.getString(errorReasonDateColumn),
                        cursor.isNull(errorReasonAccuracyColumn) ? null : Long.valueOf(cursor.getLong(errorReasonAccuracyColumn)),
                        cursor.isNull(applicationDataColumn) ? null : cursor.getString(applicationDataColumn),
                        cursor.getLong(operationalStatusColumn),
                        cursor.getLong(roleIconColumn),
                        cursor.getLong(connectedStatusColumn));
                  // Columns from _id onward are not constructor arguments. They are applied
                  // through setters on the same PhonesEntity before it is wrapped.
                  Integer id;
                  if(cursor.isNull(idColumn)) {
                     id = null;
                  } else {
                     id = Integer.valueOf(cursor.getInt(idColumn));
                  }

                  phone.setCount(id);
                  Long systemRecipientId;
                  if(cursor.isNull(systemRecipientIdColumn)) {
                     systemRecipientId = null;
                  } else {
                     systemRecipientId = Long.valueOf(cursor.getLong(systemRecipientIdColumn));
                  }

                  phone.setSequence(systemRecipientId);
                  phone.setSchemaVersion(cursor.getLong(phoneTypeColumn));
                  phone.setLabel(cursor.isNull(phoneTypeCustomValueColumn) ? null : cursor.getString(phoneTypeCustomValueColumn));
                  phone.setStartTime(cursor.getLong(allowVideoStreamingColumn));
                  phone.setEndTime(cursor.getLong(allowReceiveVideoStreamingColumn));
                  phone.setRetryDelay(cursor.getLong(allowShareVideoStreamingColumn));
                  phone.setZoneName(cursor.isNull(mccColumn) ? null : cursor.getString(mccColumn));
                  String mnc;
                  if(cursor.isNull(mncColumn)) {
                     mnc = null;
                  } else {
                     mnc = cursor.getString(mncColumn);
                  }

                  phone.setCarrierName(mnc);
                  phone.setCreatedDate(cursor.getLong(allowVoipColumn));
                  phone.setUpdatedDate(cursor.getLong(allowWalkieTalkieColumn));
                  phone.setLastCallDate(cursor.getLong(allowVoipVideoColumn));
                  phone.setLastSmsDate(cursor.getLong(allowCallOutColumn));
                  phone.setCallCount(cursor.getLong(subscriberDataStatusColumn));
                  phone.setSmsCount(cursor.getLong(deviceStatusColumn));
                  phone.setAttempts(cursor.getLong(canDeactivateColumn));
                  phone.setRevision(cursor.getLong(activatedColumn));
                  phone.setPriority(cursor.getLong(dispatcherRightsColumn));
                  phone.setExpiryDate(cursor.getLong(totrInstalledColumn));
                  // The contact id is read again for the second pass, because the first pass's
                  // local variable is out of scope here.
                  Long contactId;
                  if(cursor.isNull(systemContactIdColumn)) {
                     contactId = null;
                  } else {
                     contactId = Long.valueOf(cursor.getLong(systemContactIdColumn));
                  }

                  ContactEntity contact;
                  if(contactId == null) {
                     contact = null;
                  } else {
                     // Returns whatever loadContacts left under this id. An id with no entry
                     // yields null, and the subscriber is still added with a null contact.
                     contact = (ContactEntity)contacts.get(contactId.longValue());
                  }

                  // One SubscriberEntity per cursor row, in cursor order. Rows sharing a contact
                  // id get the same contact object from the map.
                  list.add(new SubscriberEntity(phone, contact));
               }

               database.setTransactionSuccessful();
               return list;
            } finally {
               // The query is released here, together with the cursor, so kind 3 also has no entry
               // in finalize().
               cursor.close();
               query.release();
            }
         } finally {
            database.endTransaction();
         }
      }
      // Bulk delete of file_info rows whose path is in the argument list. The SQL is built at run
      // time with one placeholder per element.
      case 4: {
         StringBuilder builder = StringFormatter.newBuilder("DELETE FROM file_info where path in (");
         List paths = (List)this.argument;
         // The placeholder count must equal the list size, because the loop below binds exactly
         // one value per element.
         ActivityHelper.appendPlaceholders(paths.size(), builder);
         String sql = builder.append(")").toString();
         CodecWrapper wrapper = (CodecWrapper)this.owner;
         // The statement is compiled outside the transaction. Only its execution is wrapped, so a
         // compile error leaves no transaction open.
         SupportSQLiteStatement statement = ((RoomDatabase)wrapper.database).compileStatement(sql);
         // Binding indexes are 1-based, as SQLite requires.
         int index = 1;

         // With the paths ["a", "b", "c"], the loop binds index 1 to "a", 2 to "b" and 3 to "c",
         // matching the three placeholders.
         for(String path : (List<String>)paths) {
            // A null element binds NULL. In SQL, a comparison against NULL is never true, so that
            // slot matches no row.
            if(path == null) {
               statement.bindNull(index);
            } else {
               statement.bindString(index, path);
            }
            index++;
         }

         RoomDatabase database = (RoomDatabase)wrapper.database;
         database.beginTransaction();

         try {
            // executeUpdateDelete reports how many rows the DELETE removed; that count is the
            // result of kind 4.
            Integer count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return count;
         } finally {
            database.endTransaction();
         }
      }
      // Bulk insert through the owner's MultiTableInsertAdapter. The SyncResult it builds from the
      // inserted ids is returned unchanged.
      case 5: {
         ImageLoader loader = (ImageLoader)this.owner;
         RoomDatabase database = (RoomDatabase)loader.database;
         database.beginTransaction();

         try {
            SyncResult result = ((MultiTableInsertAdapter)loader.insertAdapter).insertAndReturnIdsList((List)this.argument);
            database.setTransactionSuccessful();
            return result;
         } finally {
            database.endTransaction();
         }
      }
      // Geolocation rows paired with phone-and-contact data, using the same two-pass pattern as
      // kind 3 but keyed by phone number instead of contact id.
      case 6: {
         ImageLoader loader = (ImageLoader)this.owner;
         RoomDatabase database = (RoomDatabase)loader.database;
         database.beginTransaction();

         try {
            Cursor cursor = DBUtil.query(database, (RoomSQLiteQuery)this.argument, true);

            try {
               int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_id");
               int phoneNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_phone_number");
               int latitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_latitude");
               int longitudeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_longitude");
               int accuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_accuracy");
               int addressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_address");
               int lastSubscriberDataDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_subscriber_data_date");
               int batteryLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "battery_level");
               int networkTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_type");
               int batteryNetworkDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "battery_network_date");
               int signalStrengthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "signal_strength");
               int speedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "speed");
               int errorReasonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason");
               int errorReasonDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason_date");
               int errorReasonAccuracyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_error_reason_accuracy");
               int applicationDataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_application_data");
               int mccColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_mcc");
               int mncColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_mnc");
               int activatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_activated");
               int subscriberDataStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "subscriber_data_status");
               int deviceStatusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "geolocation_device_status");
               // Starts empty with capacity 0 and is filled with distinct phone numbers as keys
               // and null values before loadPhones is called.
               ArrayMap phones = new ArrayMap(0);

               while(cursor.moveToNext()) {
                  String phoneNumber;
                  if(cursor.isNull(phoneNumberColumn)) {
                     phoneNumber = null;
                  } else {
                     phoneNumber = cursor.getString(phoneNumberColumn);
                  }

                  // Rows without a phone number add no key, and in the second pass they are paired
                  // with a null phone.
                  if(phoneNumber != null) {
                     phones.put(phoneNumber, null);
                  }
               }

               // Rewinding before loadPhones keeps the load between the two passes, so every
               // lookup below sees its result.
               cursor.moveToPosition(-1);
               loader.loadPhones(phones);
               ArrayList list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  // geolocation_id, latitude and longitude are read without a null check. The
                  // other columns become null when their cell is NULL.
                  int id = cursor.getInt(idColumn);
                  String phoneNumber = cursor.isNull(phoneNumberColumn) ? null : cursor.getString(phoneNumberColumn);
                  double latitude = cursor.getDouble(latitudeColumn);
                  double longitude = cursor.getDouble(longitudeColumn);
                  Double accuracy = cursor.isNull(accuracyColumn) ? null : Double.valueOf(cursor.getDouble(accuracyColumn));
                  String address = cursor.isNull(addressColumn) ? null : cursor.getString(addressColumn);
                  String lastSubscriberDataDate = cursor.isNull(lastSubscriberDataDateColumn) ? null : cursor.getString(lastSubscriberDataDateColumn);
                  Integer batteryLevel = cursor.isNull(batteryLevelColumn) ? null : Integer.valueOf(cursor.getInt(batteryLevelColumn));
                  String networkType = cursor.isNull(networkTypeColumn) ? null : cursor.getString(networkTypeColumn);
                  String batteryNetworkDate = cursor.isNull(batteryNetworkDateColumn) ? null : cursor.getString(batteryNetworkDateColumn);
                  Integer signalStrength = cursor.isNull(signalStrengthColumn) ? null : Integer.valueOf(cursor.getInt(signalStrengthColumn));
                  Long speed;
                  if(cursor.isNull(speedColumn)) {
                     speed = null;
                  } else {
                     speed = Long.valueOf(cursor.getLong(speedColumn));
                  }

                  Integer errorReason;
                  if(cursor.isNull(errorReasonColumn)) {
                     errorReason = null;
                  } else {
                     errorReason = Integer.valueOf(cursor.getInt(errorReasonColumn));
                  }

                  String errorReasonDate;
                  if(cursor.isNull(errorReasonDateColumn)) {
                     errorReasonDate = null;
                  } else {
                     errorReasonDate = cursor.getString(errorReasonDateColumn);
                  }

                  Integer errorReasonAccuracy;
                  if(cursor.isNull(errorReasonAccuracyColumn)) {
                     errorReasonAccuracy = null;
                  } else {
                     errorReasonAccuracy = Integer.valueOf(cursor.getInt(errorReasonAccuracyColumn));
                  }

                  String applicationData;
                  if(cursor.isNull(applicationDataColumn)) {
                     applicationData = null;
                  } else {
                     applicationData = cursor.getString(applicationDataColumn);
                  }

                  String mcc;
                  if(cursor.isNull(mccColumn)) {
                     mcc = null;
                  } else {
                     mcc = cursor.getString(mccColumn);
                  }

                  String mnc;
                  if(cursor.isNull(mncColumn)) {
                     mnc = null;
                  } else {
                     mnc = cursor.getString(mncColumn);
                  }

                  long activated = cursor.getLong(activatedColumn);
                  long subscriberDataStatus = cursor.getLong(subscriberDataStatusColumn);
                  int deviceStatus = cursor.getInt(deviceStatusColumn);
                  // The entity takes the fields in the order they were read above, from id through
                  // deviceStatus.
                  GeolocationEntity geolocation = new GeolocationEntity(id, phoneNumber, latitude, longitude, accuracy, address, lastSubscriberDataDate, batteryLevel, networkType, batteryNetworkDate, signalStrength, speed, errorReason, errorReasonDate, errorReasonAccuracy, applicationData, mcc, mnc, activated, subscriberDataStatus, deviceStatus);
                  // The phone number is read a second time as the map key. NULL gives a null key,
                  // which skips the lookup.
                  String phoneKey;
                  if(cursor.isNull(phoneNumberColumn)) {
                     phoneKey = null;
                  } else {
                     phoneKey = cursor.getString(phoneNumberColumn);
                  }

                  PhoneWithContact phone;
                  if(phoneKey != null) {
                     // Returns the entry loadPhones left for this number, or null when the number
                     // got no value.
                     phone = (PhoneWithContact)phones.get(phoneKey);
                  } else {
                     phone = null;
                  }

                  list.add(new GeolocationWithContactApiHolder(geolocation, phone));
               }

               database.setTransactionSuccessful();
               return list;
            } finally {
               // Only the cursor is closed here; the query for kind 6 is released in finalize().
               cursor.close();
            }
         } finally {
            database.endTransaction();
         }
      }
      // No database work: the stream and the string are handed straight to StreamLoader.load, and
      // its result is returned.
      case 7:
         return StreamLoader.load((InputStream)this.argument, (String)this.owner);
      // Inserts one PckEntity and returns the row id that insertAndReturnId gives back, inside a
      // transaction so that a failed insert is rolled back.
      case 8: {
         TrackingParticipantHolder holder = (TrackingParticipantHolder)this.owner;
         RoomDatabase database = (RoomDatabase)holder.database;
         database.beginTransaction();

         try {
            Long id = ((MultiTableInsertAdapter)holder.insertAdapter).insertAndReturnId((PckEntity)this.argument);
            database.setTransactionSuccessful();
            return id;
         } finally {
            database.endTransaction();
         }
      }
      // Loads at most one PckEntity, without a transaction. Any rows after the first are ignored.
      case 9: {
         RoomDatabase database = (RoomDatabase)((TrackingParticipantHolder)this.owner).database;
         RoomSQLiteQuery query = (RoomSQLiteQuery)this.argument;
         Cursor cursor = DBUtil.query(database, query, false);

         PckEntity pck = null;
         try {
            int recipientNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "recipient_number");
            int recipientFqdnColumn = CursorUtil.getColumnIndexOrThrow(cursor, "recipient_fqdn");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pck_timestamp");
            int messageHashColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pck_imessage_hash");
            int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pck_value");
            int pckIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pck_id");
            int randColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pck_rand");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // On an empty result moveToFirst returns false, the block is skipped, and kind 9
            // returns null.
            if(cursor.moveToFirst()) {
               String recipientNumber = cursor.isNull(recipientNumberColumn) ? null : cursor.getString(recipientNumberColumn);
               String recipientFqdn = cursor.isNull(recipientFqdnColumn) ? null : cursor.getString(recipientFqdnColumn);
               long timestamp = cursor.getLong(timestampColumn);
               String messageHash = cursor.isNull(messageHashColumn) ? null : cursor.getString(messageHashColumn);
               String value = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
               String pckId = cursor.isNull(pckIdColumn) ? null : cursor.getString(pckIdColumn);
               String rand = cursor.isNull(randColumn) ? null : cursor.getString(randColumn);
               pck = new PckEntity(recipientNumber, recipientFqdn, timestamp, messageHash, value, pckId, rand);
               Long dbId;
               if(cursor.isNull(idColumn)) {
                  dbId = null;
               } else {
                  dbId = Long.valueOf(cursor.getLong(idColumn));
               }

               // The _id column is applied after construction through setPckDbId, and stays null
               // when the cell is NULL.
               pck.setPckDbId(dbId);
            }
         } finally {
            // The query is released here as well, so finalize() has no entry for kind 9.
            cursor.close();
            query.release();
         }

         return pck;
      }
      // Bulk delete of threads by thread_id, built and bound exactly as in kind 4; the number of
      // deleted rows is returned.
      case 10: {
         StringBuilder builder = StringFormatter.newBuilder("DELETE FROM threads WHERE thread_id IN (");
         List threadIds = (List)this.argument;
         ActivityHelper.appendPlaceholders(threadIds.size(), builder);
         String sql = builder.append(")").toString();
         ConversationDao dao = (ConversationDao)this.owner;
         SupportSQLiteStatement statement = ((RoomDatabase)dao.database).compileStatement(sql);
         int index = 1;

         // With ["t1", null], index 1 is bound to "t1" and index 2 to NULL, so only the thread
         // "t1" can be deleted.
         for(String threadId : (List<String>)threadIds) {
            if(threadId == null) {
               statement.bindNull(index);
            } else {
               statement.bindString(index, threadId);
            }
            index++;
         }

         RoomDatabase database = (RoomDatabase)dao.database;
         database.beginTransaction();

         try {
            Integer count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return count;
         } finally {
            database.endTransaction();
         }
      }
      // Loads a single process with its sender's and owner's contact data. Every row is scanned to
      // collect keys, but only the first row becomes the result.
      case 11: {
         ProcessDao dao = (ProcessDao)this.owner;
         // The database field is used without a cast here, unlike the other branches, which cast
         // their owner's database field.
         RoomDatabase database = dao.database;
         database.beginTransaction();

         try {
            Cursor cursor = DBUtil.query(database, (RoomSQLiteQuery)this.argument, true);

            try {
               int processUuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "process_uuid");
               int refTemplateUuidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "ref_template_uuid");
               int labelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "label");
               int iconColumn = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
               int iAmInitiatorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "i_am_initiator");
               int initiatorColumn = CursorUtil.getColumnIndexOrThrow(cursor, "initiator");
               int initiatorNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_name");
               int parentProcessIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "parent_process_id");
               int creationDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "creation_date");
               int priorityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
               int priorityUsedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "PriorityUsed");
               int scheduledColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled");
               int scheduledDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_date");
               int dueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "due");
               int dueDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "due_date");
               int repeatColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeat");
               int repeatFrequencyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_frequency");
               int repeatValueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_value");
               int repeatOnColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_on");
               int repeatEndDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_end_date");
               int participantsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "participants");
               int recipientsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "recipients");
               int groupNamesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "group_names");
               int subscriberNamesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "subscriber_names");
               int statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "status");
               int senderColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sender");
               int senderNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sender_name");
               int lastUpdateDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_update_date");
               int ownedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "owned");
               int ownerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
               int ownerNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "owner_name");
               int unreadVersionsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "unread_versions");
               int dueDateWillExpireNotifiedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "due_date_will_expire_notified");
               int dueDateNotifiedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "due_date_notified");
               int boxTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "box_type");
               int tabColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tab");
               int canOwnColumn = CursorUtil.getColumnIndexOrThrow(cursor, "can_own");
               int iOwnColumn = CursorUtil.getColumnIndexOrThrow(cursor, "i_own");
               int dataCacheColumn = CursorUtil.getColumnIndexOrThrow(cursor, "data_cache");
               int badgeNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "badge_number");
               int removalDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "removal_date");
               int removalSeenColumn = CursorUtil.getColumnIndexOrThrow(cursor, "removal_seen");
               int autosaveLastDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "autosave_last_date");
               int currentVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "current_version");
               int downloadedVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded_version");
               int currentDraftVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "current_draft_version");
               int downloadedDraftVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded_draft_version");
               int hasLocalChangesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "has_local_changes");
               int syncInProgressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync_in_progress");
               int localConversationIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "local_conversation_id");
               int lastRepeatColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_repeat");
               int parentCreationDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "parent_creation_date");
               int syncLastRepeatReadColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync_last_repeat_read");
               int overrideOwnerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "override_owner");
               int previousOwnerColumn = CursorUtil.getColumnIndexOrThrow(cursor, "previous_owner");
               int previousOwnerNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "previous_owner_name");
               int syncAttachmentAvailableColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sync_attachment_available");
               int processStartDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "process_start_date");
               int progressTotalStepsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress_total_steps");
               int escalationLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "escalation_level");
               int nextEscalationDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "next_escalation_date");
               int recipientNotAllowedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "recipient_not_allowed");
               int seenRecipientNotAllowedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "seen_recipient_not_allowed");
               int subversionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "subversion");
               int tagColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
               int participantsPhonesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "participants_phones");
               int participantsGroupIdsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "participants_group_ids");
               int processInfectedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "process_infected");
               int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
               // Two separate maps, one for sender keys and one for owner keys, each filled with
               // null values and loaded independently.
               ArrayMap senders = new ArrayMap(0);
               ArrayMap owners = new ArrayMap(0);

               // The first pass walks every row, even though only the first row is turned into a
               // result, so both maps hold keys from all rows.
               while(cursor.moveToNext()) {
                  String sender;
                  if(cursor.isNull(senderColumn)) {
                     sender = null;
                  } else {
                     sender = cursor.getString(senderColumn);
                  }

                  if(sender != null) {
                     senders.put(sender, null);
                  }

                  // A row can add a key to either map, to both, or to neither, depending on which
                  // of the two columns are NULL.
                  String processOwner;
                  if(cursor.isNull(ownerColumn)) {
                     processOwner = null;
                  } else {
                     processOwner = cursor.getString(ownerColumn);
                  }

                  if(processOwner != null) {
                     owners.put(processOwner, null);
                  }
               }

               // The rewind comes before both load calls, so the cursor is ready for moveToFirst
               // once the maps are filled.
               cursor.moveToPosition(-1);
               // loadContacts is called once per map. Both calls must finish before the lookups
               // below, which read values from these maps.
               dao.loadContacts(senders);
               dao.loadContacts(owners);
               // Stays null when the cursor has no rows, and that null is returned after a
               // successful commit.
               ProcessApiHolder result = null;
               if(cursor.moveToFirst()) {
                  // The constructor's argument order follows the column index list above, from
                  // process_uuid through process_infected, so the two lists must change together.
                  ProcessEntity process = new ProcessEntity(
                        cursor.isNull(processUuidColumn) ? null : cursor.getString(processUuidColumn),
                        cursor.isNull(refTemplateUuidColumn) ? null : cursor.getString(refTemplateUuidColumn),
                        cursor.isNull(labelColumn) ? null : cursor.getString(labelColumn),
                        cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn),
                        cursor.getInt(iAmInitiatorColumn),
                        cursor.isNull(initiatorColumn) ? null : cursor.getString(initiatorColumn),
                        cursor.isNull(initiatorNameColumn) ? null : cursor.getString(initiatorNameColumn),
                        cursor.isNull(parentProcessIdColumn) ? null : cursor.getString(parentProcessIdColumn),
                        cursor.isNull(creationDateColumn) ? null : cursor.getString(creationDateColumn),
                        cursor.getInt(priorityColumn),
                        cursor.isNull(priorityUsedColumn) ? null : Integer.valueOf(cursor.getInt(priorityUsedColumn)),
                        cursor.getInt(scheduledColumn),
                        cursor.isNull(scheduledDateColumn) ? null : cursor.getString(scheduledDateColumn),
                        cursor.getInt(dueColumn),
                        cursor.isNull(dueDateColumn) ? null : cursor.getString(dueDateColumn),
                        cursor.getInt(repeatColumn),
                        cursor.getInt(repeatFrequencyColumn),
                        cursor.isNull(repeatValueColumn) ? null : Integer.valueOf(cursor.getInt(repeatValueColumn)),
                        cursor.isNull(repeatOnColumn) ? null : cursor.getString(repeatOnColumn),
                        cursor.isNull(repeatEndDateColumn) ? null : cursor.getString(repeatEndDateColumn),
                        cursor.isNull(participantsColumn) ? null : cursor.getString(participantsColumn),
                        cursor.isNull(recipientsColumn) ? null : cursor.getString(recipientsColumn),
                        cursor.isNull(groupNamesColumn) ? null : cursor.getString(groupNamesColumn),
                        cursor.isNull(subscriberNamesColumn) ? null : cursor.getString(subscriberNamesColumn),
                        cursor.isNull(statusColumn) ? null : cursor.getString(statusColumn),
                        cursor.isNull(senderColumn) ? null : cursor.getString(senderColumn),
                        cursor.isNull(senderNameColumn) ? null : cursor.getString(senderNameColumn),
                        cursor.isNull(lastUpdateDateColumn) ? null : cursor.getString(lastUpdateDateColumn),
                        cursor.getInt(ownedColumn),
                        cursor.isNull(ownerColumn) ? null : cursor.getString(ownerColumn),
                        cursor.isNull(ownerNameColumn) ? null : cursor.getString(ownerNameColumn),
                        cursor.isNull(unreadVersionsColumn) ? null : cursor.getString(unreadVersionsColumn),
                        cursor.getInt(dueDateWillExpireNotifiedColumn),
                        cursor.getInt(dueDateNotifiedColumn),
                        cursor.getInt(boxTypeColumn),
                        cursor.getInt(tabColumn),
                        cursor.getInt(canOwnColumn),
                        cursor.getInt(iOwnColumn),
                        cursor.isNull(dataCacheColumn) ? null : cursor.getString(dataCacheColumn),
                        cursor.isNull(badgeNumberColumn) ? null : Integer.valueOf(cursor.getInt(badgeNumberColumn)),
                        cursor.isNull(removalDateColumn) ? null : cursor.getString(removalDateColumn),
                        cursor.isNull(removalSeenColumn) ? null : Integer.valueOf(cursor.getInt(removalSeenColumn)),
                        cursor.isNull(autosaveLastDateColumn) ? null : cursor.getString(autosaveLastDateColumn),
                        cursor.getInt(currentVersionColumn),
                        cursor.isNull(downloadedVersionColumn) ? null : Integer.valueOf(cursor.getInt(downloadedVersionColumn)),
                        cursor.isNull(currentDraftVersionColumn) ? null : Integer.valueOf(cursor.getInt(currentDraftVersionColumn)),
                        cursor.isNull(downloadedDraftVersionColumn) ? null : Integer.valueOf(cursor.getInt(downloadedDraftVersionColumn)),
                        cursor.isNull(hasLocalChangesColumn) ? null : Integer.valueOf(cursor.getInt(hasLocalChangesColumn)),
                        cursor.isNull(syncInProgressColumn) ? null : Integer.valueOf(cursor.getInt(syncInProgressColumn)),
                        cursor.isNull(localConversationIdColumn) ? null : cursor.getString(localConversationIdColumn),
                        cursor.getInt(lastRepeatColumn),
                        cursor.isNull(parentCreationDateColumn) ? null : cursor.getString(parentCreationDateColumn),
                        cursor.getInt(syncLastRepeatReadColumn),
                        cursor.getInt(overrideOwnerColumn),
                        cursor.isNull(previousOwnerColumn) ? null : cursor.getString(previousOwnerColumn),
                        cursor.isNull(previousOwnerNameColumn) ? null : cursor.getString(previousOwnerNameColumn),
                        cursor.getInt(syncAttachmentAvailableColumn),
                        cursor.isNull(processStartDateColumn) ? null : cursor.getString(processStartDateColumn),
                        cursor.isNull(progressTotalStepsColumn) ? null : Integer.valueOf(cursor.getInt(progressTotalStepsColumn)),
                        cursor.getInt(escalationLevelColumn),
                        cursor.isNull(nextEscalationDateColumn) ? null : cursor.getString(nextEscalationDateColumn),
                        cursor.isNull(recipientNotAllowedColumn) ? null : cursor.getString(recipientNotAllowedColumn),
                        cursor.getInt(seenRecipientNotAllowedColumn),
                        cursor.getInt(subversionColumn),
                        cursor.isNull(tagColumn) ? null : cursor.getString(tagColumn),
                        cursor.isNull(participantsPhonesColumn) ? null : cursor.getString(participantsPhonesColumn),
                        cursor.isNull(participantsGroupIdsColumn) ? null : cursor.getString(participantsGroupIdsColumn),
                        cursor.getInt(processInfectedColumn));
                  // The _id column is applied after construction through setExtraInteger, and
                  // stays null when the cell is NULL.
                  process.setExtraInteger(cursor.isNull(idColumn) ? null : Integer.valueOf(cursor.getInt(idColumn)));
                  String sender;
                  if(cursor.isNull(senderColumn)) {
                     sender = null;
                  } else {
                     sender = cursor.getString(senderColumn);
                  }

                  // The sender value is looked up in the senders map only. The same string
                  // appearing as an owner elsewhere is looked up separately in owners.
                  PhoneWithContact senderContact = sender != null ? (PhoneWithContact)senders.get(sender) : null;
                  String processOwner;
                  if(cursor.isNull(ownerColumn)) {
                     processOwner = null;
                  } else {
                     processOwner = cursor.getString(ownerColumn);
                  }

                  PhoneWithContact ownerContact = null;
                  if(processOwner != null) {
                     ownerContact = (PhoneWithContact)owners.get(processOwner);
                  }

                  // Bundles the process with both lookups. Either contact may be null when its
                  // column was NULL or the load left no value for it.
                  result = new ProcessApiHolder(process, senderContact, ownerContact);
               }

               database.setTransactionSuccessful();
               return result;
            } finally {
               // Only the cursor is closed here; the query for kind 11 is released in finalize().
               cursor.close();
            }
         } finally {
            database.endTransaction();
         }
      }
      // Applies a single ItemEntity through the owner's update adapter and returns the
      // affected-row count from handle.
      case 12: {
         FlowHolder holder = (FlowHolder)this.owner;
         RoomDatabase database = (RoomDatabase)holder.database;
         database.beginTransaction();

         try {
            int count = ((AssignedDayDao)holder.updateAdapter).handle((ItemEntity)this.argument);
            database.setTransactionSuccessful();
            return count;
         } finally {
            database.endTransaction();
         }
      }
      // Runs the owner's reusable SharedSQLiteStatement with one string parameter, and returns how
      // many rows it changed.
      case 13: {
         BugReportBinding binding = (BugReportBinding)this.owner;
         SharedSQLiteStatement shared = (SharedSQLiteStatement)binding.statement;
         RoomDatabase database = (RoomDatabase)binding.database;
         // acquire hands out the statement shared through this binding; it must be given back with
         // release, which the outer finally does.
         SupportSQLiteStatement statement = shared.acquire();
         String value = (String)this.argument;
         // Parameter 1 is the only binding; a null argument binds NULL instead of a string.
         if(value == null) {
            statement.bindNull(1);
         } else {
            statement.bindString(1, value);
         }

         // The transaction sits inside the try that releases the statement, so the statement goes
         // back even if execution or the transaction throws.
         try {
            database.beginTransaction();

            try {
               Integer count = statement.executeUpdateDelete();
               database.setTransactionSuccessful();
               return count;
            } finally {
               database.endTransaction();
            }
         } finally {
            shared.release(statement);
         }
      }
      // Loads one VoIP channel together with its group channel, using the same two-pass pattern as
      // kind 3, keyed by channel_session_id.
      case 14: {
         BugReportBinding binding = (BugReportBinding)this.owner;
         RoomDatabase database = (RoomDatabase)binding.database;
         database.beginTransaction();

         try {
            Cursor cursor = DBUtil.query(database, (RoomSQLiteQuery)this.argument, true);

            try {
               int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
               int sessionIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "channel_session_id");
               int activationStartColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_start_date");
               int activationEndColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_end_date");
               int activeChannelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "active_channel");
               int multiChannelLevelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "multi_channel_level");
               int visitorChannelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "visitor_channel");
               int favoriteChannelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "favorite_channel");
               int sharedChannelColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_shared_channel");
               // The session id is read with getLong and no null check, so every row adds a key to
               // this map.
               LongSparseArray channels = new LongSparseArray();

               while(cursor.moveToNext()) {
                  channels.put(cursor.getLong(sessionIdColumn), null);
               }

               cursor.moveToPosition(-1);
               // Runs between the passes; the lookup after moveToFirst reads the group channel
               // back out of the same map.
               binding.loadGroupChannels(channels);
               LiteVoipChannelApiHolder result = null;
               // Only the first row becomes a result. With no rows, result stays null and null is
               // returned.
               if(cursor.moveToFirst()) {
                  Integer id = cursor.isNull(idColumn) ? null : Integer.valueOf(cursor.getInt(idColumn));
                  long sessionId = cursor.getLong(sessionIdColumn);
                  String activationStart = cursor.isNull(activationStartColumn) ? null : cursor.getString(activationStartColumn);
                  String activationEnd = null;
                  if(!cursor.isNull(activationEndColumn)) {
                     activationEnd = cursor.getString(activationEndColumn);
                  }

                  long activeChannel = cursor.getLong(activeChannelColumn);
                  long multiChannelLevel = cursor.getLong(multiChannelLevelColumn);
                  int visitorChannel = cursor.getInt(visitorChannelColumn);
                  int favoriteChannel = cursor.getInt(favoriteChannelColumn);
                  int sharedChannel = cursor.getInt(sharedChannelColumn);
                  VoipChannelEntity channel = new VoipChannelEntity(id, sessionId, activationStart, activationEnd, activeChannel, multiChannelLevel, visitorChannel, favoriteChannel, sharedChannel);
                  // The session id is read again as the lookup key. An id with no loaded value
                  // gives a null group, and the holder is still built.
                  LiteGroupChannel group = (LiteGroupChannel)channels.get(cursor.getLong(sessionIdColumn));
                  result = new LiteVoipChannelApiHolder(channel, group);
               }

               database.setTransactionSuccessful();
               return result;
            } finally {
               cursor.close();
            }
         } finally {
            database.endTransaction();
         }
      }
      // Loads a bitmap for the owner view from a URI string and returns it as a BitmapDrawable, or
      // null on any failure.
      case 15: {
         String uri = (String)this.argument;
         boolean isHttp;
         try {
            // A null argument throws inside this try; the exception is printed and null is
            // returned before the owner is touched.
            isHttp = uri.startsWith("http://");
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }

         // The owner is used only through View methods, for its Resources and its Context's
         // package name.
         View view = (ReactSlider)this.owner;
         try {
            Bitmap bitmap;
            // A string with none of the five scheme prefixes is treated as the name of a drawable
            // resource in the application's own package.
            if(!isHttp && !uri.startsWith("https://") && !uri.startsWith("file://") && !uri.startsWith("asset://") && !uri.startsWith("data:")) {
               // getIdentifier returns 0 when no drawable of that name exists in the package.
               int identifier = view.getResources().getIdentifier(uri, "drawable", view.getContext().getPackageName());
               bitmap = BitmapFactory.decodeResource(view.getResources(), identifier);
            } else {
               // http, https, file, asset and data URIs all go through java.net.URL, and the
               // stream is closed once decoding ends; a URL that URL cannot parse throws and is caught
               // below, returning null.
               try (InputStream stream = (new URL(uri)).openStream()) {
                  bitmap = BitmapFactory.decodeStream(stream);
               }
            }

            // The drawable is built with the view's Resources, so its density follows that of the
            // owner view.
            return new BitmapDrawable(view.getResources(), bitmap);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
      // Inserts one AssignedDayEntity through the owner's adapter inside a transaction, and
      // returns Unit.INSTANCE, because there is no value to report.
      case 16: {
         MultiTaskHandler handler = (MultiTaskHandler)this.owner;
         // Both variables read the same value field, so the transaction is begun and ended on one
         // database object.
         RoomDatabase database = (SchedulingDatabase)handler.value;
         RoomDatabase sameDatabase = (SchedulingDatabase)handler.value;
         database.beginTransaction();

         try {
            ((MultiTableInsertAdapter)handler.primary).insert((AssignedDayEntity)this.argument);
            sameDatabase.setTransactionSuccessful();
            // Unit.INSTANCE is returned only after success is marked; an insert failure rethrows
            // once endTransaction has rolled back.
            return Unit.INSTANCE;
         } finally {
            sameDatabase.endTransaction();
         }
      }
      // Reads assigned-day rows in one pass, without a transaction; the query is released in
      // finalize() for kind 17.
      case 17: {
         Cursor cursor = DBUtil.query((SchedulingDatabase)((MultiTaskHandler)this.owner).value, (RoomSQLiteQuery)this.argument, false);

         ArrayList list;
         try {
            int dayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "day");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            list = new ArrayList(cursor.getCount());

            while(cursor.moveToNext()) {
               // The day column goes to the constructor. id and timestamp are copied into the
               // previousDay and currentDay fields afterwards.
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
      case 18: {
         // Same placeholder pattern with long ids; this kind returns Unit.INSTANCE and drops
         // the deleted-row count.
         StringBuilder builder = StringFormatter.newBuilder("DELETE FROM notification WHERE id IN (");
         // The argument is cast to ArrayList, so any other List implementation fails here, unlike
         // kinds 4 and 10, which accept any List.
         List ids = (ArrayList)this.argument;
         ActivityHelper.appendPlaceholders(ids.size(), builder);
         String sql = builder.append(")").toString();
         UserPropertyMerger merger = (UserPropertyMerger)this.owner;
         SupportSQLiteStatement statement = ((SchedulingDatabase)merger.database).compileStatement(sql);
         int index = 1;

         // Each Long is unboxed into bindLong; a null element binds NULL and matches no row.
         for(Long id : (List<Long>)ids) {
            if(id == null) {
               statement.bindNull(index);
            } else {
               statement.bindLong(index, id);
            }
            index++;
         }

         RoomDatabase database = (SchedulingDatabase)merger.database;
         database.beginTransaction();

         try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
         } finally {
            database.endTransaction();
         }
      }
      // Inserts one OrderUpdate through the owner's orderDao inside a transaction, and returns
      // Unit.INSTANCE.
      case 19: {
         UserPropertyMerger merger = (UserPropertyMerger)this.owner;
         RoomDatabase database = (SchedulingDatabase)merger.database;
         // As in kind 16, both reads yield the same database object, so the transaction opens and
         // closes on one instance.
         RoomDatabase sameDatabase = (SchedulingDatabase)merger.database;
         database.beginTransaction();

         try {
            ((OrderDao)merger.orderDao).insert((OrderUpdate)this.argument);
            sameDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
         } finally {
            sameDatabase.endTransaction();
         }
      }
      // Builds CallManager objects from rows whose columns are read by position. Owner and
      // subscriber lists are gathered per row key and filled in through the binding between the
      // two passes.
      default: {
         ProcessBinding binding = (ProcessBinding)this.owner;
         RoomDatabase database = (RoomDatabase)binding.database;
         database.beginTransaction();

         ArrayList list;
         try {
            Cursor cursor = DBUtil.query(database, (RoomSQLiteQuery)this.argument, true);

            try {
               // Both maps are keyed by the string in column 0 and hold a list per key, so rows
               // with the same key share one list.
               HashMap owners = new HashMap();
               HashMap subscribers = new HashMap();

               while(cursor.moveToNext()) {
                  // Column 0 is read without a null check in this pass.
                  String key = cursor.getString(0);
                  // A list is created only for a key that is seen for the first time; a repeated
                  // key keeps its existing list.
                  if((ArrayList)owners.get(key) == null) {
                     owners.put(key, new ArrayList());
                  }

                  key = cursor.getString(0);
                  if((ArrayList)subscribers.get(key) == null) {
                     subscribers.put(key, new ArrayList());
                  }
               }

               // The rewind comes before both set calls, so the second pass starts at row 0 after
               // the maps have been handed over.
               cursor.moveToPosition(-1);
               // Both maps go to the binding before the second pass, which then reads the lists
               // back from these same maps by column 0.
               binding.setOwners(owners);
               binding.setSubscribers(subscribers);
               // Presized to the row count; a result with no rows returns an empty list.
               list = new ArrayList(cursor.getCount());

               while(cursor.moveToNext()) {
                  String id = cursor.isNull(0) ? null : cursor.getString(0);
                  // Every value here is read by column position, not by name, so the SELECT's
                  // column order must stay fixed. Reordering it would shift every field into the
                  // wrong slot.
                  int state = CursorColumns.toState(cursor.getInt(1));
                  // Column 2 is a blob, or null when the cell is NULL, and ChannelCodec.decode
                  // turns it into the channel data.
                  ChannelCodec data = ChannelCodec.decode(cursor.isNull(2) ? null : cursor.getBlob(2));
                  int column3 = cursor.getInt(3);
                  int column4 = cursor.getInt(4);
                  long column13 = cursor.getLong(13);
                  long column14 = cursor.getLong(14);
                  long column15 = cursor.getLong(15);
                  int backoffPolicy = CursorColumns.toBackoffPolicy(cursor.getInt(16));
                  long column17 = cursor.getLong(17);
                  long column18 = cursor.getLong(18);
                  int column19 = cursor.getInt(19);
                  long column20 = cursor.getLong(20);
                  int column21 = cursor.getInt(21);
                  // Columns 5 to 12 feed ChannelSettings; columns 6 to 9 become booleans, true for
                  // any nonzero value.
                  int networkType = CursorColumns.toNetworkType(cursor.getInt(5));
                  boolean flag6 = cursor.getInt(6) != 0;
                  boolean flag7 = cursor.getInt(7) != 0;
                  boolean flag8 = cursor.getInt(8) != 0;
                  boolean flag9 = cursor.getInt(9) != 0;
                  long column10 = cursor.getLong(10);
                  long column11 = cursor.getLong(11);
                  byte[] triggerBytes = null;
                  if(!cursor.isNull(12)) {
                     triggerBytes = cursor.getBlob(12);
                  }

                  // A NULL blob in column 12 passes null to toTriggers, which builds the trigger
                  // set.
                  LinkedHashSet triggers = CursorColumns.toTriggers(triggerBytes);
                  ChannelSettings settings = new ChannelSettings(networkType, flag6, flag7, flag8, flag9, column10, column11, triggers);
                  // A key with no list in the map falls back to a fresh empty list, so the
                  // CallManager never receives a null owner list.
                  ArrayList ownerList = (ArrayList)owners.get(cursor.getString(0));
                  if(ownerList == null) {
                     ownerList = new ArrayList();
                  }

                  ArrayList subscriberList = (ArrayList)subscribers.get(cursor.getString(0));
                  if(subscriberList == null) {
                     subscriberList = new ArrayList();
                  }

                  // The constructor's order differs from the column order: 13 to 15 come before
                  // settings, 3 after it, and 4 comes between 19 and 20.
                  list.add(new CallManager(id, state, data, column13, column14, column15, settings, column3, backoffPolicy, column17, column18, column19, column4, column20, column21, ownerList, subscriberList));
               }

               // Success is marked inside the cursor's try, so a failure in any row rolls back and
               // discards the partly built list.
               database.setTransactionSuccessful();
            } finally {
               cursor.close();
            }
         } finally {
            database.endTransaction();
         }

         // The list is returned only after the transaction has ended, and holds one CallManager
         // per row in cursor order.
         return list;
      }
      }
   }

   /**
    * Kinds 2, 6, 11, 14, 17 and the default (reached as 20 here) release their RoomSQLiteQuery only on
    * finalization, since call() for those kinds does not; kinds 1, 3 and 9 release it in call()
    * instead and are not listed.
    */
   @Override
   public void finalize() throws Throwable {
      switch(this.kind) {
      case 2:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      case 6:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      case 11:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      case 14:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      case 17:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      case 20:
         ((RoomSQLiteQuery)this.argument).release();
         return;
      default:
         // Every kind not listed, including those whose argument is not a query, only runs the
         // superclass finalizer.
         super.finalize();
         return;
      }
   }
}
