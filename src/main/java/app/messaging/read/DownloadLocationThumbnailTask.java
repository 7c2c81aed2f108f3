/*
 * Fetches a static map image for a coordinate pair and hands the result to an optional listener.
 * doInBackground signals onDownloading, then asks the geolocation API's map provider to download
 * the location attachment with the stored coordinates, text and thumbnail flag. Its return value
 * becomes the task result, which onPostExecute passes to onComplete. onError calls the listener's
 * onError, and each path logs whether a listener was present.
 */
package app.messaging.read;

import app.task.AsyncTaskBase;
import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.messaging.STWDownloadAttachmentLocationListener;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;
import com.dormeren.smartms.lib.logger.Logger;

public final class DownloadLocationThumbnailTask extends AsyncTaskBase {
    public final double latitude;
    public final double longitude;
    public final String locationText;
    public final Context context;
    public final STWDownloadAttachmentLocationListener listener;
    public final boolean thumbnail;

    public DownloadLocationThumbnailTask(Context context, double latitude, double longitude, String str, boolean z, STWDownloadAttachmentLocationListener sTWDownloadAttachmentLocationListener) {
        super(null, null, 1);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationText = str;
        this.thumbnail = z;
        this.listener = sTWDownloadAttachmentLocationListener;
    }

    @Override
    public final Object doInBackground(Object params) {
        STWDownloadAttachmentLocationListener sTWDownloadAttachmentLocationListener = this.listener;
        if (sTWDownloadAttachmentLocationListener != null) {
            sTWDownloadAttachmentLocationListener.onDownloading();
        }
        // The provider is looked up on each run with a fixed service label. onPostExecute casts
        // the returned value to String, so it must be a String or null.
        return STWGeolocationApi.INSTANCE.getMapProvider(this.context, "Map provider static map service").downloadAttachmentLocation(this.context, this.latitude, this.longitude, this.locationText, this.thumbnail);
    }

    @Override
    public final void onPostExecute(Object result) {
        String str = (String) result;
        STWDownloadAttachmentLocationListener sTWDownloadAttachmentLocationListener = this.listener;
        if (sTWDownloadAttachmentLocationListener != null) {
            // A blank result is only logged as a warning. The listener still receives it through
            // onComplete and must handle a null or blank value itself.
            if (StringUtil.isBlank(str)) {
                Logger.w(Pair.create("DownloadLocationThumbnailTask", "onComplete"), "EMERGENCY", "load location attachment failed");
            }
            Logger.d(Pair.create("DownloadLocationThumbnailTask", "onComplete"), "ATTACHMENT", "downloadLocationListener is not null");
            sTWDownloadAttachmentLocationListener.onComplete(str);
            return;
        }
        // Without a listener the result is dropped after this warning.
        Logger.w(Pair.create("DownloadLocationThumbnailTask", "onComplete"), "ATTACHMENT", "downloadLocationListener is null");
    }

    @Override
    public final void onError(Exception exc) {
        STWDownloadAttachmentLocationListener sTWDownloadAttachmentLocationListener = this.listener;
        if (sTWDownloadAttachmentLocationListener != null) {
            // The listener's onError takes no argument, so the exception itself reaches only the
            // log.
            Logger.e(Pair.create("DownloadLocationThumbnailTask", "onError"), exc, "ATTACHMENT", "downloadLocationListener is not null");
            sTWDownloadAttachmentLocationListener.onError();
        } else {
            Logger.e(Pair.create("DownloadLocationThumbnailTask", "onError"), exc, "ATTACHMENT", "downloadLocationListener is null");
        }
    }
}
