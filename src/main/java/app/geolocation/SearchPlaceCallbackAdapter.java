/*
 * Converts place-search results into location attachments for a search listener and maps the two
 * kinds of search failure onto errors. onComplete copies each position into a new attachment, and
 * onError picks between error 16 and error 9 from its flag.
 */
package app.geolocation;

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWSearchPlaceListener;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;

import java.util.ArrayList;
import java.util.List;

public final class SearchPlaceCallbackAdapter implements ISearchLocation {

    public final STWSearchPlaceListener listener;

    public SearchPlaceCallbackAdapter(STWSearchPlaceListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onComplete(Object result) {
        // The unchecked cast expects a list of PositionItem; a null list reaches the listener as
        // null rather than as an empty list.
        List<PositionItem> positions = (List<PositionItem>) result;
        ArrayList<LocationAttachment> outputPositions = null;

        if (positions != null) {
            outputPositions = new ArrayList<LocationAttachment>();

            for (PositionItem item : positions) {
                LocationAttachment geolocAttachment = new LocationAttachment();
                geolocAttachment.setLatitude(item.getLatitude());
                geolocAttachment.setLongitude(item.getLongitude());
                geolocAttachment.setAddress(item.getAddress());
                // The place id becomes the attachment id, and every attachment is flagged with
                // setAddressType(true).
                geolocAttachment.setAttachmentId(item.getPlaceId());
                geolocAttachment.setAddressType(true);
                outputPositions.add(geolocAttachment);
            }
        }

        if (listener != null) {
            listener.onComplete(outputPositions);
        }
    }

    @Override
    public final void onError(boolean error) {
        // Both branches report an error; the flag only chooses which one, and neither branch calls
        // a null listener.
        if (error) {
            if (this.listener != null) {
                this.listener.onError(new GeolocationError(16, "No connection error"));
            }
        } else if (this.listener != null) {
            this.listener.onError(new GeolocationError(9, "Unknown error"));
        }
    }
}
