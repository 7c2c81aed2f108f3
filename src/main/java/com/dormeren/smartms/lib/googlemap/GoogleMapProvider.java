package com.dormeren.smartms.lib.googlemap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider;
import com.dormeren.smartms.lib.googlemap.logger.Logger;
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.IGoogleMapProviderCallBack;
import com.dormeren.smartms.lib.template.location.PositionItem;
import com.dormeren.smartms.lib.template.map.ISearchLocation;
import com.dormeren.smartms.lib.template.map.MapProvider;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google Maps web services as a {@link MapProvider}: builds the geocoding, place details and static
 * map URLs itself (with the key the app supplies) and parses the answers with
 * {@link GoogleLocationParser}. Place search and image download go through the app's callback.
 */
public class GoogleMapProvider implements MapProvider {

    private static final String CLASS_NAME = "GoogleMapProvider";
    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/";

    /** The key source of the last provider built, for the static URL builder. */
    private static IMapApiKeyCallback sApiKeyCallback;

    private final IMapApiKeyCallback apiKeyCallback;
    private final IGoogleMapProviderCallBack<?> providerCallBack;
    private final OkHttpClient httpClient = new OkHttpClient();

    public GoogleMapProvider(IMapApiKeyCallback apiKeyCallback, IGoogleMapProviderCallBack<?> providerCallBack) {
        this.apiKeyCallback = apiKeyCallback;
        this.providerCallBack = providerCallBack;
        sApiKeyCallback = apiKeyCallback;
    }

    /** The Places details URL of a place id, or null without a key. */
    public static String getGoogleMapsPlaceDetailsURL(Context context, String placeId) {
        String key = sApiKeyCallback != null ? sApiKeyCallback.staticMapApiKey() : null;
        if (key == null || key.isEmpty() || placeId == null) {
            return null;
        }
        return BASE_URL + "place/details/json?placeid=" + Uri.encode(placeId) + "&key=" + Uri.encode(key);
    }

    /**
     * The Places autocomplete URL of a typed place name (the answer {@link #handleParsePlaces}
     * reads: status and predictions with description and place_id), or null without a key.
     */
    public static String getGoogleMapsPlaceAutocompleteURL(String input) {
        String key = sApiKeyCallback != null ? sApiKeyCallback.staticMapApiKey() : null;
        if (key == null || key.isEmpty() || input == null) {
            return null;
        }
        return BASE_URL + "place/autocomplete/json?input=" + Uri.encode(input) + "&key=" + Uri.encode(key);
    }

    /** The static map URL of a position, sized by the map server's static map parameters. */
    public String getLocationThumbnailUrl(Context context, String latitude, String longitude, String markerColor, boolean thumbnail) {
        String key = apiKeyCallback != null ? apiKeyCallback.staticMapApiKey() : null;
        if (key == null || key.isEmpty()) {
            Logger.error(CLASS_NAME, "getLocationThumbnailUrl: no api key");
            return null;
        }
        String width = ContactMapProvider.getStaticMapWidth();
        String height = ContactMapProvider.getStaticMapHeight();
        String zoom = ContactMapProvider.getStaticMapZoom();
        if (width == null) width = thumbnail ? "300" : "600";
        if (height == null) height = thumbnail ? "200" : "400";
        if (zoom == null) zoom = "15";
        String marker = (markerColor != null && markerColor.matches("[a-zA-Z]+") ? "color:" + markerColor + "|" : "")
                + latitude + "," + longitude;
        return BASE_URL + "staticmap?center=" + latitude + "," + longitude + "&zoom=" + zoom
                + "&size=" + width + "x" + height + "&markers=" + Uri.encode(marker) + "&key=" + Uri.encode(key);
    }

    /** Parses a place search answer into positions. */
    public List<PositionItem> handleParsePlaces(String response) {
        return GoogleLocationParser.parseGooglePlaces(response);
    }

    @Override
    public void getCountryCode(Context context, double latitude, double longitude, ISearchLocation listener) {
        String key = apiKeyCallback != null ? apiKeyCallback.staticMapApiKey() : null;
        String url = BASE_URL + "geocode/json?latlng=" + latitude + "," + longitude + "&key=" + Uri.encode(key == null ? "" : key);
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(CLASS_NAME, "getCountryCode failed", e);
                if (listener != null) listener.onError(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    Logger.error(CLASS_NAME, "getCountryCode failed", e);
                    if (listener != null) listener.onError(false);
                    return;
                } finally {
                    response.close();
                }
                if (listener != null) listener.onComplete(GoogleLocationParser.parseGoogleGeocoderCountryCode(body));
            }
        });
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

    /** The device geocoder's answer, or null after telling the listener of the error. */
    private List<Address> getAddresses(Context context, double latitude, double longitude, ISearchLocation listener) {
        try {
            return new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(CLASS_NAME, "geocoder failed", e);
            if (listener != null) listener.onError(false);
            return null;
        }
    }

    @Override
    public void searchForPlace(Context context, String query, ISearchLocation listener) {
        providerCallBack.searchForPlace(query, context, listener);
    }

    @Override
    public String downloadAttachmentLocation(Context context, double latitude, double longitude, String locationTitle, boolean thumbnail) {
        return providerCallBack.downloadAttachmentLocation(context, latitude, longitude, locationTitle, thumbnail);
    }
}
