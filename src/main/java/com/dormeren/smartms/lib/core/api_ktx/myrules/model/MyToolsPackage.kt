package com.dormeren.smartms.lib.core.api_ktx.myrules.model

import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.Pair

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

import core.SdkEnvironment

import org.json.JSONException
import org.json.JSONObject

/**
 * This class represents a note package details
 *
 */
data class MyToolsPackage(
        /**
         * Return the Package UUID
         */
        var packageUUID: String,
        val type: String,
        val label: String,
        val description: String? = null,
        val uri: String? = null,
        /**
         * Return the Package creation or update date
         * @return long package creation / update date
         */
        val lastModificationDate: Long = 0,
        val icon: Bitmap? = null,
        var isFavorite: Boolean = false,
        private val translatedLabels: String? = null) {

    /**
     * Return the Package label. If there is an exception, we return the default label
     * @return String package label
     */
    fun getLocalizedLabel(): String {

        // An absent or empty translation string skips parsing and falls back to the default label.
        if (translatedLabels != null && !translatedLabels.isEmpty()) {
            try {
                // translatedLabels is expected to be a JSON object keyed by locale string.
                val result = JSONObject(translatedLabels)
                // The key is the full locale string of the app's current configuration, so a
                // stored "fr" key does not match a locale such as "fr_FR"; a missing key yields an
                // empty string.
                val localizedLabel = result.optString(Configuration(SdkEnvironment.sdkState.context.resources.configuration).locale.toString(), "")
                //If no labels are returned in the desired language, returns the default label
                return if (localizedLabel.isNotEmpty()) localizedLabel else label
            } catch (e: JSONException) {
                // Malformed JSON is logged and the default label is returned instead of
                // propagating the exception.
                STWLoggerHelper.LOGGER.e(
                        Pair.create("MyToolsPackage", "localizedLabel"),
                        e,
                        "MY RULES", "an error occurred ")
                //If an exception occurred returns the default label
                return label
            }

        }
        // Default label used when no translations are stored.
        return label
    }
}
