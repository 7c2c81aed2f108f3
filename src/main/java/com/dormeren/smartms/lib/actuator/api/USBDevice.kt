package com.dormeren.smartms.lib.actuator.api

/**
 * A USB accessory offered to the user: its name, its vendor id (how its connection is checked) and
 * its number of channels. Stored as JSON with Gson when the user selects it.
 */
data class USBDevice(var name: String?, var vendorId: Int, var numberOfChannels: Int)
