/*
 * Plain mutable holder that pairs a location attachment with an Android Location, a description
 * and five boolean status flags; it carries no logic of its own.
 */
package app.channel;

import android.location.Location;

import com.dormeren.smartms.lib.core.data.item.LocationAttachment;

public final class LocationReport {
    public LocationAttachment attachment;
    public Location location;
    public String description;
    public boolean ready;
    public boolean pending;
    public boolean enabled;
    public boolean visible;
    public boolean hasLocation;
}
