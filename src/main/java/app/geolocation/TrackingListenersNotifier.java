/*
 * Notifies every tracking listener registered on the manager of one event, picked by the action
 * number given at construction: 0 means tracking stopped, 1 means it started, and any other value
 * asks for a device wakeup.
 */
package app.geolocation;

import com.dormeren.smartms.lib.core.api.geolocation.STWTrackingDeviceLocationListener;

public final class TrackingListenersNotifier implements Runnable {

    public final int action;

    public final GeolocationManager manager;

    public TrackingListenersNotifier(GeolocationManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The manager's listener collection is iterated when run executes, so listeners
                // added before that moment are included.
                for (STWTrackingDeviceLocationListener listener : this.manager.listeners) {
                    listener.onStopTrackingDeviceLocation();
                }
                break;
            case 1:
                for (STWTrackingDeviceLocationListener listener : this.manager.listeners) {
                    listener.onStartTrackingDeviceLocation();
                }
                break;
            default:
                for (STWTrackingDeviceLocationListener listener : this.manager.listeners) {
                    listener.onGeolocWakeupDeviceNeeded();
                }
        }
    }
}
