/*
 * Flags SiyataDeviceHandler as syncing, then initializes its channel list.
 */
package app.hardware

import android.content.Context

suspend fun siyataInitCoroutine(context: Context) {
    SiyataDeviceHandler.isSyncing = true
    SiyataDeviceHandler.initializeChannelList(context)
}
