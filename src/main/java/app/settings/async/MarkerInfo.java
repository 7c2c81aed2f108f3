/*
 * Supplies what a map marker shows: position, title, snippet and z-index.
 */
package app.settings.async;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerInfo {
    LatLng getPosition();

    String getSnippet();

    String getTitle();

    Float getZIndex();
}
