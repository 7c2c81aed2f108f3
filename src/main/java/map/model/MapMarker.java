/*
 * Marker handle with settable title, z-index, rotation, icon and LatLng2 position, plus a readable
 * tag.
 */
package map.model;

public interface MapMarker {
    void setTitle(String title);
    void setZIndex(Integer zIndex);
    void setRotation(float mapAngle);
    void setIcon(int bitmapDescriptor);
    LatLng2 getPosition();
    void setPosition(LatLng2 latLng);
    Object getTag();
}
