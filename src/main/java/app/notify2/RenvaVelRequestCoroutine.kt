package app.notify2

import voip.renvavel.RenvaVelRequestReceivedData
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import app.media.DateUtil
import android.content.Context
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

/**
 * The request with its display strings: the channel's name (the group id when no group has it),
 * the initiator's name (the number when no contact has it) and the local reception time.
 */
fun buildRenvaVelRequestData(context: Context, request: STWRenvaVelRequestReceived): RenvaVelRequestReceivedData {
    val channelName = request.groupId.toLongOrNull()
        ?.let { STWContactApi.getContactByGroupId(context, it) }?.displayName ?: request.groupId
    val initiatorName = STWContactApi.getContactByInternationalPhoneNumber(context, request.initiatorInternationalNumber)
        ?.displayName ?: request.initiatorInternationalNumber
    return RenvaVelRequestReceivedData(request, channelName, initiatorName, DateUtil.formatDateTime(context, request.receptionTime))
}
