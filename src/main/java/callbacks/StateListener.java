/*
 * Callback pair notified with a map location when something starts or stops.
 */
package callbacks;

import app.map2.MapLocation;

public interface StateListener {
    void notifyStarted(MapLocation location);

    void notifyStopped(MapLocation location);
}
