package emergency4

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.media.DateUtil
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import java.util.UUID

/**
 * Builds the emergency alert message that EmergencyAlertProviderImpl sends in a new emergency
 * thread. It has the form of the man-down alert message (DradaVoTimerObserver builds that one
 * inline): a sent (box type 4) emergency message (type 2, subtype 2) dated now, already read, with
 * the alert's emergency level and the read-receipt setting, whose body is "<date> - <title>". The
 * title is the alert type's own string (the one the provider also puts in the conversation name);
 * only the custom alert (type 4) adds a text, the configured custom text.
 */
object EmergencyMessageCreatorHelper {

    /**
     * The title of an emergency alert type (1 to 4), the start of its conversation's name and of its
     * message; any other type has an empty title.
     */
    @JvmStatic
    fun alertTitle(context: Context, alertType: Int): String = when (alertType) {
        1 -> context.getString(2132017506)
        2 -> context.getString(2132019194)
        3 -> context.getString(2132019283)
        4 -> context.getString(2132017509)
        else -> ""
    }

    @JvmStatic
    fun constructEmergencyMessage(threadId: String?, alertType: Int): MgmMessage {
        val context = SdkEnvironment.sdkState.context
        val message = MgmMessage()
        val currentTimeMillis = System.currentTimeMillis()
        val timestamp = currentTimeMillis.toString()
        val formattedDateTime = DateUtil.formatDateTime(context, currentTimeMillis)
        Logger.d(
            Pair.create("MessageCreatorHelper", "constructEmergencyMessage"),
            "MESSAGE",
            "formattedEmergencyDateTime = $formattedDateTime"
        )
        val title = alertTitle(context, alertType)
        val text = if (alertType == 4) EmergencyMessageSettings.getEmergencyMessageCustomText() else ""
        message._setBody(if (text.isEmpty()) "$formattedDateTime - $title" else "$formattedDateTime - $title $text")
        message._setUuid(UUID.randomUUID().toString())
        message._setBoxType(4)
        message._setMessageType(2)
        message._setMessageSubType(2)
        message._setLocalDate(timestamp)
        message._setServerDate(timestamp)
        message._setEmergencyMessageDate(timestamp)
        message._setRead(true)
        // The alert type is the emergency level, as the provider stores it on the thread.
        message._setEmergencyAlertLevel(alertType)
        message._setRequestReadReceipt(
            PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.DEFAULT_READ_RECEIPT_STATUS)
        )
        if (threadId != null) {
            message._setThreadId(threadId)
        }
        return message
    }
}
