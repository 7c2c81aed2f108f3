package app.http.auth;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Pair;

import com.dormeren.smartms.lib.googlemap.GoogleLocationParser;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.lib.template.map.MapProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map provider GeolocationManager.getMapProvider falls back on when no MapConfig is
 * registered for the configured provider: mode 0 for ArcGIS (provider value 3), mode 1 for
 * OpenStreetMap (every other value). These self-hosted servers give tiles only, so addresses,
 * country codes and place search come from the device geocoder, read the way GoogleMapProvider
 * reads its addresses (GoogleLocationParser); there is no static map image service behind them.
 */
public final class ArcGisOsmMapProvider implements MapProvider {

    private static final String CLASS_NAME = "ArcGisOsmMapProvider";
    /** At most this many places are returned by a search, as for Google place predictions. */
    private static final int MAX_PLACES = 4;

    /** 0: ArcGIS, 1: OpenStreetMap. */
    public final int mode;

    public ArcGisOsmMapProvider(int mode) {
        this.mode = mode;
    }

    private String tag() {
        return mode == 0 ? "ARCGIS" : "OSM";
    }

    /**
     * The country code of a reverse geocoding answer in JSON, upper case as Google gives it: the
     * OpenStreetMap form ("address" -> "country_code") or a GeoJSON feature collection whose first
     * feature has a "country_code" property. Null when the answer holds none or is not JSON.
     */
    public String handleParseGeoCoderCountryCode(String response) {
        if (response == null || response.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject address = json.optJSONObject("address");
            if (address != null && address.has("country_code")) {
                return address.getString("country_code").toUpperCase(Locale.ROOT);
            }
            JSONArray features = json.optJSONArray("features");
            if (features != null && features.length() > 0) {
                JSONObject properties = features.getJSONObject(0).optJSONObject("properties");
                if (properties != null && properties.has("country_code")) {
                    return properties.getString("country_code").toUpperCase(Locale.ROOT);
                }
            }
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "handleParseGeoCoderCountryCode"), tag(), "geocoder answer is not valid JSON");
        }
        return null;
    }

    @Override
    public void getCountryCode(Context context, double latitude, double longitude, ISearchLocation listener) {
        List<Address> addresses = getAddresses(context, latitude, longitude, listener);
        if (addresses != null && listener != null) {
            listener.onComplete(addresses.isEmpty() ? null : addresses.get(0).getCountryCode());
        }
    }

    @Override
    public void handleAddressFromLocation(Context context, double latitude, double longitude, ISearchLocation listener) {
        List<Address> addresses = getAddresses(context, latitude, longitude, listener);
        if (addresses != null && listener != null) {
            listener.onComplete(GoogleLocationParser.parseGoogleGeocoderAddressName(addresses));
        }
    }

    @Override
    public void handleDetailedAddressFromLocation(Context context, double latitude, double longitude, ISearchLocation listener) {
        List<Address> addresses = getAddresses(context, latitude, longitude, listener);
        if (addresses != null && listener != null) {
            listener.onComplete(GoogleLocationParser.parseGoogleGeocoderAddressDetail(addresses));
        }
    }

    /** The places whose name matches the query, with their address and coordinates. */
    @Override
    public void searchForPlace(Context context, String query, ISearchLocation listener) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, MAX_PLACES);
        } catch (IOException | IllegalArgumentException e) {
            Logger.w(Pair.create(CLASS_NAME, "searchForPlace"), tag(), "geocoder search failed : " + e.getMessage());
            if (listener != null) listener.onError(false);
            return;
        }
        List<PositionItem> items = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (!address.hasLatitude() || !address.hasLongitude()) continue;
                List<Address> single = new ArrayList<>();
                single.add(address);
                PositionItem item = new PositionItem();
                item.setAddress(GoogleLocationParser.parseGoogleGeocoderAddressName(single));
                item.setLatitude(String.valueOf(address.getLatitude()));
                item.setLongitude(String.valueOf(address.getLongitude()));
                items.add(item);
            }
        }
        if (listener != null) listener.onComplete(items);
    }

    /** These providers have no static map image service, so there is no file to give. */
    @Override
    public String downloadAttachmentLocation(Context context, double latitude, double longitude, String locationTitle, boolean thumbnail) {
        Logger.d(Pair.create(CLASS_NAME, "downloadAttachmentLocation"), tag(), "no static map image for this provider");
        return null;
    }

    /** The device geocoder's answer, or null after telling the listener of the error. */
    private List<Address> getAddresses(Context context, double latitude, double longitude, ISearchLocation listener) {
        try {
            return new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            Logger.w(Pair.create(CLASS_NAME, "getAddresses"), tag(), "geocoder failed : " + e.getMessage());
            if (listener != null) listener.onError(false);
            return null;
        }
    }
}
