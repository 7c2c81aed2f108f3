/*
 * Holds the channel ids of the two PTT buttons; both are nullable and default to empty.
 */
package com.dormeren.smartms.voip.model

data class ChannelPttButtonState  constructor(
    var pttOneChannelId: String? = "",
    var pttTwoChannelId: String? = ""
)
