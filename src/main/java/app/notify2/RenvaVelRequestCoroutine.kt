package app.notify2

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voip.notification.RenvaVelRequestNotificationChannel

/**
 * Builds the request data on Dispatchers.Default. Notification and timer work then runs on Main,
 * since it uses a main-looper Handler.
 */
suspend fun RenvaVelRequestCoroutine(requestReceived: STWRenvaVelRequestReceived) {
    val context = MainApplication.context
    val renvaVelRequestData = withContext(Dispatchers.Default) {
        buildRenvaVelRequestData(
            context,
            requestReceived
        )
    }

    val channelName = RenvaVelRequestNotificationChannel(
        MainApplication.context, renvaVelRequestData
    )
    withContext(Dispatchers.Main) { RenvaVelNotificationCoroutine(channelName, requestReceived) }
}
