package app.geo;

/**
 * Told the result of a reverse geocoding request (the country code text the map provider parses).
 */
public interface GeoCodeListener {
    void onGeoCodeResult(Object value);
}
