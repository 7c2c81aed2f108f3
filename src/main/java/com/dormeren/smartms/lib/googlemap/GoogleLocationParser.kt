/*
 * Turns Google web-service JSON responses and Android Geocoder Address lists into plain values: a
 * country code, a display address, a field map, or GooglePosition results. The Address methods
 * read only the first entry, collecting its address lines in a LinkedHashSet so order is kept and
 * duplicates are dropped. preparePlaceField then blanks any locality or country text already
 * present in those lines. The JSON methods check status against "OK" and return null, or a partial
 * list, when parsing fails. The object keeps no state beyond key constants.
 */
package com.dormeren.smartms.lib.googlemap

import android.location.Address
import android.text.TextUtils
import com.dormeren.smartms.lib.googlemap.logger.Logger
import com.dormeren.smartms.lib.googlemap.model.GooglePosition
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GoogleLocationParserKt {

    private const val OK = "OK"
    private const val NULL = "null"

    private const val ADDRESS_COMPONENTS = "address_components"
    private const val COUNTRY = "country"
    private const val SHORT_NAME = "short_name"
    private const val TYPES = "types"
    private const val RESULTS = "results"

    private const val STATUS = "status"
    private const val GOOGLE_STATUS = "status"
    private const val GOOGLE_PREDICTIONS = "predictions"
    private const val GOOGLE_DESCRIPTION = "description"
    private const val GOOGLE_PLACE_ID = "place_id"
    private const val GOOGLE_LOCATION = "location"
    private const val GOOGLE_LAT = "lat"
    private const val GOOGLE_LNG = "lng"
    private const val GOOGLE_GEOMETRY = "geometry"
    private const val GOOGLE_RESULT = "result"
    private const val GOOGLE_OK = "OK"
    private const val GOOGLE_NAME = "name"
    private const val GOOGLE_RESULTS = "results"
    private const val GOOGLE_VICINITY = "vicinity"

    private const val CLASS_NAME = "GoogleLocationParser"

    /**
     * Returns short_name of the first address component in the first result whose first type is
     * country. A component listing country later in its types is not matched. It returns null for
     * a null, empty, non-OK or malformed response, or when no component matches.
     */
    fun parseGoogleGeocoderCountryCode(response: String?): String? {

        response?.let {
            if (it.isNotEmpty()) {

                try {
                    val addressRoot = JSONObject(it)

                    val status = addressRoot.getString("status")
                    if (OK.equals(status)) {
                        // An empty results array makes getJSONObject(0) throw JSONException, which
                        // the catch below turns into the null return.
                        val addressComponents = addressRoot.getJSONArray("results")
                            .getJSONObject(0)
                            .getJSONArray(ADDRESS_COMPONENTS)
                        val nbResult = addressComponents.length()

                        for (i in 0 until nbResult) {
                            val types = addressComponents.getJSONObject(i).getJSONArray(TYPES)
                            if (COUNTRY.equals(types.getString(0))) {
                                return addressComponents.getJSONObject(i).getString(SHORT_NAME)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Error parsing response
                }
            }
        }

        return null
    }

    /**
     * Joins with ", " the first Address's distinct lines, then locality and country name, each
     * added only when not already found as a comma-separated piece of a collected line; null for a
     * null or empty list.
     */
    fun parseGoogleGeocoderAddressName(addressList: List<Address>?): String? {

        var location: String? = null

        if (addressList?.isNotEmpty() == true) {
            val address = addressList[0]

            val listElementsAddress: MutableSet<String?> = LinkedHashSet()

            for (i in 0..address.maxAddressLineIndex) {
                listElementsAddress.add(address.getAddressLine(i))
            }
            val postalCode: String? = address.postalCode

            // This branch needs both postal code and locality to be non-empty and not the literal
            // "null".
            if (!isNull(postalCode) && !postalCode.isNullOrEmpty() &&
                !isNull(address.locality) && !address.locality.isNullOrEmpty()
            ) {
                val postalLocality: String = postalCode + " " + address.locality
                val localityPostal: String = address.locality + " " + postalCode

                var checkPostalLocality: String? = preparePlaceField(postalLocality, listElementsAddress)
                val checkLocalityPostal: String? =
                    preparePlaceField(localityPostal, listElementsAddress)

                // Locality alone is added only when neither "code locality" nor "locality code"
                // appears; e.g. lines ["1 Main St"], postal 75001, locality Paris, country France
                // gives "1 Main St, Paris, France", while a line "1 Main St, 75001 Paris" adds no
                // locality.
                if (!checkPostalLocality.isNullOrEmpty() && !checkLocalityPostal.isNullOrEmpty()) {
                    checkPostalLocality = preparePlaceField(address.locality, listElementsAddress)
                    if (!checkPostalLocality.isNullOrEmpty()) {
                        listElementsAddress.add(checkPostalLocality)
                    }
                }
            } else {
                val preparedLocality: String? = preparePlaceField(address.locality, listElementsAddress)
                if (!preparedLocality.isNullOrEmpty()) {
                    listElementsAddress.add(preparedLocality)
                }
            }

            val preparedCountryName: String? = preparePlaceField(address.countryName, listElementsAddress)
            if (!preparedCountryName.isNullOrEmpty()) {
                listElementsAddress.add(preparedCountryName)
            }

            location = TextUtils.join(", ", listElementsAddress)
        }
        return location
    }

    /**
     * Returns the field, or "" when it equals a trimmed comma-separated piece of any collected
     * line; e.g. "Paris" against "1 Main St, Paris" gives "". Empty, null or "null" fields come
     * back unchanged and unchecked.
     */
    private fun preparePlaceField(field: String?, listElementsAddress: MutableSet<String?>): String? {
        var processedField = field
        if (!TextUtils.isEmpty(processedField) && !isNull(processedField)) {
            for (line in listElementsAddress) {
                if (!TextUtils.isEmpty(line)) {
                    val lineSplit: Array<String>? =
                        line?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                    if (lineSplit != null && lineSplit.isNotEmpty()) {
                        for (word in lineSplit) {
                            if (word.isNotEmpty()) {
                                if (word.trim { it <= ' ' } == processedField) {
                                    processedField = ""
                                    return processedField
                                }
                            }
                        }
                    }
                }
            }
        }
        return processedField
    }

    /**
     * True only for a non-null string equal to "null" ignoring case; null itself gives false, so
     * callers pair it with empty checks.
     */
    private fun isNull(text: String?): Boolean {
        return if (text == null) {
            false
        } else text.equals(NULL, ignoreCase = true)
    }

    /**
     * Maps fixed field keys to parts of the first Address; the address entry joins distinct lines
     * with ", " and the other values may be null. Null for a null or empty list.
     */
    fun parseGoogleGeocoderAddressDetail(addressList: List<Address>?): Map<String?, String?>? {
        if (!addressList.isNullOrEmpty()) {
            val address = addressList[0]
            val attributes: MutableMap<String?, String?> =
                HashMap()
            val listElementsAddress: MutableSet<String?> = LinkedHashSet()

            for (i in 0..address.maxAddressLineIndex) {
                listElementsAddress.add(address.getAddressLine(i))
            }

            attributes["ADDRESS_FIELD"] =
                TextUtils.join(", ", listElementsAddress)
            attributes["ZIP_CODE_FIELD"] = address.postalCode
            attributes["CITY_FIELD"] = address.locality
            attributes["COUNTRY_FIELD"] = address.countryName
            attributes["STATE_FIELD"] = address.adminArea

            return attributes
        }
        return null
    }

    /**
     * Keeps at most the first four predictions as description plus place_id. Malformed input or a
     * non-OK status gives null; a failure inside the loop returns the positions collected so far.
     */
    fun parseGooglePlaces(jsonResult: String?): List<GooglePosition?>? {
        try {
            val root = JSONObject(jsonResult)
            if (root.getString(STATUS) != GOOGLE_OK) return null
            val predictions: JSONArray = root.getJSONArray(GOOGLE_PREDICTIONS)
            val positions: MutableList<GooglePosition?> =
                ArrayList()
            try {
                var i = 0
                while (i < 4 && i < predictions.length()) {
                    val predictionsJson: JSONObject = predictions.getJSONObject(i)
                    val title = predictionsJson.getString(GOOGLE_DESCRIPTION)
                    val placeId = predictionsJson.getString(GOOGLE_PLACE_ID)
                    positions.add(
                        GooglePosition(
                            address = title,
                            placeId = placeId
                        )
                    )
                    i++
                }
                return positions
            } catch (e: Exception) {
                return positions
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Builds a position from result.geometry.location lat and lng as strings; logs and returns
     * null on a parse failure, null for a non-OK status.
     */
    fun parseGooglePlacesDetails(jsonResult: String): GooglePosition? {
        try {
            val root = JSONObject(jsonResult)
            if (root.getString(STATUS) == GOOGLE_OK) {
                val location = root.getJSONObject(GOOGLE_RESULT)
                    .getJSONObject(GOOGLE_GEOMETRY)
                    .getJSONObject(GOOGLE_LOCATION)
                return GooglePosition(location.getString(GOOGLE_LAT), location.getString(
                    GOOGLE_LNG))
            }
        } catch (e: Exception) {
            Logger.error(CLASS_NAME, "Error!", e)
        }
        return null
    }

    /**
     * Collects up to maxResult positions of lat, lng and "name\nvicinity"; the list is created
     * only at the first add, so no results, zero maxResult or a non-OK status give null.
     */
    fun parseGoogleSearchNear(jsonResult: String?, maxResult: Int): List<GooglePosition?>? {
        if (jsonResult.isNullOrEmpty()) return null
        var positions: MutableList<GooglePosition?>? = null
        try {
            val root = JSONObject(jsonResult)
            if (root.getString(STATUS) == GOOGLE_OK) {
                val results: JSONArray? = root.optJSONArray(GOOGLE_RESULTS)
                if (results != null) {
                    var i = 0
                    // A result lacking geometry or location yields null from the opt calls and the
                    // next dereference throws; the catch logs it and returns what was already
                    // collected.
                    while (i < maxResult && i < results.length()) {
                        val result = results.optJSONObject(i)
                        val geometry = result.optJSONObject(GOOGLE_GEOMETRY)
                        val location = geometry.optJSONObject(GOOGLE_LOCATION)

                        val latitude = location.optString(GOOGLE_LAT)
                        val longitude = location.optString(GOOGLE_LNG)

                        val title = result.optString(GOOGLE_NAME)
                        val address = result.optString(GOOGLE_VICINITY)

                        val googlePosition = GooglePosition(
                            latitude.toString(),
                            longitude.toString(),
                            "$title\n$address"
                        )
                        if (positions == null) positions = ArrayList()
                        positions.add(googlePosition)
                        i++
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(CLASS_NAME, "Error!", e)
        }
        return positions
    }
}
