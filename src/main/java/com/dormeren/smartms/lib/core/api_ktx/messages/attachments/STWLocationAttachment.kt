/*
 * Represents a location attachment (type code 4) with a single point, optionally extended by a
 * list of STWLocationItem entries, all parsed from the entity's extra JSON. The entity constructor
 * fills the single-point fields and converts each array element with
 * STWLocationItem.toSTWLocationItem. getLocationText turns the attachment into text: the single
 * point when the list is null or empty, otherwise every list item after sorting the list in place.
 * Map links built by ExternalLinkHelper are added only when a helper exists and the map provider
 * value is 0. contentEquals compares the fields, then the item list element by element, then the
 * base content.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkHelper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The AttachmentEntity object that contains location information
 *
 * Constructor : see parents
 */
class STWLocationAttachment : STWBaseAttachment {

    /**
     * Coordinates and accuracy keep the raw JSON strings, and an empty string means absent, which
     * getLocationText tests with isNotEmpty.
     */
    var latitude = ""

    var longitude = ""

    var accuracy = ""

    var thumbnailUri: Uri? = null

    var address: String? = null

    var title: String? = null

    var content: String? = null

    var isAddressType: Boolean = false

    /**
     * Stays null when the extra has no location array. Otherwise it is an ArrayList, which
     * getLocationText needs because it casts the list to MutableList to sort it.
     */
    var locationsList: List<STWLocationItem>? = null

    constructor() : super() {
        super.type = 4
        latitude = ""
        longitude = ""
        accuracy = ""
    }

    /**
     * @param attachmentEntity
     * AttachmentEntity object
     */
    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        super.type = 4
        latitude = ""
        longitude = ""
        accuracy = ""
        thumbnailUri = getAttachmentThumbnailUri(attachmentEntity)

        // When the extra is null, only the type code, the empty coordinates and the thumbnail are
        // set.
        attachmentEntity.extra?.let {
            try {
                val extraLocationJsonObject = JSONObject(it)
                latitude = extraLocationJsonObject.optString(EXTRA_LATITUDE)
                longitude = extraLocationJsonObject.optString(EXTRA_LONGITUDE)
                address = extraLocationJsonObject.optString(EXTRA_ADDRESS)
                accuracy = extraLocationJsonObject.optString(EXTRA_ACCURACY)
                title = extraLocationJsonObject.optString(EXTRA_TITLE)
                content = extraLocationJsonObject.optString(EXTRA_CONTENT)
                isAddressType = extraLocationJsonObject.optBoolean(EXTRA_ADDRESS_TYPE)
                // optJSONArray returns null when the key is missing or is not an array, and
                // locationsList then stays null.
                val locationList: JSONArray? = extraLocationJsonObject.optJSONArray(EXTRA_LOCATION_LIST)
                if (locationList != null) {
                    locationsList = ArrayList()
                    val length = locationList.length()
                    for (i in 0 until length) {
                        // getJSONObject throws when an element is not an object. The catch then
                        // logs the error and keeps the items added so far.
                        val extraLocationJsonObjectFromList = locationList.getJSONObject(i)
                        (locationsList as ArrayList<STWLocationItem>).add(
                            STWLocationItem.toSTWLocationItem(
                                extraLocationJsonObjectFromList
                            )
                        )
                    }
                }
            } catch (jse: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "constructor"),
                    jse,
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve data from attachment extra"
                )
            }
        }
    }

    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val that = other as STWLocationAttachment

        if (latitude != that.latitude) return false
        if (longitude != that.longitude) return false
        if (address != that.address) return false
        if (accuracy != that.accuracy) return false
        if (isAddressType != that.isAddressType) return false
        // Array contentEquals treats two nulls as equal and compares elements with
        // STWLocationItem's data-class equals, so order counts. The same items in another order,
        // for example after getLocationText sorted only one side, do not match.
        if (locationsList?.toTypedArray()
                .contentEquals(that.locationsList?.toTypedArray() ?: null).not()
        ) return false
        if (title != that.title) return false
        if (content != that.content) return false
        if (thumbnailUri != that.thumbnailUri) return false

        return super.contentEquals(other)
    }

    /**
     * Builds a single text block whose lines end in " \n". The link helper and the provider check
     * are read once per call.
     */
    fun getLocationText(): String {
        val locationsList = this.locationsList
        val externalLink = ExternalLinkHelper.getExternalLink()
        val locationText = StringBuilder()
        // Map links are added only when this provider value equals 0 and a link helper is
        // available.
        val shouldShowMapLinkUrl = STWGeolocationApi.getMapProviderValue(
            SdkEnvironment.sdkState.context,
            "Map provider tiles service"
        ) == 0L
        if (locationsList.isNullOrEmpty()) {
            val locationAddress = this.address
            val latitude = this.latitude
            val longitude = this.longitude
            // A link needs both coordinates. For example, latitude "1.5" with an empty longitude
            // gives neither a link nor a coordinate line.
            val url = if (externalLink != null && shouldShowMapLinkUrl && latitude.isNotEmpty().and(longitude.isNotEmpty()))
                externalLink.constructLocationAttachmentLink(latitude, longitude)
            else
                null
            when {
                // Example: address "A", latitude "1.5" and longitude "2.5" give "A \n1.5 ; 2.5 \n"
                // followed by the link, which gets no trailing line break in this branch.
                locationAddress.isNullOrEmpty().not() -> locationText.append(locationAddress).append(" \n")
            }
            when {
                latitude.isNotEmpty() and longitude.isNotEmpty() ->
                    locationText.append(latitude).append(" ; ").append(longitude).append(" \n")
            }
            when {
                url.isNullOrEmpty().not() -> locationText.append(url)
            }
        } else {
            // Orders the items by their info text, in descending order
            (locationsList as MutableList<STWLocationItem>).sortWith(compareByDescending(String.CASE_INSENSITIVE_ORDER) { it.info ?: "" })

            for (locationItem in locationsList) {
                // An item gets its own link only when both of its coordinates are non-empty, which
                // is why the non-null assertions below cannot fail.
                val url = if (externalLink != null && shouldShowMapLinkUrl && locationItem.latitude.isNullOrEmpty().not() &&
                    locationItem.longitude.isNullOrEmpty().not()
                )
                    externalLink.constructLocationAttachmentLink(locationItem.latitude!!, locationItem.longitude!!)
                else
                    null
                // Each non-empty part of an item goes on its own line in the order info, address,
                // coordinates, link. Empty parts are skipped without leaving a blank line.
                when {
                    locationItem.info.isNullOrEmpty().not() -> locationText.append(locationItem.info).append(" \n")
                }
                when {
                    locationItem.address.isNullOrEmpty().not() -> locationText.append(locationItem.address).append(" \n")
                }
                when {
                    locationItem.latitude.isNullOrEmpty()
                        .not() and locationItem.longitude.isNullOrEmpty().not()
                    -> locationText.append(locationItem.latitude).append(" ; ").append(locationItem.longitude)
                        .append(" \n")
                }
                when {
                    url.isNullOrEmpty().not() -> locationText.append(url).append(" \n")
                }
            }
        }
        return locationText.toString()
    }

    companion object {
        private const val CLASS_NAME = "STWLocationAttachment"

        /**
         * These are the keys of the attachment-level JSON; list items use the separate keys
         * defined in STWLocationItem.
         */
        const val EXTRA_LATITUDE = "mLatitude"

        const val EXTRA_LONGITUDE = "mLongitude"

        const val EXTRA_ADDRESS = "mAddress"

        const val EXTRA_ACCURACY = "mAccuracy"

        const val EXTRA_TITLE = "mTitle"

        const val EXTRA_CONTENT = "mContent"

        const val EXTRA_ADDRESS_TYPE = "isAddressType"

        const val EXTRA_LOCATION_LIST = "mLocationsList"
    }
}
