/*
 * Passes the zoom level of each osmdroid zoom event to the listener of the OsmMapProvider given at
 * construction, through onZoomChanged.
 */
package app.map4;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

/** Forwards map zoom changes to the provider's listener; scrolling is ignored. */
public final class MapZoomListener implements MapListener {
    public final OsmMapProvider mapProvider;

    public MapZoomListener(OsmMapProvider host) {
        this.mapProvider = host;
    }

    @Override
    public final boolean onScroll(ScrollEvent event) {
        return false;
    }

    @Override
    public final boolean onZoom(ZoomEvent event) {
        // A null event is skipped, so the listener only hears real zoom levels.
        if (event != null) {
            double zoomLevel = event.getZoomLevel();
            this.mapProvider.getListener().onZoomChanged(zoomLevel);
        }
        return false;
    }
}
