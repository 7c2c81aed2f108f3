/*
 * Opens a location, or a set of participants, on a map. It does this either by firing a VIEW
 * intent with a geo: or google.navigation: URI at whatever external map app handles it, or by
 * starting the in-app map activities with explicit intents. startMapActivity picks between the two
 * by the configured map provider value, and showLocationOnMap is a shortcut into it without
 * navigation. startThirdPartyMapActivity always takes the external route and works on coordinate
 * strings. isGoogleMapsEnabled decides whether a navigation request may use the google.navigation
 * scheme or falls back to a plain geo: view. The object keeps no state, and startMapActivity and
 * startThirdPartyMapActivity report an unavailable target with a short toast.
 */
package geolocation.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Pair
import android.widget.Toast
import app.map2.SimpleMapLocation
import app.util.StringUtils
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.geolocation.ui.activity.OSMDisplayLocationActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import app.resources.ColorResolver

object GeolocationIntentUtil {

    /**
     * Reads the enabled flag of the installed Google Maps package. If the package is not
     * installed, NameNotFoundException is swallowed and false is returned, so a missing app and a
     * disabled app look the same to callers.
     */
    @JvmStatic
    fun isGoogleMapsEnabled(context: Context): Boolean {
        var isGoogleMapsAppEnabled = false

        try {
            isGoogleMapsAppEnabled = context.packageManager.getApplicationInfo("com.google.android.apps.maps", 0).enabled
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
        return isGoogleMapsAppEnabled
    }

    /**
     * Passes empty city and region and navigate false. On the external path this means nothing is
     * appended to the address and the URI is always a geo: view, never google.navigation.
     */
    @JvmStatic
    fun showLocationOnMap(
        context: Context,
        address: String?,
        latitude: Double?,
        longitude: Double?,
        locationColor: Int?
    ) {
        STWLoggerHelper.LOGGER.d(Pair.create("GeolocationIntentUtil", "startDisplayLocationMapView"), "GEOLOCATION", "start display location map view")

        startMapActivity(context, address, latitude, longitude, locationColor, "", "", navigate = false)
    }

    /**
     * method to display a simple location, either in an external map application
     * or in the OSM display location view, depending on the map provider
     */
    @JvmStatic
    fun startMapActivity(
        context: Context,
        address: String?,
        latitude: Double?,
        longitude: Double?,
        locationColor: Int?,
        city: String,
        region: String,
        navigate: Boolean
    ) {
        // sAddress is a working copy: only the external path extends it with city and region,
        // while the in-app path below passes the caller's address unchanged.
        var sAddress = address
        // A provider value of exactly 0 sends the location to an external map app; any other value
        // opens the in-app OSM display view.
        if (STWGeolocationApi.getMapProviderValue(context, "Map provider tiles service") == 0L) {
            // On the external app path a null latitude or longitude is treated as 0.0; when both
            // end up 0.0 and an address is given, the address is used instead of the coordinates.
            val latitudeValue: Double = latitude ?: 0.0
            val longitudeValue: Double = longitude ?: 0.0
            val isGoogleMapAppEnabled = isGoogleMapsEnabled(context)
            // If the address is not null and not empty, check if the city and region are valued
            // and add them to the address
            if (sAddress != null && 0 != sAddress.length) {
                // City is appended first, then region, each after a comma. For example, address A
                // with city B and region C gives A, B, C, while an empty city with region C gives
                // A, C.
                if (city.isNotEmpty()) {
                    sAddress = "$sAddress, $city"
                }
                if (!StringUtils.isEmpty(region)) {
                    sAddress = "$sAddress, $region"
                }
            }
            // Assigned once by the branch chain below, which is tried in order: address only, then
            // navigation to coordinates, then a labelled coordinate view, then a bare coordinate
            // view.
            val mapUri: Uri
            // Coordinates 0.0,0.0 count as unknown only when there is an address to fall back on.
            // For example, null latitude and longitude with address A give geo:0,0?z=16&q=A, with
            // A encoded. The same coordinates with no address go on to the later branches and
            // produce a URI for 0.0,0.0.
            if (latitudeValue == 0.0 && longitudeValue == 0.0 && sAddress != null && 0 != sAddress.length) {
                // If latitude and longitude are unknown and the address is not null nor empty
                // we use the address
                mapUri = if (navigate && isGoogleMapAppEnabled) {
                    // google.navigation:q=[address]
                    Uri.parse("google.navigation:q=" + Uri.encode(sAddress))
                } else {
                    // geo:0,0?z=[google maps zoom level]&q=[address]
                    Uri.parse("geo:0,0?z=16&q=" + Uri.encode(sAddress))
                }
            } else if (navigate && isGoogleMapAppEnabled) {
                // google.navigation:q=[latitude],[longitude]
                mapUri = Uri.parse("google.navigation:q=$latitudeValue,$longitudeValue")
            } else if (!StringUtils.isEmpty(sAddress)) {
                // geo:[latitude],[longitude]?z=[google maps zoom level]&q=[latitude],[longitude]([location name])
                mapUri = Uri.parse(
                    "geo:$latitudeValue,$longitudeValue?z=16&q=$latitudeValue,$longitudeValue(" + Uri.encode(
                        sAddress
                    ) + ")"
                )
            } else {
                // geo:[latitude],[longitude]?z=[google maps zoom level]&q=[latitude],[longitude]
                mapUri = Uri.parse(
                    "geo:$latitudeValue,$longitudeValue?z=16&q=$latitudeValue,$longitudeValue"
                )
            }
            // In the labelled branch, latitude 48.5, longitude 2.25 and address Home log as
            // geo:48.5,2.25?z=16&q=48.5,2.25(Home). Doubles are printed with a decimal part, so a
            // longitude of 2 appears as 2.0.
            STWLoggerHelper.LOGGER.d(Pair.create("MapIntentUtil", "startMapActivity"), "GEOLOCATION", "uri = $mapUri")
            val mapIntent = Intent("android.intent.action.VIEW", mapUri)
            // addFlags(0) leaves the intent's flags unchanged.
            mapIntent.addFlags(0)
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
            // which is turned into a short toast with a string resource instead of escaping to the
            // caller.
            try {
                context.startActivity(mapIntent)
            } catch (exception: ActivityNotFoundException) {
                val errorMessage = context.resources.getString(2132018555)
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            }
        } else {
            // color of the location as a 6-digit RGB hex string
            val locationColorHex = String.format(
                "%06X",
                (locationColor ?: ColorResolver.getColor(context, 2131101181)) and 0xffffff
            )
            // The color hex above keeps only the low 24 bits, dropping alpha, and prints six
            // uppercase hex digits. For example, opaque red 0xFFFF0000 gives FF0000, and a null
            // color falls back to a color resource. Null coordinates become 0.0 here as well, and
            // the address goes through without city or region.
            val location = SimpleMapLocation(latitude ?: 0.0, longitude ?: 0.0, address, locationColorHex)
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "GeolocationIntentUtil",
                    "startDisplayLocationMapView"
                ), "GEOLOCATION",
                "start display location map view latitude = $latitude longitude = $longitude address = $address locationColor = $locationColorHex"
            )
            // This is an explicit intent, so its component is set and the !! below cannot fail.
            // Assigning flags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK, which lets
            // a non-Activity context start it.
            val displayIntent = Intent(context, OSMDisplayLocationActivityKt::class.java)
            displayIntent.putExtra("location_to_display", location)
            displayIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val packageManager = context.packageManager
            // Looks up the activity's enabled state through the package manager; a component that
            // cannot be found counts as disabled.
            val isDisplayActivityEnabled = try {
                packageManager.getActivityInfo(displayIntent.component!!, 0).enabled
            } catch (ignore: PackageManager.NameNotFoundException) {
                false
            }
            // Returns right after a successful start, so the toast below is shown only when the
            // activity is disabled or missing.
            if (isDisplayActivityEnabled) {
                context.startActivity(displayIntent)
                return
            }
            val errorMessage = context.resources.getString(2132018555)
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Method to start third party application to display a location (Latitude, longitude or address).
     */
    @JvmStatic
    fun startThirdPartyMapActivity(
        context: Context,
        latitude: String?,
        longitude: String?,
        address: String?,
        navigate: Boolean
    ) {
        // Stays null, with nothing launched and no toast, unless both coordinate strings are
        // non-empty or the address is non-empty. Because && binds tighter than ||, an address
        // alone is enough.
        val thirdPartyMapIntent: Intent?
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude) || !StringUtils.isEmpty(address)) {
            val isGoogleMapAppEnabled = isGoogleMapsEnabled(context)
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "GeolocationIntentUtil",
                    "getThirdAppMapIntent"
                ), "GEOLOCATION", "isGoogleMapsAppEnabled = " + isGoogleMapAppEnabled
            )
            StringUtils.isEmpty(address)
            val mapUri: Uri
            // The address-only form needs both coordinate strings to be empty. For example, empty
            // latitude and longitude with address Town Hall give geo:0,0?z=16&q=Town%20Hall, since
            // Uri.encode writes a space as %20.
            if (StringUtils.isEmpty(latitude) && StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(address)) {
                if (navigate && isGoogleMapAppEnabled) {
                    // google.navigation:q=[address]
                    mapUri = Uri.parse("google.navigation:q=" + Uri.encode(address))
                } else {
                    // geo:0,0?z=[google maps zoom level]&q=[address]
                    mapUri = Uri.parse("geo:0,0?z=16&q=" + Uri.encode(address))
                }
            } else if (navigate && isGoogleMapAppEnabled) {
                // google.navigation:q=[latitude],[longitude]
                mapUri = Uri.parse("google.navigation:q=$latitude,$longitude")
            } else if (!StringUtils.isEmpty(address)) {
                // Coordinates are copied into the URI as the caller's strings, neither parsed nor
                // encoded; only the address label is encoded.
                val encodedAddress = Uri.encode(address)
                val builder = StringBuilder("geo:")
                // geo:[latitude],[longitude]?z=[google maps zoom level]&q=[latitude],[longitude]([address])
                mapUri = Uri.parse(
                    builder.append(latitude).append(",").append(longitude).append("?z=16&q=")
                        .append(latitude)
                        .append(",")
                        .append(longitude)
                        .append("(").append(encodedAddress).append(")").toString()
                )
            } else {
                // geo:[latitude],[longitude]?z=[google maps zoom level]&q=[latitude],[longitude]
                mapUri = Uri.parse(
                    "geo:" + latitude + "," + longitude + "?z=16&q=" + latitude + "," + longitude
                )
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MapIntentUtil", "startMapActivity"), "GEOLOCATION", "uri = $mapUri")
            val mapIntent = Intent("android.intent.action.VIEW", mapUri)
            mapIntent.addFlags(0)
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "MapIntentUtil",
                    "startMapActivity"
                ), "GEOLOCATION", "mapIntent = $mapIntent"
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "GeolocationIntentUtil",
                    "startExternalMapActivity"
                ), "GEOLOCATION", " third app map intent = $mapIntent"
            )
            thirdPartyMapIntent = mapIntent
        } else {
            thirdPartyMapIntent = null
        }
        // A missing handler is logged at error level together with the exception, and reported
        // with the same toast text as startMapActivity.
        if (thirdPartyMapIntent != null) {
            try {
                context.startActivity(thirdPartyMapIntent)
            } catch (exception: ActivityNotFoundException) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create(
                        "GeolocationIntentUtil",
                        "startExternalMapActivity"
                    ), exception, "GEOLOCATION", "no third party application available"
                )
                val errorMessage = context.resources.getString(2132018555)
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * function to start an activity that
     * display location pins on map
     * @param messageId : id of the location attachment
     *
     * @param locationPinMarkerColor : color of the pins on the map
     */
    @JvmStatic
    fun showLocationPins(context: Context, messageId: Int, locationPinMarkerColor: Int?) {
        // Starts MapContainerActivity for one location attachment, sending messageId as the
        // attachment id. The color extra is added only when a color is given, so the receiving
        // activity sees no extra at all rather than a default. FLAG_ACTIVITY_NEW_TASK lets a
        // non-Activity context start it.
        val wintent = Intent(context, MapContainerActivity::class.java)
        // put the attachment id in the Intent
        wintent.putExtra("geolocation_attachment_id", messageId)

        // This type value, GeolocationActivity, is what separates this launch from
        // showWhereAreYouMap, which targets the same activity with WhereAreYouActivity.
        wintent.putExtra("map_activity_type", MapActivityType.GeolocationActivity)

        if (locationPinMarkerColor != null) {
            // put the location pin marker color in the Intent
            wintent.putExtra("location_pin_color", locationPinMarkerColor)
        }
        wintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "GeolocationIntentUtil",
                "onMapLocationClickListener"
            ), "GEOLOCATION", "start map view to show pins of location attachment id = $messageId"
        )

        context.startActivity(wintent)
    }

    /**
     * Builds the participant list for the where-are-you view from the given contacts, then starts
     * MapContainerActivity with that list and the thread id.
     */
    @JvmStatic
    fun showWhereAreYouMap(context: Context, recipients: List<STWContact?>, threadId: Int?) {
        val wintent = Intent(context, MapContainerActivity::class.java)

        wintent.putExtra("map_activity_type", MapActivityType.WhereAreYouActivity)

        val const = ArrayList<STWRecipient>()
        for (contact in recipients) {
            // A subscriber becomes a single recipient built from its phone, and an external
            // contact one built from its first phone. A group becomes a group recipient from its
            // id converted to Long and its display name. Null contacts, other types and contacts
            // lacking a phone or group id are dropped without notice, so an empty result still
            // opens the map with no participants.
            val recipient: STWRecipient? = when (contact) {
                is STWSubscriber -> contact.phone?.let {
                    STWRecipientSingle(it.internationalNumber, it.fqdn)
                }
                is STWExternalContact -> contact.phones?.firstOrNull()?.let {
                    STWRecipientSingle(it.internationalNumber, it.fqdn)
                }
                is STWGroup -> contact.groupId?.let {
                    STWRecipientGroup(it.toLong(), contact.displayName)
                }
                else -> null
            }
            if (recipient != null) {
                const.add(recipient)
            }
        }

        // Copies the collected recipients into a new ArrayList for the Parcelable list extra;
        // threadId may be null and is put as given.
        wintent.putParcelableArrayListExtra("participant_list", ArrayList(const))
        wintent.putExtra("geolocation_thread_id", threadId)
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "GeolocationIntentUtil",
                "startWhereAreYouMapView"
            ), "GEOLOCATION", "start tracking location map view with participants = $const and thread id = $threadId"
        )

        wintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(wintent)
    }
}
