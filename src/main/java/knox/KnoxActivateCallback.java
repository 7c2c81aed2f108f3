package knox;

import android.location.Location;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWDownloadAttachmentLocationListener;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

import nfc.BaseNfcTagManager;

/**
 * Download of the map thumbnail of an NFC tag's location: once it is there, the tag's location
 * attachment is built from the last location and the tag callback is sent; on error the callback
 * is sent without a location.
 */
public final class KnoxActivateCallback implements STWDownloadAttachmentLocationListener {
    public final BaseNfcTagManager nfcTagManager;

    public KnoxActivateCallback(BaseNfcTagManager nfcTagManager) {
        this.nfcTagManager = nfcTagManager;
    }

    @Override
    public void onDownloading() {
        STWLoggerHelper.LOGGER.d(Pair.create("BaseNfcTagManager", "createLocationAttachment"), "APPLICATION|NFC_TAG", "Downloading location attachment");
    }

    @Override
    public void onComplete(String path) {
        Location location = nfcTagManager.lastLocation;
        if (location != null) {
            LocationAttachment locationAttachment = new LocationAttachment();
            locationAttachment.setThumbnailPath(path);
            locationAttachment.setLatitude(String.valueOf(location.getLatitude()));
            locationAttachment.setLongitude(String.valueOf(location.getLongitude()));
            locationAttachment.setAccuracy(String.valueOf((int) location.getAccuracy()));
            nfcTagManager.locationAttachment = locationAttachment;
        }
        nfcTagManager.sendLocationCallback();
    }

    @Override
    public void onError() {
        STWLoggerHelper.LOGGER.w(Pair.create("BaseNfcTagManager", "createLocationAttachment"), "APPLICATION|NFC_TAG", "location attachment download failed");
        nfcTagManager.sendLocationCallback();
    }
}
