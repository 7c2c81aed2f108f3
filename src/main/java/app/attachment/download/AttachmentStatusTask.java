/*
 * Applies one status write to a stored record, picked by variant, using the UUIDs carried in the
 * OperationParams. Each branch looks the record up through its provider singleton, writes a
 * ContentValues holding one column, and returns either Unit or the looked-up record, which is null
 * when none matched. Variants 0 and 3 set attachment_status to 7, and 2 and 4 set it to 5. Variant
 * 1 clears net_id on a process attachment, 5 and 6 set an upload's status to 5, and any other
 * value sets it to 6.
 */
package app.attachment.download;

import android.content.ContentValues;
import android.util.Pair;

import app.upload.OperationParams;
import kotlin.Unit;
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import core.CoreConfig;
import core.SdkEnvironment;
import kotlin.jvm.functions.Function0;

public final class AttachmentStatusTask implements Function0 {
    /**
     * Selects the branch of invoke; negatives and values above 6 all fall to the default branch.
     */
    public final int variant;
    /**
     * Supplies attachmentUUID for the attachment and upload lookups, and requestUUID for the
     * process-attachment lookup and the miss log in variant 2.
     */
    public final OperationParams $uploadInfo;

    public AttachmentStatusTask(int i, OperationParams operationParams) {
        this.variant = i;
        this.$uploadInfo = operationParams;
    }

    @Override
    public final Object invoke() {
        Unit unitValue = Unit.INSTANCE;
        OperationParams uploadInfo = this.$uploadInfo;
        switch (this.variant) {
            case 0: {
                AttachmentDataProvider attachmentDataProvider = AttachmentDataProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                // A missing attachment skips the write without any log in this branch; only
                // variant 2 reports a miss.
                BaseAttachment attachment = attachmentDataProvider.getAttachmentById(uploadInfo.attachmentUUID);
                if (attachment != null) {
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", Integer.valueOf(7));
                    // The write goes through SdkEnvironment.sdkState.context, so sdkState must be
                    // set before this runs or the field access throws NullPointerException.
                    AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, values);
                }
                return unitValue;
            }
            case 1: {
                ProcessAttachmentDataProvider processAttachmentDataProvider = ProcessAttachmentDataProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                // Process attachments are found by the upload request id, not the attachment UUID,
                // so this branch reads requestUUID.
                ProcessAttachmentItem item = processAttachmentDataProvider.getProcessAttachmentByUploadId(uploadInfo.requestUUID);
                if (item == null) {
                    item = null;
                } else {
                    ContentValues values = new ContentValues();
                    // putNull stores an explicit SQL NULL for net_id, which is not the same as
                    // leaving the column out of the update.
                    values.putNull("net_id");
                    ProcessAttachmentDataProvider.getInstance().updateAttachment(item, values);
                }
                // Returns the updated item, or null when no process attachment matched the request
                // id.
                return item;
            }
            case 2: {
                AttachmentDataProvider attachmentDataProvider = AttachmentDataProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                BaseAttachment attachment = attachmentDataProvider.getAttachmentById(uploadInfo.attachmentUUID);
                if (attachment != null) {
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", Integer.valueOf(5));
                    AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, values);
                } else {
                    Logger.w(Pair.create("AttachmentUploadService", "onCompletedTask"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Could not retrieve process attachment for uploadUUID : " + uploadInfo.requestUUID);
                }
                // Returns the looked-up attachment object, or null when it was missing, so callers
                // can tell whether the write happened.
                return attachment;
            }
            case 3: {
                AttachmentDataProvider attachmentDataProvider = AttachmentDataProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                // Same lookup and write as variant 0, status 7, returning Unit whether or not a
                // row was found.
                BaseAttachment attachment = attachmentDataProvider.getAttachmentById(uploadInfo.attachmentUUID);
                if (attachment != null) {
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", Integer.valueOf(7));
                    AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, values);
                }
                return unitValue;
            }
            case 4: {
                AttachmentDataProvider attachmentDataProvider = AttachmentDataProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                BaseAttachment attachment = attachmentDataProvider.getAttachmentById(uploadInfo.attachmentUUID);
                if (attachment != null) {
                    ContentValues values = new ContentValues();
                    values.put("attachment_status", Integer.valueOf(5));
                    AttachmentDataProvider.getInstance().updateAttachment(SdkEnvironment.sdkState.context, attachment, values);
                }
                // Same write as variant 2, status 5, but a miss is not logged; returns the
                // attachment or null.
                return attachment;
            }
            case 5: {
                AttachmentUploadProvider attachmentUploadDataProvider = AttachmentUploadProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                // Upload records come from a separate provider and use the column "status", not
                // "attachment_status".
                AttachmentUpload upload = attachmentUploadDataProvider.getAttachmentUploadById(uploadInfo.attachmentUUID);
                if (upload != null) {
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(5));
                    AttachmentUploadProvider.getInstance().updateAttachmentUpload(upload, values);
                }
                // Returns the upload record, or null when none matched attachmentUUID.
                return upload;
            }
            case 6: {
                AttachmentUploadProvider attachmentUploadDataProvider = AttachmentUploadProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                AttachmentUpload upload = attachmentUploadDataProvider.getAttachmentUploadById(uploadInfo.attachmentUUID);
                if (upload != null) {
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(5));
                    AttachmentUploadProvider.getInstance().updateAttachmentUpload(upload, values);
                }
                // Identical to variant 5: status 5, returning the upload or null.
                return upload;
            }
            default: {
                AttachmentUploadProvider attachmentUploadDataProvider = AttachmentUploadProvider.getInstance();
                CoreConfig config = SdkEnvironment.sdkState;
                AttachmentUpload upload = attachmentUploadDataProvider.getAttachmentUploadById(uploadInfo.attachmentUUID);
                if (upload != null) {
                    ContentValues values = new ContentValues();
                    // The default writes status 6 and, unlike variants 5 and 6, returns Unit, so
                    // callers cannot see whether an upload was found.
                    values.put("status", Integer.valueOf(6));
                    AttachmentUploadProvider.getInstance().updateAttachmentUpload(upload, values);
                }
                return unitValue;
            }
        }
    }
}
