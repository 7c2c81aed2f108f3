/*
 * Holds everything needed for one emergency location report and, once a callback delivers an
 * address, forwards all of it together to the static GeolocManager.sendSubscriberData.
 */
package geolocation2;

import android.content.Context;
import android.location.Location;

public final class EmergencyGeolocTask implements Callback2 {

    public final GeolocManager manager;
    public final Context context;
    public final Location location;
    public final long sentAt;
    public final String threadId;
    public final long retryDelay;
    public final String messageText;
    public final float precision;
    public final boolean notifyUser;

    public EmergencyGeolocTask(GeolocManager manager,
                        Context context,
                        Location location,
                        long sentAt,
                        String threadId,
                        long retryDelay,
                        String messageText,
                        float precision,
                        boolean notifyUser) {
        this.manager = manager;
        this.context = context;
        this.location = location;
        this.sentAt = sentAt;
        this.threadId = threadId;
        this.retryDelay = retryDelay;
        this.messageText = messageText;
        this.precision = precision;
        this.notifyUser = notifyUser;
    }

    @Override
    public void accept(Object result) {
        // The result must be a String or null; any other type makes this cast throw
        // ClassCastException before anything is sent.
        String address = (String) result;
        // The resolved address is passed alongside the captured location and send time, so the
        // report describes the position at capture.
        GeolocManager.sendSubscriberData(context, location, sentAt, threadId, retryDelay, messageText, address, precision, notifyUser);
    }
}
