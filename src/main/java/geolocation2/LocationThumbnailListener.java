/*
 * Receives the result of generating a map thumbnail for a location attachment. A non-blank path is
 * written onto the attachment object and into its stored row under thumbnail_path, then the
 * optional callback succeeds. A blank path or an error reports error code 17 to the callback.
 */
package geolocation2;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;
import com.dormeren.smartms.lib.core.api.messaging.STWDownloadAttachmentLocationListener;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import app.media.StringUtil;

/**
 * Listener on {@link LocationAttachment} thumbnail generation
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class LocationThumbnailListener implements STWDownloadAttachmentLocationListener {

    public final LocationAttachment attachment;
    public final Context context;
    // May be null, in which case neither success nor error is reported to anyone.
    public final STWOperationCallback callback;

    public LocationThumbnailListener(LocationAttachment attachment, Context context, STWOperationCallback callback) {
        this.attachment = attachment;
        this.context = context;
        this.callback = callback;
    }

    // Progress notifications are ignored; only completion or error has an effect.
    @Override
    public void onDownloading() {
    }

    @Override
    public void onComplete(String path) {
        // A blank path is logged and reported as an error, and the attachment and its stored row
        // keep their old thumbnail path.
        if (StringUtil.isBlank(path)) {
            Logger.w(Pair.create("GeolocManager", "updateLocationAttachment"), "EMERGENCY", "load map failed");
            onError();
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put("thumbnail_path", path);
            // The in-memory attachment and its stored row are given the same path, so both agree
            // after a successful update.
            attachment.setThumbnailPath(path);
            AttachmentDataProvider.getInstance().updateAttachment(context, attachment, values);
        }
        // The callback succeeds only once a non-blank path has been saved.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError() {
        if (callback != null) {
            // Error code 17 is sent both for a reported error and for a blank path from
            // onComplete.
            OperationErrors.notifyError(17, "attachment does not exist", callback);
        }
    }
}
