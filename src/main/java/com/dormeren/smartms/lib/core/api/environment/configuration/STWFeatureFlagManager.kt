/*
 * Answers whether named features are enabled by reading the FeatureFlags preference through the
 * SDK state's context and parsing it with JsonSerializer into a list of names. Both functions read
 * and parse the stored string again on every call, so a changed preference applies to the next
 * call without any cache.
 */
package com.dormeren.smartms.lib.core.api.environment.configuration

import core.SdkEnvironment
import app.json.JsonSerializer
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.StringUtil

/**
 * This class retrieve the enabled feature to know if a feature is enabled or not
 * The feature flags are read from the shared preferences
 */
object STWFeatureFlagManager {

    /**
     * A blank name, a missing or blank FeatureFlags value, or an empty parsed list all give false;
     * otherwise List.contains needs an exact match, so with "map" stored, "map" is true and "Map"
     * is false.
     */
    fun enabled(featureName: String): Boolean {
        if (StringUtil.isBlank(featureName)) {
            return false
        }
        val sdkState = SdkEnvironment.sdkState
        val jsonSerializer = JsonSerializer()
        if (!StringUtil.isBlank(PreferenceStore
                .getPreferences(sdkState.context)
                .getStringLocked("FeatureFlags",
                        null))) {
            var arr_features: List<String>? = null
            val flags = PreferenceStore
                    .getPreferences(sdkState.context)
                    .getStringLocked("FeatureFlags",
                            null)
            if (!StringUtil.isBlank(flags)) {
                arr_features = jsonSerializer.fromJson(MutableList::class.java,
                        flags) as List<String>
            }
            return if (CommonUtil.isNotEmpty(arr_features)) {
                arr_features!!.contains(featureName)
            } else {
                false
            }
        }
        return false
    }

    /**
     * Returns null, not an empty list, when FeatureFlags is absent or blank.
     */
    fun getFlags(): List<String>? {
        val preferences = PreferenceStore
                .getPreferences(SdkEnvironment.sdkState.context)
        var array: List<String>? = null
        val jsonSerializer = JsonSerializer()
        val flags = preferences.getStringLocked("FeatureFlags",
                null)
        if (!StringUtil.isBlank(flags)) {
            array = jsonSerializer.fromJson(MutableList::class.java,
                    flags) as List<String>
        }
        return array
    }
}
