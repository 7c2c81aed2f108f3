package com.dormeren.smartms.lib.core.api.mybusiness;

import app.process.ProcessManager;

import app.media.FileUtils;
import app.media.StringUtil;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;

import app.provider.ContentProviderHelper;

import app.storage.SecureFileStorage;

import app.storage2.AppStorage;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the attachment file manager for My Business API
 */

public class STWMBAttachmentManager {

    /**
     * Lazy singleton with no synchronization, so concurrent first calls may build separate
     * instances.
     */
    private static STWMBAttachmentManager sTWMBAttachmentManagerInstance;


    private STWMBAttachmentManager() {
    }

    /**
     * This method returns the unique instance of the attachment manager
     * @return a unique instance of the attachment manager
     */
    public static STWMBAttachmentManager getInstance() {
        if (sTWMBAttachmentManagerInstance == null)
            sTWMBAttachmentManagerInstance = new STWMBAttachmentManager();
        return sTWMBAttachmentManagerInstance;
    }

    /**
     * This method returns a {@link Bitmap} from a process attachment
     * @param processId the process id that contains the attachment
     * @param attachmentId the attachment id
     * @return the {@link Bitmap} associated with the attachment of the process
     */
    public Bitmap getAttachmentBitmapFromProcess(String processId, String attachmentId) {
        // The path comes from ProcessManager; a blank result means the attachment is unknown, and
        // null is returned.
        String attachmentPath = ProcessManager.getInstance().getAttachmentFilePath(processId, attachmentId);
        if (StringUtil.isBlank(attachmentPath)) {
            return null;
        }
        try {
            String attachmentMimeType = FileUtils.getMimeType(attachmentPath);
            if (StringUtil.isBlank(attachmentMimeType))
                return null;
            // Video types pass this check too, yet the whole file goes to BitmapFactory, which
            // returns null when it cannot decode the data.
            if (attachmentMimeType.startsWith("image/") || attachmentMimeType.startsWith("video/")) {
                String storagePath = AppStorage.getRootDirectory();
                SecureFileStorage fs = new SecureFileStorage();
                // Read through SecureFileStorage rather than a plain file stream; a null stream
                // gives a null result.
                InputStream attachmentInputStream = fs.read(attachmentPath);
                if (attachmentInputStream == null)
                    return null;
                // A decode failure is shown as a null bitmap, not an exception, so callers must
                // test for null.
                Bitmap bitmap = BitmapFactory.decodeStream(attachmentInputStream);
                // Closed only on this path; an exception thrown during decode would skip the
                // close.
                FileUtils.closeQuietly(attachmentInputStream);
                return bitmap;
            }
        } catch (IOException e) {
            return null;
        }
        // Reached for a mime type that is neither image nor video.
        return null;
    }

    /**
     * This method returns a {@link Bitmap} from a process attachment
     * @param attachmentPath the attachment path
     * @return the {@link Bitmap} associated with the attachment of the process
     */
    public Bitmap getAttachmentBitmapFromProcessPath(String attachmentPath) {
        // Same flow as getAttachmentBitmapFromProcess but takes the path directly, with no
        // ProcessManager lookup.
        if (StringUtil.isBlank(attachmentPath)) {
            return null;
        }
        try {
            String attachmentMimeType = FileUtils.getMimeType(attachmentPath);
            if (StringUtil.isBlank(attachmentMimeType))
                return null;
            if (attachmentMimeType.startsWith("image/") || attachmentMimeType.startsWith("video/")) {
                String storagePath = AppStorage.getRootDirectory();
                SecureFileStorage fs = new SecureFileStorage();
                InputStream attachmentInputStream = fs.read(attachmentPath);
                if (attachmentInputStream == null)
                    return null;
                Bitmap bitmap = BitmapFactory.decodeStream(attachmentInputStream);
                FileUtils.closeQuietly(attachmentInputStream);
                return bitmap;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * This method returns the preview of the attachment that is loaded from a process, this uri can be used in order to
     * preview or load the associated attachment
     * @param processId the process id that contains the attachment
     * @param attachmentId the attachment id
     * @return the {@link Uri} associated to the attachment
     * <br>
     * - null if processId or attachmentId is blank
     */
    public Uri getProcessAttachmentPreviewUri(String processId, String attachmentId) {
        // Both ids are required; either one blank gives null rather than a partial uri.
        if (StringUtil.anyBlank(processId, attachmentId))
            return null;
        String authority = ContentProviderHelper.authority;
        return UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT).authority(ContentProviderHelper.authority)
                .appendPath("process-temp")
                .appendPath(processId)
                .appendPath(attachmentId)
                .build();
    }

    /**
     * This method returns a valid uri that can be used to retrieve the attachmentId
     *
     * @param processId    the process id that this attachment belongs to
     * @param attachmentId the attachment id that is loaded from a process
     * @return the attachment {@link Uri} starting with the content scheme
     */
    public Uri getAttachmentUriFromProcess(String processId, String attachmentId) {

        if (StringUtil.anyBlank(processId, attachmentId))
            return null;
        // Passes a null mime type; the three-argument overload lets the caller supply one.
        return ContentProviderHelper.buildProcessAttachUri(processId, attachmentId, null);
    }

    /**
     * This method returns a valid uri that can be used to retrieve the attachmentId
     *
     * @param processId the process id that this attachment belongs to
     * @param attachmentId the attachment id that is loaded from a process
     * @param mimeType the mimetype of the expected attachment
     * @return the attachment {@link Uri} starting with the content scheme
     */
    public Uri getAttachmentUriFromProcess(String processId, String attachmentId, String mimeType) {
        if (StringUtil.anyBlank(processId, attachmentId))
            return null;
        return ContentProviderHelper.buildProcessAttachUri(processId, attachmentId, mimeType);
    }

    /**
     * This method returns a valid uri that can be used to retrieve the attachmentId
     *
     * @param templateId    the template id that this attachment belongs to
     * @param attachmentId the attachment id that is loaded from a template
     * @return the attachment {@link Uri} starting with the content scheme
     */
    public Uri getAttachmentUriFromTemplate(String templateId, String attachmentId) {
        if (StringUtil.anyBlank(templateId, attachmentId))
            return null;
        String authority = ContentProviderHelper.authority;
        return UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT).authority(ContentProviderHelper.authority)
                .appendPath("template_attach").appendPath(templateId).appendPath(attachmentId)
                .build();
    }

    /**
     * This method returns the {@link Bitmap} of the big picture thumbnail
     *
     * @param videoAttachment the video attachment that is loaded from a process
     * @return the video attachment thumbnail of the {@link VideoAttachment} in a {@link Bitmap}
     * <br>- null if videoAttachment is null
     */
    public Bitmap getBigThumbnailUriFromProcess(VideoAttachment videoAttachment) {
        if (videoAttachment == null) {
            return null;
        }
        String thumbnail = videoAttachment.getBigThumbnail();
        // The big thumbnail is used only when the status is exactly 5 and the value is not null;
        // otherwise the regular thumbnail path is used instead.
        if (videoAttachment.getAttachmentStatus() != 5 || thumbnail == null) {
            thumbnail = videoAttachment.getThumbnailPath();
        }
        // Blank only after the fallback: both thumbnails missing gives null.
        if (StringUtil.isBlank(thumbnail)) {
            return null;
        }
        try{
            String storagePath = AppStorage.getRootDirectory();
            SecureFileStorage fs = new SecureFileStorage();
            InputStream attachmentInputStream = fs.read(thumbnail);
            if (attachmentInputStream == null)
                return null;
            Bitmap bitmap = BitmapFactory.decodeStream(attachmentInputStream);
            FileUtils.closeQuietly(attachmentInputStream);
            return bitmap;
        }catch (IOException e){
            return null;
        }
    }

    /**
     * This method returns the {@link Bitmap} of the contact picture
     *
     * @param vCardAttachment the vCard attachment that is loaded from a process
     * @return contact picture by retrieving the photo of this contact
     * <br>- null if vCardAttachment is null
     */
    public Bitmap getContactPhotoUriFromProcess(VCardAttachment vCardAttachment) {
        if (vCardAttachment == null) {
            return null;
        }
        // The contact photo uri is passed to SecureFileStorage as a storage path, not resolved
        // through a ContentResolver.
        String contactPhotoUri = vCardAttachment.getContactPhotoUri();
        if (StringUtil.isBlank(contactPhotoUri)) {
            return null;
        }
        try{
            String storagePath = AppStorage.getRootDirectory();
            SecureFileStorage fs = new SecureFileStorage();
            InputStream attachmentInputStream = fs.read(contactPhotoUri);
            if (attachmentInputStream == null)
                return null;
            Bitmap bitmap = BitmapFactory.decodeStream(attachmentInputStream);
            FileUtils.closeQuietly(attachmentInputStream);
            return bitmap;
        }catch (IOException e){
            return null;
        }
    }
}
