package app.messaging3;

import android.content.Context;
import app.data.entity.AttachmentEntity;
import app.data.entity.MessageEntity;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper;
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment;
import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDaoReadsKt;
import database.DatabaseProvider;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.ImageView;

import app.db.query.ImageLoader;
import app.category.CreationExtras;
import app.sip.RequestContext;
import app.sip.SipManager;
import app.sip.request.ContactSyncRequest;
import account.response.ResponseResolver;
import geolocation2.GeolocManager;
import geolocation2.LocationThumbnailListener;
import app.net.request.ImageLoadRequest;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider;
import app.media.StringUtil;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;

/**
 * Class used to manage all related operations on message attachments
 */
public final class AttachmentManager {


    /**
     * Eagerly created shared instance; every method below is static, so the instance carries only
     * the attachments set.
     */
    public static final AttachmentManager INSTANCE = new AttachmentManager();

    /** The one manager (same as INSTANCE), under the name Kotlin callers use. */
    public static final AttachmentManager instance = INSTANCE;
    public final HashSet attachments = new HashSet<>();

    /**
     * Gets the instance of AttachmentManager
     *
     * @return AttachmentManager instance
     */
    public static AttachmentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Send a PurgeAttachmentsRequest when there's a quota exceeded issue with the mgm server
     *
     * @param callback {@link STWOperationCallback} instance
     */
    public static void sendQuotaExceededPurgeAttachment(Context context, STWOperationCallback callback) {

        STWLoggerHelper.LOGGER.i(Pair.create("AttachmentManager", "sendQuotaExceededPurgeAttachment"), "ATTACHMENT",
                "send PurgeAttachementsRequest for quota issues ");

        // The boolean argument selects the purge form of this request; the purge callback handles
        // the response.
        ContactSyncRequest request = new ContactSyncRequest(context, true);
        PurgeAttachmentsCallback purgeCallback = new PurgeAttachmentsCallback(context, callback);
        ResponseResolver resolver = new ResponseResolver(false);
        SipManager.getInstance().addRequest(new RequestContext(request, purgeCallback, resolver));

    }

    /**
     * Downloads the attachment
     *
     * @param attachment The Attachment
     * @param callback   {@link STWOperationCallback} instance
     */
    public static void downloadAttachment(Context context, BaseAttachment attachment,
                                   STWOperationCallback callback) {
        // Load thumbnails

        switch (attachment.getAttachmentType()) {
            case 11:

                String thumbnailUrl = ((YoutubeAttachment) attachment).getThumbnailUrl();
                downloadThumbnail(context, attachment, thumbnailUrl, callback);
                break;

            case 13:

                String previewUrl = ((NewsAttachment) attachment).getPreviewUrl();
                downloadThumbnail(context, attachment, previewUrl, callback);
                break;

            case 12:

                String thumbUrl = ((LinkAttachment) attachment).getThumbnailUrl();
                downloadThumbnail(context, attachment, thumbUrl, callback);
                break;

            case 4:
                // The message is looked up by attachment id and used without a null check, so an
                // orphan attachment throws here.
                MgmMessage mgmMessage = MessageDataProvider.getInstance().getMessageByAttachmentId(attachment.getAttachmentId());

                // Only class instance type 1 gets a map thumbnail; other location messages end
                // without any callback.
                if (mgmMessage.getClassInstanceType() == 1) {
                    GeolocManager.getInstance();
                    LocationAttachment locationAttachment = (LocationAttachment) attachment;
                    int emergencyAlertLevel = mgmMessage.getEmergencyAlertLevel();
                    Logger.d(Pair.create("GeolocManager", "updateLocationAttachment"), "EMERGENCY",
                            "update locationAttachment ");
                    if (!StringUtil.isBlank(locationAttachment.getLatitude())
                            && !StringUtil.isBlank(locationAttachment.getLongitude())) {
                        LocationThumbnailListener listener =
                                new LocationThumbnailListener(locationAttachment, context, callback);
                        // alert levels 1, 2 and 4 are shown in red
                        String color = emergencyAlertLevel != 1 && emergencyAlertLevel != 4 && emergencyAlertLevel != 2
                                ? emergencyAlertLevel == 3 ? "orange" : "green" : "red";
                        try {
                            STWAttachmentManager.getInstance()
                                    .downloadLocationAttachmentAsynchronous(context,
                                            Double.valueOf(locationAttachment.getLatitude()),
                                            Double.valueOf(locationAttachment.getLongitude()),
                                            color, true, listener);
                        } catch (NumberFormatException e) {
                            Logger.w(Pair.create("GeolocManager", "updateLocationAttachment"), "EMERGENCY",
                                    "Could not download location attachment " + e.getMessage());
                        }
                    } else {
                        Logger.w(Pair.create("GeolocManager", "updateLocationAttachment"), "GEOLOC",
                                "The position of current location attachment is null");
                        if (callback != null) {
                            OperationErrors.notifyError(14,
                                    "The position of current location attachment is null", callback);
                        }
                    }
                }
                break;
            // Types without a thumbnail succeed at once.
            default:
                if (callback != null) {
                    callback.onSuccess();
                }
        }
    }

    /**
     * Download thumbnail
     *
     * @param attachment   The Attachment
     * @param thumbnailUrl the thumbnail url
     * @param callback     {@link STWOperationCallback} instance
     */
    public static void downloadThumbnail(Context context, BaseAttachment attachment,
                                          String thumbnailUrl, STWOperationCallback callback) {
        // A null attachment is reported as error 14 before any image request is built.
        if (attachment == null) {
            if (callback != null) {
                OperationErrors.notifyError(14, "attachment does not exist", callback);
            }
            return;
        }
        // Load the thumbnail with {@link ImageLoader}
        ImageLoadRequest request = new ImageLoadRequest(thumbnailUrl, new CreationExtras(context, attachment, callback), ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new MessagingErrorCallback(callback));
        // Requests are tagged with this class name, so they can be grouped or cancelled by that
        // tag.
        ImageLoader.getInstance().addToRequestQueue(request, AttachmentManager.class.getName());
    }

    /** The stored attachment of this id as the api model, or null when there is none. */
    public static STWBaseAttachment getAttachmentById(Context context, int attachmentId) {
        AttachmentEntity attachment = DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachmentId);
        return attachment != null ? AttachmentMapper.INSTANCE.toSTWAttachment(attachment) : null;
    }

    /** The attachment of the message of this local id as the api model, or null. */
    public static STWBaseAttachment getAttachmentByMessageId(Context context, int messageId) {
        MessageEntity message = MessageDaoReadsKt.getMessageById(DatabaseProvider.getInstance(context).messageDao(), messageId);
        Integer attachmentId = message != null ? message.getRefAttachmentId() : null;
        return attachmentId != null ? getAttachmentById(context, attachmentId) : null;
    }
    /**
     * Tells the registered antivirus callbacks (STWAttachmentManager.registerToAttachmentEvent)
     * that an uploaded attachment was found infected, as AttachmentTransferOperation does for a
     * message ("AV_MESSAGE"): each callback gets the scan type and the id on the main thread.
     * MyBusinessUploadService's infected-upload answer calls it with "AV_PROCESS" and the
     * process id. The count and flag are always 1 and false; nothing in the tree tells
     * what they select, so they are not read. A blank scan type or id tells nobody.
     */
    public static void fixDownloadedImages(Context context, String scanType, String id, int count, boolean flag) {
        if (StringUtil.isBlank(scanType) || StringUtil.isBlank(id)) {
            Logger.w(Pair.create("AttachmentManager", "fixDownloadedImages"), "ATTACHMENT", "scanType or id is empty");
            return;
        }
        Logger.d(Pair.create("AttachmentManager", "fixDownloadedImages"), "ATTACHMENT", "Infected attachment [" + scanType + "] : " + id);
        notifyInfected(context, scanType, id);
    }

    /**
     * Tells the registered antivirus callbacks (STWAttachmentManager.registerToAttachmentEvent), on
     * the main thread, that an attachment of this scan type was found infected; the id names what
     * the notice opens (a thread, a process) or is null.
     */
    public static void notifyInfected(Context context, String scanType, String id) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            for (Object callback : new java.util.ArrayList<Object>(INSTANCE.attachments)) {
                ((com.dormeren.smartms.lib.core.api.messaging.IAttachmentCallback) callback).attachmentInfected(context, scanType, id);
            }
        });
    }
}
