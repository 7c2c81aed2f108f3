/*
 * Single-method callback taking a Span and a GeoCoderManager.
 */
package ui.myrules;

import geolocation2.GeoCoderManager;

public interface ItemCallback {
    void onResult(Span span, GeoCoderManager geoCoderManager);
}
