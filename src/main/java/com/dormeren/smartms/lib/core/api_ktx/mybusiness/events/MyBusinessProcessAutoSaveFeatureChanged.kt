package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents

/**
 * Event fired when the auto save process feature changes.
 *
 */
data class MyBusinessProcessAutoSaveFeatureChanged(
    val processAutoSaveChanged: Boolean,
    val processAutoSaveIntervalChanged: Boolean
) : FeatureEvents(
    processAutoSaveChanged,
    MyBusinessEventType.MY_BUSINESS_FEATURE_PROCESS_AUTO_SAVE_CHANGED
)
