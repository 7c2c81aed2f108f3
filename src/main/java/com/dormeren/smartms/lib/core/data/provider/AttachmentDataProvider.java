/*
 * Keeps attachment rows in the local database and an in-memory cache of attachment objects in
 * step. Adding maps an object to an entity and inserts it, records an external search item for
 * some types, then stamps the new row id onto the object and caches it. Lookups try the cache
 * first and fall back to the DAO, caching any hit. Updates write the given column values to the
 * row, then copy the same values onto the in-memory object and re-cache it. Deletes drop the row
 * and its cache entry, then cancel any pending transfer and remove local files. Callers share one
 * instance obtained from getInstance.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import app.contacts.LocalDao;
import app.db.query.ImageLoader;
import app.messaging2.AttachmentThumbnailCallback;
import app.net.request.ImageLoadRequest;
import database.DatabaseProvider;
import app.attachment.download.AttachmentDownloadListener;
import app.data.entity.AttachmentEntity;
import app.storage2.AppStorage;
import app.attachment.upload.AttachmentUploadService;
import app.media.FileUtils;
import app.media.StringUtil;

import app.db2.DatabaseManager;
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.lib.core.data.item.GifAttachment;
import com.dormeren.smartms.lib.core.data.item.GifSearchItem;
import com.dormeren.smartms.lib.core.data.item.ImageAttachment;
import com.dormeren.smartms.lib.core.data.item.ImageSearchItem;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationItem;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.item.VoiceMailAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeVideo;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state of its own beyond the two DAO references; the cache and the instance are
 * static, so every caller sees the same entries.
 */
public final class AttachmentDataProvider {

    /**
     * Tag used by most log calls here; a few debug lines in updateAttachment log under the plain
     * "ATTACHMENT" tag instead.
     */
    private static final String ATTACHMENT_TAG = "ATTACHMENT|ATTACHMENT_DB_OPERATION";

    /**
     * Left null until the first getInstance call creates it.
     */
    public static AttachmentDataProvider instance;
    /**
     * Keyed by the attachment id as text. Entries are added after a successful insert, update or
     * DAO lookup, and removed on delete or when an update changes the id.
     */
    public static final ItemCache attachmentCache = new ItemCache<>(BaseAttachment.class, 100L);
    /**
     * Both DAO fields point at the same LocalDao.Companion object; the two names only separate
     * attachment queries from external search-item queries.
     */
    public final LocalDao.Companion localAttachmentDao = LocalDao.Companion;
    public final LocalDao.Companion externalAttachmentDao = LocalDao.Companion;

    /**
     * Locks on the class object, so two threads making the first call together still end up with a
     * single instance.
     */
    public static AttachmentDataProvider getInstance() {
        synchronized (AttachmentDataProvider.class) {
            if (instance == null) {
                instance = new AttachmentDataProvider();
            }
            return instance;
        }
    }

    /**
     * Returns the new row id, 0 for a null attachment, or -1 when the mapper yields no entity. The
     * external search item for types 1, 11 and 10 is still recorded when the insert returns -1,
     * because the type switch runs whatever the insert result was.
     */
    public final long addAttachment(Context context, BaseAttachment baseAttachment) {

        if (baseAttachment == null) {
            Logger.w(Pair.create("AttachmentDataProvider",
                    "addAttachment"), ATTACHMENT_TAG, "addAttachment : baseAttachment is null");
            return 0;
        }

        Logger.d(Pair.create("AttachmentDataProvider", "addAttachment"), ATTACHMENT_TAG, "addAttachment with argument baseAttachment");
        Logger.d(Pair.create("LocalAttachmentDao", "insertAttachment"), ATTACHMENT_TAG, "Add new attachment");
        // The mapper builds the database entity from the object; a null result skips the insert
        // and leaves insertedId at -1.
        AttachmentEntity attachmentEntity = AttachmentMapper.INSTANCE.toAttachmentEntity(baseAttachment);
        long insertedId;
        if (attachmentEntity == null) {
            insertedId = -1;
        } else {
            insertedId = DatabaseProvider.getInstance(context).attachmentDao().insertAttachment(attachmentEntity);
        }


        // Only types 1, 11 and 10 record an external search item; every other type passes straight
        // through to the id and cache step.
        switch (baseAttachment.getAttachmentType()) {

            case 1:
                // Type 1 is cast to ImageAttachment, so an object carrying type 1 that is not an
                // ImageAttachment throws ClassCastException here, after its row has already been
                // inserted.
                ImageAttachment imageAttachment = (ImageAttachment) baseAttachment;
                ImageSearchItem imageItem = new ImageSearchItem();
                imageItem.setProvider("BING_IMAGE");
                imageItem.setOriginalUrl(imageAttachment.getOriginalUrl());
                imageItem.setThumbnailUrl(imageAttachment.getThumbnailUrl());
                imageItem.setType(1);
                imageItem.setIdentifier(imageAttachment.getExternalAttachmentId());
                // A blank original URL records no external item; the count query then keeps a
                // second insert of the same identifier and provider pair from adding a duplicate.
                if (!StringUtil.isBlank(imageAttachment.getOriginalUrl())) {
                    LocalDao.Companion externalDao = externalAttachmentDao;
                    // only store the external item once per identifier and provider
                    if (externalDao.queryCountExternalAttachment(imageItem.getIdentifier(), imageItem.getProvider()) == 0) {
                        externalDao.insertExternalAttachment(imageItem);
                    }
                }
                break;
            case 11:
                YoutubeAttachment youtubeAttachment = (YoutubeAttachment) baseAttachment;

                // The video item takes its identifier from the video id and its path from the
                // attachment path; a blank path skips the external insert.
                YoutubeVideo video = new YoutubeVideo();
                video.setDuration(youtubeAttachment.getDuration());
                video.setTitle(youtubeAttachment.getTitle());
                video.setViews(youtubeAttachment.getViews());
                video.setPublishedAt(youtubeAttachment.getPublishedAt());
                video.setThumbnailUrl(youtubeAttachment.getThumbnailUrl());
                video.setPath(youtubeAttachment.getAttachmentPath());
                video.setProvider("Youtube");
                video.setType(1);
                video.setIdentifier(youtubeAttachment.getVideoId());
                if (!StringUtil.isBlank(youtubeAttachment.getAttachmentPath())) {
                    LocalDao.Companion externalDao = externalAttachmentDao;
                    long insertedExternalId;
                    // When a matching identifier and provider already exist, nothing is inserted
                    // and the logged id is -1.
                    if (externalDao.queryCountExternalAttachment(video.getIdentifier(), video.getProvider()) == 0) {
                        insertedExternalId = externalDao.insertExternalAttachment(video);
                    } else {
                        insertedExternalId = -1;
                    }
                    Logger.d(Pair.create("AttachmentDataProvider", "addAttachment"), ATTACHMENT_TAG, "external attachment insert with id " + insertedExternalId);

                }
                break;
            case 10:
                GifAttachment gifAttachment = (GifAttachment) baseAttachment;
                // The one thumbnail URL fills both the fixed-width down and still fields of the
                // item.
                GifSearchItem gifItem = new GifSearchItem();
                gifItem.setProvider("GIPHY");
                gifItem.setGifOriginalUrl(gifAttachment.getOriginalUrl());
                gifItem.setFixedWidthDownUrl(gifAttachment.getThumbnailUrl());
                gifItem.setFixedWidthStillUrl(gifAttachment.getThumbnailUrl());
                gifItem.setIdentifier(gifAttachment.getGifIdentifier());
                if (!StringUtil.isBlank(gifAttachment.getOriginalUrl())) {
                    LocalDao.Companion externalDao = externalAttachmentDao;
                    if (externalDao.queryCountExternalAttachment(gifItem.getIdentifier(), gifItem.getProvider()) == 0) {
                        externalDao.insertExternalAttachment(gifItem);
                    }
                }
                break;
        }

        // Only a positive row id is adopted. For example, an insert returning 42 sets the
        // attachment id to "42" and caches the object under "42". A result of 0 or -1 leaves the
        // object's id unchanged and keeps it out of the cache.
        if (insertedId > 0) {
            baseAttachment.setAttachmentId(String.valueOf(insertedId));
            attachmentCache.put(baseAttachment.getAttachmentId(), baseAttachment);
        }

        return insertedId;
    }

    /**
     * Returns the value the database delete reports, or -1 for a blank id. File and transfer
     * cleanup runs only when that value is above 0.
     */
    public final long deleteAttachmentById(String attachmentId) {
        if (StringUtil.isBlank(attachmentId)) {
            Logger.d(Pair.create("AttachmentDataProvider",
                    "deleteAttachmentById"), ATTACHMENT_TAG, "deleteAttachmentById => attachmentId is empty or null");
            return -1;
        }

        // The object is loaded before its row is deleted, because the cleanup below needs its
        // request id and file paths, and the DAO can no longer supply them once the row is gone.
        // The cache is tried first, then the DAO.
        BaseAttachment baseAttachment = (BaseAttachment) attachmentCache.get(attachmentId);
        if(baseAttachment == null){
            baseAttachment = localAttachmentDao.queryAttachment(attachmentId);
        }


        Logger.d(Pair.create("LocalAttachmentDao", "deleteAttachmentById"), ATTACHMENT_TAG, "Delete Attachment by id :" + attachmentId);
        long deletedId = -1;
        if (StringUtil.isBlank(attachmentId)) {
            Logger.w(Pair.create("LocalAttachmentDao", "deleteAttachmentById"), ATTACHMENT_TAG, " localId is null");
        } else {
            // Rows are matched on the attachment_id column, with the id passed as a bound
            // argument.
            deletedId = DatabaseManager.getDatabase().delete("attachments", "attachment_id=?", new String[]{attachmentId});
        }

        // When no row was deleted, the cache entry, files and any running transfer are all left as
        // they were.
        if (deletedId > 0) {
            attachmentCache.remove(attachmentId);
            if(baseAttachment != null){
                // A transfer is cancelled only for downloadable attachments whose status is not 5.
                // Transfer type 1 goes to the download listener and type 0 to the upload service,
                // each by request id; any other transfer type cancels nothing.
                if(BaseAttachment.isDownloadableAttachment(baseAttachment) && baseAttachment.getAttachmentStatus() != 5){
                    String requestId = baseAttachment.getRequestId();
                    if(baseAttachment.getTransferType() == 1){
                        AttachmentDownloadListener.Companion.getInstance().cancelDownloadAttachment(requestId);
                    } else if(baseAttachment.getTransferType() == 0) {
                        AttachmentUploadService.instance.cancelProcessAttachment(requestId);
                    }
                }
                // The thumbnail file is deleted whenever a path is set.
                String thumbnailPath = baseAttachment.getThumbnailPath();
                if(!StringUtil.isBlank(thumbnailPath))
                    FileUtils.deleteFileByPath(thumbnailPath);

                String attachmentPath = baseAttachment.getAttachmentPath();
                // The main file is deleted only when AppStorage reports the path as local, so a
                // path that check rejects stays on disk.
                if(!StringUtil.isBlank(attachmentPath) && AppStorage.isLocalPath(attachmentPath)){
                    FileUtils.deleteFileByPath(attachmentPath);
                }
                // Type 2 is cast to VideoAttachment to remove its big thumbnail, and type 10 is
                // cast to GifAttachment to remove its low frame file; other types have no extra
                // file here.
                if (baseAttachment.getAttachmentType() == 2) {
                    String bigThumbnailPath = ((VideoAttachment) baseAttachment).getBigThumbnail();
                    if (!StringUtil.isBlank(bigThumbnailPath))
                        FileUtils.deleteFileByPath(bigThumbnailPath);
                }else if(baseAttachment.getAttachmentType() == 10){
                    String lowGifPath = ((GifAttachment) baseAttachment).getLowGifFramePath();
                    if (!StringUtil.isBlank(lowGifPath))
                        FileUtils.deleteFileByPath(lowGifPath);
                }
            }

        }

        return deletedId;
    }

    /**
     * The row is matched on the object's current attachment id, read before any new id in
     * contentValues is applied. When no row is updated, neither the object nor the cache is
     * changed.
     */
    public final void updateAttachment(Context context, BaseAttachment baseAttachment, ContentValues contentValues) {
        if (baseAttachment == null) {
            Logger.d(Pair.create("AttachmentDataProvider", "updateAttachment"), ATTACHMENT_TAG, "updateAttachment : attachment is null");
            return;
        }

        Logger.d(Pair.create("AttachmentDataProvider", "updateAttachment"), ATTACHMENT_TAG, "updateAttachment with argument baseAttachment");
        Logger.d(Pair.create("LocalAttachmentDao", "updateAttachment"), ATTACHMENT_TAG, "Update Attachment");
        long rowsUpdate = DatabaseManager.getDatabase().update("attachments", 0, contentValues, "attachment_id=?", new String[]{baseAttachment.getAttachmentId()});

        if (rowsUpdate > 0) {
            // This reads the status already on the object, because the attachment_status value
            // from contentValues is copied further down. A status sent only through contentValues
            // therefore does not trigger the message update in this call. For status 4 or 7, the
            // owning message gets box_type 5 through updateMessage, with false as its last
            // argument.
            if (baseAttachment.getAttachmentStatus() == 4 || baseAttachment.getAttachmentStatus() == 7) {
                BaseMessage message = MessageDataProvider.getInstance().getMessageById(baseAttachment.getMessageId());
                if (message != null) {
                    ContentValues contentValues1 = new ContentValues();
                    contentValues1.put("box_type", 5);
                    MessageDataProvider.getInstance().updateMessage(context, message, contentValues1, false);
                }
            }

            // The cache entry is removed under the old id before the object takes the new one; the
            // put at the end then stores it under the new id, so no entry is left under the stale
            // key.
            if (contentValues.containsKey("attachment_id")) {
                attachmentCache.remove(baseAttachment.getAttachmentId());
                baseAttachment.setAttachmentId(contentValues.getAsString("attachment_id"));
            }
            if (contentValues.containsKey("server_id"))
                baseAttachment.setServerId(contentValues.getAsString("server_id"));
            // The type is copied before the extra switch below, so a type change in the same call
            // decides how extra is parsed.
            if (contentValues.containsKey("type"))
                baseAttachment.setAttachmentType(contentValues.getAsInteger("type"));
            if (contentValues.containsKey("transfer_type"))
                baseAttachment.setTransferType(contentValues.getAsInteger("transfer_type"));
            if (contentValues.containsKey("original_path"))
                baseAttachment.setAttachmentPath(contentValues.getAsString("original_path"));
            if (contentValues.containsKey("attachment_size"))
                baseAttachment.setAttachmentSize(contentValues.getAsLong("attachment_size"));
            if (contentValues.containsKey("bytes_transfered"))
                baseAttachment.setBytesTransfered(contentValues.getAsLong("bytes_transfered"));
            if (contentValues.containsKey("attachment_status"))
                baseAttachment.setAttachmentStatus(contentValues.getAsInteger("attachment_status"));
            if (contentValues.containsKey("attachment_mime_type"))
                baseAttachment.setMimeType(contentValues.getAsString("attachment_mime_type"));
            if (contentValues.containsKey("thumbnail_path"))
                baseAttachment.setThumbnailPath(contentValues.getAsString("thumbnail_path"));
            // The extra column holds type-specific data, parsed here according to the attachment's
            // current type. Each case casts the object to its subclass, and types without a case
            // ignore extra.
            if (contentValues.containsKey("extra")) {
                String extraData = contentValues.getAsString("extra");
                switch (baseAttachment.getAttachmentType()) {
                    case 3:
                        //extraData contains 2 values : name and artist
                        if (!StringUtil.isBlank(extraData)) {
                            // The split is on "@": "Song@Band" gives title "Song" and artist
                            // "Band", "Song" gives the title only, and "a@b@c" gives title "a" and
                            // artist "b", dropping "c". The artist is left as it was when no "@"
                            // appears.
                            String[] splitted = extraData.split("@");
                            if (splitted.length > 1) {
                                ((AudioAttachment) baseAttachment).setTitle(splitted[0]);
                                ((AudioAttachment) baseAttachment).setArtist(splitted[1]);
                            } else {
                                ((AudioAttachment) baseAttachment).setTitle(splitted[0]);
                            }
                        }
                        break;
                    case 2:
                        try {
                            /*extraData is a json object
                            {
                                 "big_thumabnail_path", path
                                 "fileName" : name
                            }
                            */
                            if (!StringUtil.isBlank(extraData)) {
                                // optString returns an empty string for a missing key, so a JSON
                                // object without one of these keys clears that field to "".
                                JSONObject jsonData = new JSONObject(extraData);
                                String bigTumbnailPath = jsonData.optString("big_thumabnail_path");
                                ((VideoAttachment) baseAttachment).setBigThumbnail(bigTumbnailPath);
                                String fileName = jsonData.optString("fileName");
                                Logger.d(Pair.create("AttachmentDataProvider", "updateCaches"), "ATTACHMENT", "fileName = " + fileName);
                                ((VideoAttachment) baseAttachment).setFileName(fileName);
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider",
                                    "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve extraData for VideoAttachment");
                        }

                        break;
                    case 1:
                        try {
                            //extraData is a json object
                            //{ "fileName" : "newFileName" }
                            if (!StringUtil.isBlank(extraData)) {
                                JSONObject jsonData = new JSONObject(extraData);
                                baseAttachment.setFileName(jsonData.optString("fileName"));
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve file name");
                        }
                        break;
                    // Type 9 takes only a file name, set on the base object with no cast.
                    case 9:
                        try {
                            if (!StringUtil.isBlank(extraData)) {
                                String fileName = new JSONObject(extraData).optString("fileName");
                                Logger.d(Pair.create("AttachmentDataProvider", "updateCaches"), "ATTACHMENT", "fileName = " + fileName);
                                baseAttachment.setFileName(fileName);
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve file name");
                        }
                        break;
                    case 10:
                        try {
                            //extraData is a json object
                            //{ "lowGifFrameFile" : frameFilePath,"fileName":fileName }
                            if (!StringUtil.isBlank(extraData)) {
                                // A missing lowGifFrameFile key sets the frame path to "", and
                                // delete later skips that path as blank.
                                JSONObject jsonData = new JSONObject(extraData);
                                String lowGifFrameFile = jsonData.optString("lowGifFrameFile");
                                ((GifAttachment) baseAttachment).setLowGifFramePath(lowGifFrameFile);
                                String fileName = jsonData.optString("fileName");
                                Logger.d(Pair.create("AttachmentDataProvider", "updateCaches"), "ATTACHMENT", "fileName = " + fileName);
                                baseAttachment.setFileName(fileName);
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve extraData for GifAttachment");
                        }
                        break;
                    case 4:

                        if (!StringUtil.isBlank(extraData)) {

                            // Parsed through JsonHelper into a LocationItem. Coordinates, address
                            // and address type are always copied; the locations list, title and
                            // content are copied only when the list has entries, otherwise their
                            // earlier values stay.
                            LocationItem item = (LocationItem) JsonHelper.fromJson(extraData, LocationItem.class);

                            ((LocationAttachment) baseAttachment).setLatitude(item.getLatitude());
                            ((LocationAttachment) baseAttachment).setLongitude(item.getLongitude());
                            ((LocationAttachment) baseAttachment).setAddress(item.getAddress());
                            ((LocationAttachment) baseAttachment).setAddressType(item.isAddressType());

                            if(item.getLocationsList() != null && !item.getLocationsList().isEmpty()){

                                ((LocationAttachment) baseAttachment).setLocationsList(item.getLocationsList());
                                ((LocationAttachment) baseAttachment).setTitle(item.getTitle());
                                ((LocationAttachment) baseAttachment).setContent(item.getContent());
                            }

                        }
                        break;
                    case 5:
                        try {

                            //extraData is a json object
                            //{ "contactName" : name,
                            //"contactPhotoUri" : uri,
                            //"contactJobTitle" : name
                            //"contactCompany" : name
                            //"contactFirstName" : name
                            //"contactLastName" : name
                            //"contactMobileNumber": array
                            //"contactEmail" : email
                            //"contactWebsite": website
                            //}

                            if (!StringUtil.isBlank(extraData)) {
                                // The fields are set in order, so a JSONException partway through
                                // leaves the earlier fields already updated.
                                JSONObject jsonData = new JSONObject(extraData);
                                ((VCardAttachment) baseAttachment).setContactName(jsonData.optString("contactName"));
                                ((VCardAttachment) baseAttachment).setContactPhotoUri(jsonData.optString("contactPhotoUri"));
                                ((VCardAttachment) baseAttachment).setContactJobTitle(jsonData.optString("contactJobTitle"));
                                ((VCardAttachment) baseAttachment).setContactCompany(jsonData.optString("contactCompany"));
                                ((VCardAttachment) baseAttachment).setFirstName(jsonData.optString("contactFirstName"));
                                ((VCardAttachment) baseAttachment).setLastName(jsonData.optString("contactLastName"));
                                ArrayList<String> listNumbers = new ArrayList<>();
                                // The numbers arrive as JSON array text inside a string. A missing
                                // key yields "", which the JSONArray constructor rejects with
                                // JSONException. The name, photo, job, company and first and last
                                // names stay set, while the numbers, email and website are left
                                // unchanged.
                                String listContact = jsonData.optString("contactMobileNumber");
                                JSONArray jsonArray = new JSONArray(listContact);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    listNumbers.add(jsonArray.optString(i));
                                }
                                ((VCardAttachment) baseAttachment).setContactMobileNumberList(listNumbers);
                                ((VCardAttachment) baseAttachment).setContactMobileNumberList(listNumbers);
                                ((VCardAttachment) baseAttachment).setContactEmail(jsonData.optString("contactEmail"));
                                ((VCardAttachment) baseAttachment).setContactWebsite(jsonData.optString("contactWebsite"));
                            }
                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve file name");
                        }
                        break;
                    case 7:
                        if (!StringUtil.isBlank(extraData)) {
                            // JsonHelper maps the whole extra text onto a CalendarEventModel,
                            // which replaces the attachment's event item.
                            CalendarEventModel calendarEventModel = (CalendarEventModel) JsonHelper.fromJson(extraData, CalendarEventModel.class);
                            ((CalendarAttachment) baseAttachment).setCalendarEventItem(calendarEventModel);
                        }
                        break;
                    case 11:
                        if (extraData == null) break;
                        try {

                            // Unlike most other cases, only a null value is skipped here. Parse
                            // failures are left to the catch, which logs them and leaves the
                            // object unchanged.
                            JSONObject jsonData = new JSONObject(extraData);
                            // The views value is read from the "numberOfViews" key. Any key that
                            // is missing becomes "" on the attachment.
                            String videoTitle = jsonData.optString("title");
                            String duration = jsonData.optString("duration");
                            String views = jsonData.optString("numberOfViews");
                            String publishedAt = jsonData.optString("publishedAt");
                            String videoId = jsonData.optString("videoId");
                            String thumbnailUrl = jsonData.optString("thumbnailUrl");

                            ((YoutubeAttachment) baseAttachment).setVideoId(videoId);
                            ((YoutubeAttachment) baseAttachment).setTitle(videoTitle);
                            ((YoutubeAttachment) baseAttachment).setDuration(duration);
                            ((YoutubeAttachment) baseAttachment).setViews(views);
                            ((YoutubeAttachment) baseAttachment).setPublishedAt(publishedAt);
                            ((YoutubeAttachment) baseAttachment).setThumbnailUrl(thumbnailUrl);


                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve extra data from YoutubeAttachment");
                        }
                        break;
                    case 12:

                        if (!StringUtil.isBlank(extraData)) {
                            // JsonHelper maps extra onto a LinkMetadataModel, and six of its
                            // fields are copied across.
                            LinkMetadataModel item = (LinkMetadataModel) JsonHelper.fromJson(extraData, LinkMetadataModel.class);
                            ((LinkAttachment) baseAttachment).setLink(item.getLink());
                            ((LinkAttachment) baseAttachment).setDescription(item.getDescription());
                            ((LinkAttachment) baseAttachment).setStatus(item.getStatus());
                            ((LinkAttachment) baseAttachment).setTitle(item.getTitle());
                            ((LinkAttachment) baseAttachment).setLinkType(item.getLinkType());
                            ((LinkAttachment) baseAttachment).setReference(item.getReference());


                        }
                        break;
                    case 13:
                        // Only null is skipped. An empty string reaches the JSONObject
                        // constructor, which throws, so the catch logs the failure and leaves the
                        // news fields as they were.
                        if (extraData == null) break;

                        try {

                            JSONObject jsonData = new JSONObject(extraData);
                            String title = jsonData.optString("title");
                            String source = jsonData.optString("source");
                            String description = jsonData.optString("description");
                            String date = jsonData.optString("date");
                            // The URL keys carry an "m" prefix in the stored JSON, and the code
                            // reads them under those names.
                            String mUrl = jsonData.optString("mUrl");
                            String mPreviewUrl = jsonData.optString("mPreviewUrl");


                            ((NewsAttachment) baseAttachment).setTitle(title);
                            ((NewsAttachment) baseAttachment).setSource(source);
                            ((NewsAttachment) baseAttachment).setDescription(description);
                            ((NewsAttachment) baseAttachment).setDate(date);
                            ((NewsAttachment) baseAttachment).setUrl(mUrl);
                            ((NewsAttachment) baseAttachment).setPreviewUrl(mPreviewUrl);

                        } catch (JSONException e) {
                            Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve extraData for NewsAttachment");
                        }
                        break;
                    case 15:
                        if (!StringUtil.isBlank(extraData)) {
                            try {
                                // Missing keys fall back to the org.json defaults: optBoolean
                                // gives false and optInt gives 0.
                                JSONObject jsonObject = new JSONObject(extraData);
                                ((AudioClipAttachment) baseAttachment).setWasPlayed(jsonObject.optBoolean("wasPlayed"));
                                ((AudioClipAttachment) baseAttachment).setDuration(jsonObject.optInt("duration"));
                            } catch (JSONException e) {
                                Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve audio duration and wasRead properties");
                            }
                        }
                        break;

                    case 17:
                        if (!StringUtil.isBlank(extraData)) {
                            try {
                                // Only the duration is read; a missing key sets it to 0.
                                JSONObject jsonObject = new JSONObject(extraData);
                                ((VoiceMailAttachment) baseAttachment).setDuration(jsonObject.optInt("duration"));
                            } catch (JSONException e) {
                                Logger.w(Pair.create("AttachmentDataProvider", "updateCaches"), ATTACHMENT_TAG, "updateCaches : error to retrieve audio duration properties");
                            }
                        }

                        break;
                }
            }

            // The removed reason and the request id are copied after extra. The request id is what
            // delete later uses to cancel a transfer.
            if (contentValues.containsKey("attachment_removed_reason"))
                baseAttachment.setAttachmentRemovedReason(contentValues.getAsInteger("attachment_removed_reason"));

            if (contentValues.containsKey("request_id"))
                baseAttachment.setRequestId(contentValues.getAsString("request_id"));

            // Cached under the object's current id, which is the new one if this update changed
            // it.
            attachmentCache.put(baseAttachment.getAttachmentId(), baseAttachment);
        }
    }

    /**
     * Returns null for a blank id. A cache entry whose value is null falls through to the DAO just
     * like a cache miss. A DAO hit is cached under the id the returned object carries.
     */
    public final BaseAttachment getAttachmentById(String attachmentId) {
        if (StringUtil.isBlank(attachmentId)) {
            Logger.d(Pair.create("AttachmentDataProvider",
                    "getAttachmentById"), ATTACHMENT_TAG, "getAttachmentById => attachmentId is empty or null");
            return null;
        }
        BaseAttachment baseAttachment = null;

        if (attachmentCache.containsKey(attachmentId)) {
            baseAttachment = (BaseAttachment) attachmentCache.get(attachmentId);
        }
        if (baseAttachment == null) {
            baseAttachment = localAttachmentDao.queryAttachment(attachmentId);
            if (baseAttachment != null) {
                attachmentCache.put(baseAttachment.getAttachmentId(), baseAttachment);
            }
        }
        return baseAttachment;
    }
    /**
     * Stops the thumbnail work still pending for one attachment (its row id as text): the
     * thumbnail loads queued for it on the image loader (AttachmentRepository's
     * AttachmentThumbnailCallback requests) are cancelled, so none of them writes a thumbnail
     * path over the status its failure stored. A blank id stops nothing.
     */
    public final void stopThumbnailWorkerById(String attachmentId) {
        // With a blank id there is nothing to match, so the method returns before touching the
        // image loader.
        if (StringUtil.isBlank(attachmentId)) {
            Logger.w(Pair.create("AttachmentDataProvider", "stopThumbnailWorkerById"), ATTACHMENT_TAG, "attachmentId is null");
            return;
        }
        Logger.d(Pair.create("AttachmentDataProvider", "stopThumbnailWorkerById"), ATTACHMENT_TAG, "Stop thumbnail work of attachment : " + attachmentId);
        // The predicate picks only image load requests whose listener is an
        // AttachmentThumbnailCallback that reports isFor this id. Every other request on the
        // shared loader stays queued.
        ImageLoader.getInstance().cancelRequests(request -> request instanceof ImageLoadRequest
                && ((ImageLoadRequest) request).listener instanceof AttachmentThumbnailCallback
                && ((AttachmentThumbnailCallback) ((ImageLoadRequest) request).listener).isFor(attachmentId));
    }
}
