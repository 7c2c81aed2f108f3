/*
 * Turns Android geocoder Address lists and Google Maps web service JSON into address strings,
 * address field maps, country codes and PositionItem objects. The JSON comes from geocoding, place
 * autocomplete, place details and nearby search responses. Every public method is static and
 * standalone, sharing only string constants. Failure is reported as a null result or a partial
 * list, and exceptions are caught inside each JSON method. The address-name builder relies on
 * preparePlaceField and isNull so that a locality or country already written in the address lines
 * is not repeated.
 */
package com.dormeren.smartms.lib.googlemap;


import android.location.Address;
import android.text.TextUtils;

import com.dormeren.smartms.lib.googlemap.logger.Logger;
import com.dormeren.smartms.lib.template.location.PositionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that parse Jsons from Google Apis into java objects
 */
public class GoogleLocationParser {

    private static final String CLASS_NAME = "GoogleLocationParser";

    /**
     * These are JSON keys and status values from Google responses; several pairs hold the same
     * text, such as OK and GOOGLE_OK.
     */
    private static final String OK = "OK";
    private static final String NULL = "null";
    private static final String GOOGLE_NAME = "name";
    private static final String GOOGLE_VICINITY = "vicinity";
    private static final String GOOGLE_OK = "OK";
    private static final String GOOGLE_GEOMETRY = "geometry";
    private static final String GOOGLE_LOCATION = "location";
    private static final String GOOGLE_RESULTS = "results";
    private static final String GOOGLE_RESULT = "result";
    private static final String GOOGLE_LAT = "lat";
    private static final String GOOGLE_LNG = "lng";
    private static final String GOOGLE_STATUS = "status";
    private static final String GOOGLE_PREDICTIONS = "predictions";
    private static final String GOOGLE_DESCRIPTION = "description";
    private static final String GOOGLE_PLACE_ID = "place_id";
    private static final String TYPES = "types";
    private static final String SHORT_NAME = "short_name";

    private static final String RESULTS = "results";
    private static final String STATUS = "status";
    private static final String COUNTRY = "country";
    private static final String ADDRESS_COMPONENTS = "address_components";

    /** Parse a geocoder response to a formatted address name */
    public static String parseGoogleGeocoderAddressName(List<Address> addressesList) {
        // Only the first address is used, and a null or empty list yields null.
        if (addressesList != null && !addressesList.isEmpty()) {
            Address bestAddress = addressesList.get(0);

            // A LinkedHashSet keeps the address lines in order and drops exact duplicate lines, so
            // the joined result never repeats a whole line.
            Set<String> addressLines = new LinkedHashSet<>();
            for (int i = 0; i <= bestAddress.getMaxAddressLineIndex(); i++) {
                String line = bestAddress.getAddressLine(i);
                addressLines.add(line);
            }

            String postalCode = bestAddress.getPostalCode();
            String postalCodeLocalityString = null;
            String localityPostalCodeString = null;
            String localityString = null;

            // The combined forms are built only when postal code and locality are both non-empty
            // and not the literal text "null". Both orders are tried, and the locality is appended
            // only if neither form nor the locality itself appears as a comma-separated part of a
            // line. For example, with the line "Main St 1, 1000 Brussels", postal code 1000 and
            // locality Brussels, the part "1000 Brussels" matches, so nothing is added.
            if (!isNull(postalCode) && !TextUtils.isEmpty(postalCode) && !isNull(bestAddress.getLocality()) && !TextUtils.isEmpty(bestAddress.getLocality())) {
                postalCodeLocalityString = postalCode + " " + bestAddress.getLocality();
                localityPostalCodeString = bestAddress.getLocality() + " " + postalCode;
                postalCodeLocalityString = preparePlaceField(postalCodeLocalityString, addressLines);
                localityPostalCodeString = preparePlaceField(localityPostalCodeString, addressLines);
                if (!TextUtils.isEmpty(postalCodeLocalityString) && !TextUtils.isEmpty(localityPostalCodeString)) {
                    localityString = preparePlaceField(bestAddress.getLocality(), addressLines);
                    if (!TextUtils.isEmpty(localityString)) {
                        addressLines.add(localityString);
                    }
                }
            } else {
                // Without a usable postal code, the locality is added unless it already appears as
                // a part of some line.
                localityString = preparePlaceField(bestAddress.getLocality(), addressLines);
                if (!TextUtils.isEmpty(localityString)) {
                    addressLines.add(localityString);
                }
            }

            // The country follows the same rule, so with lines "Main St 1, Brussels" and country
            // Belgium the result is "Main St 1, Brussels, Belgium".
            String countryName = preparePlaceField(bestAddress.getCountryName(), addressLines);
            if (!TextUtils.isEmpty(countryName)) {
                addressLines.add(countryName);
            }

            return TextUtils.join(", ", addressLines);
        }
        return null;
    }

    /**
     * Only a non-null string equal to "null", ignoring case, counts here; a real null returns
     * false and is handled by the callers' TextUtils.isEmpty checks.
     */
    private static boolean isNull(String string) {
        if (string == null)
            return false;
        else
            return string.equalsIgnoreCase(NULL);
    }

    /** Parse a geocoder response to a formatted address detail */
    public static Map<String, String> parseGoogleGeocoderAddressDetail(List<Address> addressesList) {
        if (addressesList != null && !addressesList.isEmpty()) {
            Address bestMatch = addressesList.get(0);
            // Values come straight from the Address getters and may be null, which HashMap
            // accepts.
            Map<String, String> addressMap = new HashMap<>();

            Set<String> addressLines = new LinkedHashSet<>();
            for (int i = 0; i <= bestMatch.getMaxAddressLineIndex(); i++) {
                String line = bestMatch.getAddressLine(i);
                addressLines.add(line);
            }

            // Unlike the address-name builder, this adds no locality or country to the joined
            // lines.
            String mAddressField = TextUtils.join(", ", addressLines);
            addressMap.put("ADDRESS_FIELD", mAddressField);
            addressMap.put("ZIP_CODE_FIELD", bestMatch.getPostalCode());
            addressMap.put("CITY_FIELD", bestMatch.getLocality());
            addressMap.put("COUNTRY_FIELD", bestMatch.getCountryName());
            addressMap.put("STATE_FIELD", bestMatch.getAdminArea());

            return addressMap;
        } else return null;
    }

    /** Parse a geocoder response to a country code */
    public static String parseGoogleGeocoderCountryCode(String response) {
        // With status OK, the first result's address_components are scanned, and the short_name of
        // the first component whose first type is "country" is returned. A missing key or an empty
        // results array throws JSONException and yields null.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (GOOGLE_OK.equals(json.getString(STATUS))) {
                    JSONArray array = json.getJSONArray(RESULTS);
                    JSONObject resultObject = array.getJSONObject(0);
                    JSONArray addressComponentsArray = resultObject.getJSONArray(ADDRESS_COMPONENTS);
                    for (int i = 0; i < addressComponentsArray.length(); i++) {
                        JSONObject componentsObject = addressComponentsArray.getJSONObject(i);
                        JSONArray componentsTypeArray = componentsObject.getJSONArray(TYPES);
                        // Only the first entry of each component's types array is compared.
                        if (COUNTRY.equals(componentsTypeArray.getString(0))) {
                            return componentsObject.getString(SHORT_NAME);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return null;
    }

    /** Parse an address list from a place api request **/
    public static List<PositionItem> parseGooglePlaces(String jsonGooglePlaces) {
        List<PositionItem> items;
        JSONArray JSONpredictionsArray;
        int predictionArrayLenght;
        int maxLenght;
        int offset;
        try {
            // A parse failure, including null input, returns null, and so does any status other
            // than OK.
            JSONObject jObj = new JSONObject(jsonGooglePlaces);
            String status = jObj.getString(GOOGLE_STATUS);

            if (!status.equals(OK))
                return null;

            JSONpredictionsArray = jObj.getJSONArray(GOOGLE_PREDICTIONS);
            predictionArrayLenght = JSONpredictionsArray.length();
            // No more than four predictions are read: ten predictions give four items and two give
            // two.
            maxLenght = 4;
            offset = 0;
            items = new ArrayList<>();
        } catch (Exception e) {
            return null;
        }

        // Items parsed before a malformed prediction are still returned.
        try {
            while (offset < maxLenght && offset < predictionArrayLenght) {
                // Both description and place_id are required; if either is missing, getString
                // throws and the loop ends with the items gathered so far.
                JSONObject g = JSONpredictionsArray.getJSONObject(offset);
                String mainAddress = g.getString(GOOGLE_DESCRIPTION);
                String mainPlaceID = g.getString(GOOGLE_PLACE_ID);
                PositionItem physicalLoc = new PositionItem();
                physicalLoc.setAddress(mainAddress);
                physicalLoc.setPlaceId(mainPlaceID);
                items.add(physicalLoc);
                offset++;
            }
        } catch (Exception e) {
            return items;
        }

        return items;
    }

    /** Parse an address list from a place api details request **/
    public static PositionItem parseGooglePlacesDetails(String jsonGooglePlacesDetails) {
        // The result carries only latitude and longitude, read from result.geometry.location;
        // getString turns numeric values into text.
        try {

            JSONObject jObj = new JSONObject(jsonGooglePlacesDetails);
            String status = jObj.getString(GOOGLE_STATUS);

            if (!status.equals(OK))
                return null;

            JSONObject obj = jObj.getJSONObject(GOOGLE_RESULT);
            JSONObject geometry = obj.getJSONObject(GOOGLE_GEOMETRY);
            JSONObject location = geometry.getJSONObject(GOOGLE_LOCATION);

            String lat = location.getString(GOOGLE_LAT);
            String lon = location.getString(GOOGLE_LNG);

            PositionItem er = new PositionItem();

            er.setLatitude(lat);
            er.setLongitude(lon);
            return er;

        } catch (Exception e) {

            // The error is logged and control falls through to return null.
            Logger.error(CLASS_NAME, "Error!", e);

        }
        return null;
    }

    /**Parse an address list json response from search near request*/
    public static List<PositionItem> parseGoogleSearchNear(String jsonSearchNear, int n) {
        // At most n results are parsed, and empty or null input yields null.
        if (TextUtils.isEmpty(jsonSearchNear)) {
            return null;
        }

        // The list is created only when a first result is added, so an OK response with no
        // results, or n of zero or less, returns null rather than an empty list.
        List<PositionItem> nearPlaces = null;

        try {
            JSONObject jObj = new JSONObject(jsonSearchNear);
            String status = jObj.getString(GOOGLE_STATUS);

            if (!status.equals(OK))
                return null;

            // A missing results key gives null here, and the method then returns null.
            JSONArray jsonResultArray = jObj.optJSONArray(GOOGLE_RESULTS);

            if (jsonResultArray != null) {
                for (int i = 0; i < n && i < jsonResultArray.length(); i++) {
                    JSONObject g = jsonResultArray.optJSONObject(i);
                    // optJSONObject returns null for a missing geometry or location; dereferencing
                    // it throws NullPointerException, which the catch below handles, keeping
                    // earlier items.
                    JSONObject geometryObj = g.optJSONObject(GOOGLE_GEOMETRY);
                    JSONObject locationObj = geometryObj.optJSONObject(GOOGLE_LOCATION);
                    // optString returns an empty string for a missing key, so lat or lng may be
                    // empty.
                    String lat = locationObj.optString(GOOGLE_LAT);
                    String lng = locationObj.optString(GOOGLE_LNG);
                    String name = g.optString(GOOGLE_NAME);
                    String vicinity = g.optString(GOOGLE_VICINITY);

                    PositionItem pi = new PositionItem();
                    pi.setLatitude(String.valueOf(lat));
                    pi.setLongitude(String.valueOf(lng));
                    // The address is name and vicinity on two lines, for example "Cafe\nMain St
                    // 1"; a missing part becomes an empty string.
                    pi.setAddress(name + "\n" + vicinity);
                    if (nearPlaces == null) {
                        nearPlaces = new ArrayList<>();
                    }
                    nearPlaces.add(pi);
                }
            }

        } catch (Exception e) {
            // After logging, the places added before the failure are still returned, or null if
            // none were added.
            Logger.error(CLASS_NAME, "Error!", e);
        }
        return nearPlaces;
    }

    /** Field check helper for address definition. */
    private static String preparePlaceField(String field, Set<String> addressLines) {
        // Empty or "null" fields are returned as they are.
        if (TextUtils.isEmpty(field) || isNull(field)) {
            return field;
        }
        // Each line is split on commas, and each trimmed part is compared exactly and
        // case-sensitively with the untrimmed field. Any match returns an empty string, which
        // callers treat as already present.
        for (String line : addressLines) {
            if (!TextUtils.isEmpty(line)) {
                String[] lineParts = line.split(",");
                for (String linePart : lineParts) {
                    if (!TextUtils.isEmpty(linePart)) {
                        String trimedLine = linePart.trim();
                        if (trimedLine.equals(field)) {
                            return "";
                        }
                    }
                }
            }
        }
        // The field is returned unchanged when no line part matches it.
        return field;
    }

}
