package com.dormeren.smartms.lib.hardware.api.devices.siyata

import P9.b_2

/**
 * The annotation names are the serialized field keys, so renaming the properties does not change
 * the wire format.
 */
data class Channel(
    @b_2("channelDisplayName")
    var name: String? = null,
    @b_2("channelId")
    var id: Long
)
