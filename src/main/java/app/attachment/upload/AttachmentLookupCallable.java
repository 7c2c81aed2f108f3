/*
 * Looks up a stored attachment record by the holder's attachmentUUID. When the server response's
 * "error" field is exactly MSG_ATTACHMENT_ID_NOT_FOUND, it clears that record's server-side
 * identifier. The type given at construction picks the store: 0 uses AttachmentDataProvider and
 * its server_id column, and any other value uses AttachmentUploadProvider and its net_id column.
 * invoke returns the record it found, or null when no record matches, whether or not the response
 * could be parsed.
 */
package app.attachment.upload;

import android.content.ContentValues;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.AttachmentUpload;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import app.media.StringUtil;
import app.upload.OperationParams;
import core.SdkEnvironment;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public final class AttachmentLookupCallable implements Function0 {
    public final int type;
    public final OperationParams holder;
    /**
     * Raw server reply body, parsed as a JSON object; a reply that is not JSON only logs a
     * warning.
     */
    public final String response;

    public AttachmentLookupCallable(int type, OperationParams operationParams, String str) {
        this.type = type;
        this.holder = operationParams;
        this.response = str;
    }

    @Override
    public final Object invoke() {
        Item item = null;
        OperationParams operationParams = this.holder;
        String str = this.response;
        switch (this.type) {
            case 0: {
                AttachmentDataProvider instance = AttachmentDataProvider.getInstance();
                // A missing record skips all parsing and makes invoke return null.
                BaseAttachment attachmentById = instance.getAttachmentById(operationParams.attachmentUUID);
                if (attachmentById != null) {
                    try {
                        String optString = new JSONObject(str).optString("error");
                        // A missing error field or any other error text leaves the record
                        // unchanged.
                        if (!StringUtil.isBlank(optString) && optString.equals("MSG_ATTACHMENT_ID_NOT_FOUND")) {
                            ContentValues contentValues = new ContentValues();
                            // putNull writes an explicit SQL NULL into server_id rather than
                            // leaving the column out of the update.
                            contentValues.putNull("server_id");
                            AttachmentDataProvider.getInstance()
                                    .updateAttachment(SdkEnvironment.sdkState.context, attachmentById, contentValues);
                        }
                    } catch (JSONException e) {
                        Object[] objArr = {e};
                        Logger.w(Pair.create("AttachmentUploadService", "handleUploadAttachmentError"), "GEOLOC", "An error occurred while parsing JSON", objArr);
                    }
                    // The record is returned even when parsing failed or nothing was cleared; it
                    // is the instance read before the update call.
                    item = attachmentById;
                }
                return item;
            }
            // Same flow as case 0 against the upload store, clearing net_id instead of server_id.
            default: {
                AttachmentUploadProvider instance = AttachmentUploadProvider.getInstance();
                AttachmentUpload upload = instance.getAttachmentUploadById(operationParams.attachmentUUID);
                if (upload != null) {
                    try {
                        String optString = new JSONObject(str).optString("error");
                        if (!StringUtil.isBlank(optString) && optString.equals("MSG_ATTACHMENT_ID_NOT_FOUND")) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.putNull("net_id");
                            AttachmentUploadProvider.getInstance().updateAttachmentUpload(upload, contentValues);
                        }
                    } catch (JSONException e) {
                        Object[] objArr = {e};
                        Logger.w(Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"), "ATTACHMENT|CLOUD_OPERATION", "An error occurred while parsing JSON", objArr);
                    }
                    item = upload;
                }
                return item;
            }
        }
    }
}
