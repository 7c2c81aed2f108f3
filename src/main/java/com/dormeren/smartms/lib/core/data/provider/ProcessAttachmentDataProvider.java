/*
 * Keeps ProcessAttachmentItem records in the process_attachments table and mirrors them in an
 * in-memory item cache keyed by attachment id, alongside a map from upload id to attachment id.
 * Whenever an item is cached or its row deleted, its upload id is removed from that map. Three
 * untyped fields change meaning with the constructor used: the cache, the map and a LocalDao for
 * the shared singleton; a connection builder, URL and token for revoke(); and, when set by the
 * caller, a message plus group and recipient lists read by buildMessageRequest. Calling a method
 * meant for another role fails on its casts.
 */
package com.dormeren.smartms.lib.core.data.provider;

import app.util.ListUtils;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;
import app.sip.request.MessageRequest2;
import app.contacts.LocalDao;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import com.dormeren.smartms.lib.core.internal_ktx.account.oidc.errors.RevokeResult;
import androidx.sqlite.db.SupportSQLiteDatabase;
import database.QueryBuilder;
import app.db2.DatabaseManager;
import app.media.FileUtils;
import app.media.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;


/**
 * The int field records the constructor's role, but no method reads it; each method casts the
 * three Object fields to the types its role expects.
 */
public final class ProcessAttachmentDataProvider {

    /**
     * Built by getInstance with the no-arg constructor, so it holds the cache, index and dao that
     * the database methods cast to.
     */
    public static ProcessAttachmentDataProvider instance;
    // Selects the role of this instance
    public final int kind;
    /**
     * ItemCache in the singleton, the token String for kind 2, and the group ArrayList for
     * buildMessageRequest.
     */
    public Object cache;
    /**
     * ConcurrentHashMap from upload id to attachment id in the singleton, the AppAuth
     * DefaultConnectionBuilder for kind 2, and the recipient ArrayList for buildMessageRequest.
     */
    public Object uploadIdIndex;
    /**
     * LocalDao in the singleton, the revocation URL for kind 2, and the MgmMessage for
     * buildMessageRequest.
     */
    public Object dao;
    /**
     * Leaves all three fields null, so the caller must assign them, for example the message and
     * lists before buildMessageRequest.
     */
    public ProcessAttachmentDataProvider(int kind) {
        this.kind = kind;
    }
    public ProcessAttachmentDataProvider() {
        kind = 0;
        cache = new ItemCache<>(ProcessAttachmentItem.class, 100L);
        uploadIdIndex = new ConcurrentHashMap<>();
        dao = new LocalDao(1);
    };
    /**
     * revoke reads only the builder and the URL; the token is kept in cache but not read by the
     * methods here.
     */
    public ProcessAttachmentDataProvider(URL url, String token) {
        this.kind = 2;
        uploadIdIndex = DefaultConnectionBuilder.INSTANCE;
        dao = url;
        cache = token;
    }
    /**
     * Return instance of this class
     */
    public static ProcessAttachmentDataProvider getInstance() {

        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (ProcessAttachmentDataProvider.class) {
            if (instance == null) {
                instance = new ProcessAttachmentDataProvider();
            }

        }
        return instance;
    }

    /**
     * Goes through updateAttachment, so both the row and the item get 0; a null item only logs a
     * warning there.
     */
    public static void resetAutomaticDownload(ProcessAttachmentItem processAttachment) {
        ContentValues processAttachmentValues = new ContentValues();
        processAttachmentValues.put("automatic_download", 0);
        getInstance().updateAttachment(processAttachment, processAttachmentValues);
    }

    public void insertAttachment(ProcessAttachmentItem processAttachmentItem) {
        Logger.d(Pair.create("LocalProcessAttachmentDao", "insertAttachment"), "MY_BUSINESSDB_OPERATION", "Add new attachment");
        // The second argument is the conflict algorithm; the call returns the new row id, or -1 if
        // the insert failed.
        long newRowId = DatabaseManager.getDatabase()
                .insert("process_attachments", 0, processAttachmentItem.getContentValues());

        // On failure the item keeps its old id and is not cached.
        if (newRowId > 0) {
            processAttachmentItem.setId(String.valueOf(newRowId));
            // Put the given process attachment in cache
            ((ItemCache) cache).put(processAttachmentItem.getId(), processAttachmentItem);
            // Drop the upload id from the uploadIdIndex
            if (!StringUtil.isBlank(processAttachmentItem.getUploadId())) {
                ((ConcurrentHashMap) uploadIdIndex).remove(processAttachmentItem.getUploadId());
            }
        }
    }

    /**
     * Writes the values to the row matching the item's current id, then copies each recognised
     * column onto the item and re-caches it.
     */
    public void updateAttachment(ProcessAttachmentItem processAttachmentItem, ContentValues processAttachmentValues) {
        if (processAttachmentItem == null) {
            Logger.w(Pair.create("ProcessAttachmentDataProvider", "updateProcessAttachment"),
                    "MY_BUSINESSDB_OPERATION", "cannot update Process attachment because processAttachmentItem is null");
            return;
        }

        long nbrUpdatedEntries;
        // An empty ContentValues skips the database and counts as zero rows, so the item and cache
        // are left unchanged.
        if (processAttachmentValues.size() == 0) {
            Logger.w(Pair.create("LocalProcessAttachmentDao", "updateAttachment"), "MY_BUSINESSDB_OPERATION",
                    " empty values");
            nbrUpdatedEntries = 0L;
        } else {
            Logger.d(Pair.create("LocalProcessAttachmentDao", "updateAttachment"), "MY_BUSINESSDB_OPERATION", "Update Attachment values");
            nbrUpdatedEntries = DatabaseManager.getDatabase()
                    .update("process_attachments", 0, processAttachmentValues, "_id=?",
                            new String[]{String.valueOf(processAttachmentItem.getId())});
        }

        // The item only mirrors the values once the database reports at least one updated row;
        // keys outside the listed columns reach the row but not the item.
        if (nbrUpdatedEntries > 0) {
            // Update the attachment item fields with the new values
            if (processAttachmentValues.containsKey("_id")) {
                // A changed _id re-keys the cache entry, and the entry under the old id is
                // removed.
                ((ItemCache) cache).remove(processAttachmentItem.getId());
                // The old cache entry must be removed before the id changes, because removal is
                // keyed by the id the item still holds.
                processAttachmentItem.setId(processAttachmentValues.getAsString("_id"));
            }
            if (processAttachmentValues.containsKey("ref_process_uuid")) {
                processAttachmentItem.setProcessUUID(processAttachmentValues.getAsString("ref_process_uuid"));
            }
            if (processAttachmentValues.containsKey("net_id")) {
                processAttachmentItem.setNetId(processAttachmentValues.getAsString("net_id"));
            }
            if (processAttachmentValues.containsKey("local_upload_id")) {
                processAttachmentItem.setUploadId(processAttachmentValues.getAsString("local_upload_id"));
            }
            if (processAttachmentValues.containsKey("transfer_type")) {
                processAttachmentItem.setTransferType(processAttachmentValues.getAsInteger("transfer_type"));
            }
            if (processAttachmentValues.containsKey("attachment_size")) {
                processAttachmentItem.setAttachmentSize(processAttachmentValues.getAsInteger("attachment_size"));
            }
            if (processAttachmentValues.containsKey("attachment_status")) {
                processAttachmentItem.setAttachmentStatus(processAttachmentValues.getAsInteger("attachment_status"));
            }
            if (processAttachmentValues.containsKey("process_action")) {
                processAttachmentItem.setAction(processAttachmentValues.getAsInteger("process_action"));
            }
            if (processAttachmentValues.containsKey("version")) {
                processAttachmentItem.setVersion(processAttachmentValues.getAsInteger("version"));
            }
            if (processAttachmentValues.containsKey("attachment_path")) {
                processAttachmentItem.setAttachmentPath(processAttachmentValues.getAsString("attachment_path"));
            }
            if (processAttachmentValues.containsKey("automatic_download")) {
                processAttachmentItem.setAutomaticDownload(processAttachmentValues.getAsInteger("automatic_download"));
            }
            ((ItemCache) cache).put(processAttachmentItem.getId(), processAttachmentItem);
            // Drop the upload id from the uploadIdIndex
            if (!StringUtil.isBlank(processAttachmentItem.getUploadId())) {
                ((ConcurrentHashMap) uploadIdIndex).remove(processAttachmentItem.getUploadId());
            }
        }
    }

    /**
     * @return processAttachmentItem
     */
    public ProcessAttachmentItem getProcessAttachmentById(String attachmentId) {
        // Blank ids return null without touching the cache or the database.
        if (StringUtil.isBlank(attachmentId)) {
            Logger.d(Pair.create("ProcessAttachmentDataProvider", "getProcessAttachmentById"),
                    "MY_BUSINESSDB_OPERATION", "Process have no linked attachment");
            return null;
        }
        ProcessAttachmentItem processAttachmentItem = null;

        // ItemCache<Attachment> is a cache of attachments. For faster results,
        // we extract the given attachment if it's already in the cache
        // instead of querying the database.
        ItemCache mCache = (ItemCache) cache;
        // A cache hit returns at once, without a query and without touching the upload-id index.
        if (mCache.containsKey(attachmentId)) {
            processAttachmentItem = (ProcessAttachmentItem) mCache.get(attachmentId);
        } else {
            Logger.d(Pair.create("LocalProcessAttachmentDao", "queryAttachmentById"), "MY_BUSINESSDB_OPERATION",
                    Intrinsics.stringPlus("Get Attachment with attachmentId :", attachmentId));
            if (StringUtil.isBlank(attachmentId)) {
                Logger.w(Pair.create("LocalProcessAttachmentDao", "queryAttachmentById"), "MY_BUSINESSDB_OPERATION",
                        "Get Attachment : attachmentId is null");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {attachmentId};
                QueryBuilder queryBuilder = new QueryBuilder("process_attachments");
                // Distinct query over the attachment columns for the single _id; only the first
                // row is read.
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.processAttachmentColumns;
                queryBuilder.selection = "_id = ?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor == null) {
                    Logger.d(Pair.create("LocalProcessAttachmentDao", "queryAttachmentById"), "MY_BUSINESSDB_OPERATION",
                            "Get Attachment : result null");
                } else {
                    // No matching row leaves the result null, and null is not cached, so a later
                    // call queries again.
                    if (cursor.moveToNext()) {
                        processAttachmentItem = new ProcessAttachmentItem(cursor);
                    }
                    // The cursor is closed on both the found and not-found paths.
                    cursor.close();
                }
            }
            // A loaded item is cached under its id and its upload id is removed from the index, as
            // after insert and update.
            if (processAttachmentItem != null) {
                mCache.put(processAttachmentItem.getId(), processAttachmentItem);
                // Drop the upload id from the uploadIdIndex
                if (!StringUtil.isBlank(processAttachmentItem.getUploadId())) {
                    ((ConcurrentHashMap) uploadIdIndex).remove(processAttachmentItem.getUploadId());
                }
            }
        }
        return processAttachmentItem;
    }

    /**
     * Deletes the row by id and, only if a row went, clears the cache entry, the index entry and
     * the file.
     */
    public void deleteProcessAttachment(ProcessAttachmentItem processAttachmentItem) {
        if (processAttachmentItem == null) {
            Logger.w(Pair.create("ProcessAttachmentDataProvider", "deleteProcessAttachment"),
                    "MY_BUSINESSDB_OPERATION", "cannot delete Process attachment because processAttachmentItem is null");
            return;
        }
        DatabaseManager.getInstance();
        long nbrDeletedEntries = DatabaseManager.getDatabase().delete("process_attachments", "_id=?",
                new String[]{processAttachmentItem.getId()});
        // If no row matched, nothing in memory is changed and the file on disk is kept.
        if (nbrDeletedEntries > 0) {
            ((ItemCache) cache).remove(processAttachmentItem.getId());
            // Drop the upload id from the uploadIdIndex
            if (!StringUtil.isBlank(processAttachmentItem.getUploadId())) {
                ((ConcurrentHashMap) uploadIdIndex).remove(processAttachmentItem.getUploadId());
            }
            // Remove the attachment's file physically from the device
            if (!StringUtil.isBlank(processAttachmentItem.getAttachmentPath())) {
                // The file goes only after its row is deleted, so a failed delete leaves both row
                // and file.
                FileUtils.deleteFileByPath(processAttachmentItem.getAttachmentPath());
            }
        }
    }

    /**
     * Needs a non-null message in dao and at least one non-empty list among groups (cache) and
     * recipients (uploadIdIndex), else it throws IllegalArgumentException.
     */
    public MessageRequest2 buildMessageRequest() {
        if ((MgmMessage) dao == null) {
            throw new IllegalArgumentException("Wrong message value. Please set the value not null.");
        }
        // Throws only when both lists are null or empty; for example, null groups and one
        // recipient pass.
        if ((((ArrayList) cache) == null || ((ArrayList) cache).isEmpty())
                && (((ArrayList) uploadIdIndex) == null || ((ArrayList) uploadIdIndex).isEmpty())) {
            throw new IllegalArgumentException("Wrong recipients value. Please set at least phone or contact not null.");
        }
        // The request takes its Context from the SDK state, which must be set before this call.
        MessageRequest2 messageRequest = new MessageRequest2(core.SdkEnvironment.sdkState.context);
        messageRequest.message = (MgmMessage) dao;
        messageRequest.groups = ListUtils.copyList((ArrayList) cache);
        messageRequest.recipients = ListUtils.copyList((ArrayList) uploadIdIndex);
        return messageRequest;
    }

    /**
     * @return processAttachmentItem
     */
    public ProcessAttachmentItem getProcessAttachmentByUploadId(String uploadId) {
        // Blank upload ids return null with a warning and no lookup.
        if (StringUtil.isBlank(uploadId)) {
            Logger.w(Pair.create("ProcessAttachmentDataProvider", "getProcessAttachmentByUploadId"),
                    "MY_BUSINESSDB_OPERATION", "cannot retrieve Process attachment because uploadId is null");
            return null;
        }

        ProcessAttachmentItem processAttachmentItem = null;
        ConcurrentHashMap mUploadIdIndex = ((ConcurrentHashMap) uploadIdIndex);

        // A hit resolves the attachment id and delegates to getProcessAttachmentById, which checks
        // the cache and then the database.
        if (mUploadIdIndex.containsKey(uploadId)) {
            String attachmentId = (String) mUploadIdIndex.get(uploadId);
            // GetProcessAttachment directly with the attachmentId
            processAttachmentItem = getProcessAttachmentById(attachmentId);
            // A found item returns here, so the caching block below is skipped; if the id lookup
            // gives null, no local_upload_id query runs and the index entry stays.
            if (processAttachmentItem != null) return processAttachmentItem;
        } else {
            Logger.d(Pair.create("LocalProcessAttachmentDao", "queryAttachmentByUploadId"), "MY_BUSINESSDB_OPERATION",
                    Intrinsics.stringPlus("Get Attachment with uploadId :", uploadId));
            if (StringUtil.isBlank(uploadId)) {
                Logger.w(Pair.create("LocalProcessAttachmentDao", "queryAttachmentByUploadId"),
                        "MY_BUSINESSDB_OPERATION", "Get Attachment : uploadId is null");
            } else {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase();
                String[] selectionArgs = {uploadId};
                QueryBuilder queryBuilder = new QueryBuilder("process_attachments");
                queryBuilder.distinct = true;
                queryBuilder.columns = LocalDao.processAttachmentColumns;
                // Without an index entry, the row is looked up by its stored upload id; only the
                // first row is read.
                queryBuilder.selection = "local_upload_id = ?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor == null) {
                    Logger.d(Pair.create("LocalProcessAttachmentDao", "queryAttachmentByUploadId"),
                            "MY_BUSINESSDB_OPERATION", "Get Attachment : result null");
                } else {
                    if (cursor.moveToNext()) {
                        processAttachmentItem = new ProcessAttachmentItem(cursor);
                    }
                    cursor.close();
                }
            }
        }

        // Caches the item under its attachment id and drops its upload id from the index, so the
        // next lookup by this upload id goes to the database.
        if (processAttachmentItem != null) {
            ((ItemCache) cache).put(processAttachmentItem.getId(), processAttachmentItem);
            // Drop the upload id from the uploadIdIndex
            if (!StringUtil.isBlank(processAttachmentItem.getUploadId())) {
                mUploadIdIndex.remove(processAttachmentItem.getUploadId());
            }
        }
        return processAttachmentItem;
    }

    /**
     * Kind 2: sends the token revocation to the url (it already carries token, token_type_hint and
     * client_id) through the AppAuth connection builder; HTTP 200 is SUCCESS, any other answer or an
     * I/O failure ERROR, with the response body as data.
     */
    public RevokeResult revoke() {
        // Declared outside the try so the finally block can disconnect on both the normal and
        // IOException paths.
        HttpURLConnection connection = null;
        try {
            connection = ((DefaultConnectionBuilder) uploadIdIndex).openConnection(android.net.Uri.parse(dao.toString()));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            int responseCode = connection.getResponseCode();
            // Codes of 400 or more read the error stream, which may be null and then gives an
            // empty body; for example, 401 reads the error stream and ends as ERROR.
            InputStream stream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            StringBuilder body = new StringBuilder();
            if (stream != null) {
                // Lines are appended without separators, so a multi-line body becomes one line.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                }
            }
            Logger.d(Pair.create("RevokeTokenRequest", "performRequest"), "OID|OIDC|OpenID|OPEN_ID_CONNECT", "revoke response code = " + responseCode);
            // Only exactly 200 is SUCCESS; 204, for example, reads the input stream but still
            // returns ERROR, with the server's response message as the third value.
            return new RevokeResult(responseCode == 200 ? RevokeResult.Status.SUCCESS : RevokeResult.Status.ERROR,
                    body.toString(), connection.getResponseMessage());
        } catch (IOException e) {
            Logger.e(Pair.create("RevokeTokenRequest", "performRequest"), e, "OID|OIDC|OpenID|OPEN_ID_CONNECT", "revoke request failed");
            // On an I/O failure the body is null and the exception message takes the response
            // message's place.
            return new RevokeResult(RevokeResult.Status.ERROR, null, e.getMessage());
        } finally {
            if (connection != null) {
                // Runs after either return has built its result, releasing the connection.
                connection.disconnect();
            }
        }
    }

}
