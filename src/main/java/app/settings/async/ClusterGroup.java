/*
 * Describes a map cluster by its items, its position and its item count.
 */
package app.settings.async;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface ClusterGroup {
    Collection getItems();

    LatLng getPosition();

    int getSize();
}
