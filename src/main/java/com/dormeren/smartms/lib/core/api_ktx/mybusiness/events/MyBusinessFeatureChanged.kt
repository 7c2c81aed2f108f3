/*
 * Reports the mybusiness feature being turned on or off, passing enabled and its fixed type to
 * FeatureEvents.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

import com.dormeren.smartms.lib.core.api_ktx.events.FeatureEvents

data class MyBusinessFeatureChanged(override val enabled: Boolean) : FeatureEvents(
    enabled,
    MyBusinessEventType.MY_BUSINESS_FEATURE_CHANGED
)
