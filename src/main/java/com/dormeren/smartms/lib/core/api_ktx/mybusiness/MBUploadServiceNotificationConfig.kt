/*
 * Holds immutable settings for an upload notification: tap intent, channel texts, icon and message
 * resource ids, and flags for auto-clear, clear-on-action and ringtone.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import android.content.Intent

/**
 * Every field has a default, so callers set only what they need.
 */
data class MBUploadServiceNotificationConfig(
    val intent: Intent? = null,
    val applicationName: String? = null,
    val channelName: String? = null,
    val channelGroupId: String? = null,
    val channelDescription: String? = null,
    val iconResId: Int = 0,
    val completeIconResId: Int = 0,
    val errorIconResId: Int = 0,
    val inProgressMessageResId: Int = 0,
    val completedMessageResId: Int = 0,
    val errorMessageResId: Int = 0,
    val isAutoClearOnSuccess: Boolean = false,
    val isClearOnAction: Boolean = false,
    val isRingToneEnabled: Boolean = false
)
