/*
 * Reacts to the three stages of a location attachment download: onDownloading shows a progress
 * dialog, onError closes it and logs a warning, and onComplete turns the downloaded map file and
 * the stored position into a LocationAttachment handed to the callback. When the position carries
 * no address, onComplete passes the work to LocationAttachmentListener through a reverse geocoding
 * request instead of building the attachment itself.
 */
package app.galnelia;

import app.util.StringUtils;

import app.dialog.DismissAwareDialog;

import android.app.Activity;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.messaging.STWDownloadAttachmentLocationListener;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

import app.map2.MapLocation;

import kotlin.jvm.functions.Function1;

import app.dialog.ProgressDialogs;

public final class LocationDownloadListener implements STWDownloadAttachmentLocationListener {
    public final Activity activity;
    public final MapLocation position;
    public final Function1 callback;

    public LocationDownloadListener(Activity activity, MapLocation position, Function1 callback) {
        this.activity = activity;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public final void onComplete(final String mapFileName) {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"), "ATTACHMENT", " complete downloading attachment");
        final Activity activity = this.activity;
        // A finishing or destroyed activity ends the call here, so the callback is not invoked and
        // this method does not dismiss the progress dialog.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final MapLocation position = this.position;
        final Function1 callback = this.callback;
        // Without a known address, resolve it from the coordinates before building the attachment
        if (StringUtils.isEmpty(position.getAddress())) {
            STWGeolocationManager.getInstance().getAddressFromPosition(position.latitude, position.longitude,
                    new LocationAttachmentListener(mapFileName, position, callback));
            // This path returns without dismissing the progress dialog or calling the callback
            // itself.
            return;
        }

        LocationAttachment locationAttachment = new LocationAttachment();
        locationAttachment.setThumbnailPath(mapFileName);
        locationAttachment.setLatitude(String.valueOf(position.latitude));
        locationAttachment.setLongitude(String.valueOf(position.longitude));
        // Accuracy is cast to int before being stored as text, so a value of 12.7 would become
        // "12".
        locationAttachment.setAccuracy(String.valueOf((int) position.getAccuracy()));
        locationAttachment.setAddress(position.getAddress());
        locationAttachment.setAddressType(false);
        callback.invoke(locationAttachment);
        // The dialog is dismissed only after the callback has received the attachment.
        ProgressDialogs.dismiss(activity);
    }

    @Override
    public final void onDownloading() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"), "ATTACHMENT", "Downloading attachment");
        DismissAwareDialog dismissAwareDialog = ProgressDialogs.show(this.activity, null, null, true);
        if (dismissAwareDialog != null) {
            // A null dialog gets no listener; otherwise the type-0 listener logs when the dialog
            // reports its dismissal.
            dismissAwareDialog.dismissListener = new DownloadDismissListener(0);
        }
    }

    @Override
    public final void onError() {
        ProgressDialogs.dismiss(this.activity);
        STWLoggerHelper.LOGGER.w(Pair.create("MyGalneLiaUtil", "downloadLocationAttachment"), "ATTACHMENT", "downloading attachment produce an error");
    }
}
