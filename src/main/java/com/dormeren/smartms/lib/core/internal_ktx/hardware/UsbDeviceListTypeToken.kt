/*
 * Gives Gson the generic type ArrayList<StwUsbDevice> for parsing a JSON list of devices.
 */
package com.dormeren.smartms.lib.core.internal_ktx.hardware

import com.google.gson.reflect.TypeToken
import com.dormeren.smartms.lib.core.api_ktx.hardware.model.StwUsbDevice

class `HardwareManager$getUsbAccessories$1$usbListType$1` : TypeToken<ArrayList<StwUsbDevice>>()
