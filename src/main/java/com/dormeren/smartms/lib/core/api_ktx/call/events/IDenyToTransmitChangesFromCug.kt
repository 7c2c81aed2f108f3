/*
 * Callback that receives the current deny-to-transmit flag as one Boolean.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

interface IDenyToTransmitChangesFromCug {
    fun onDenyToTransmitChanges(isDenyToTransmit: Boolean)
}
