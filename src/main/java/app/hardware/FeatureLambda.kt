/*
 * Sets SiyataDeviceHandler.isSyncing, then has it initialize its channel list.
 */
package app.hardware

import android.content.Context

suspend fun featureLambda(context: Context) {
    SiyataDeviceHandler.isSyncing = true
    SiyataDeviceHandler.initializeChannelList(context)
}
