package app.emergency6

import android.util.Pair
import core.SdkEnvironment
import database.DatabaseProvider
import account.AccountManager
import emergency4.EmergencyAlertOffSender
import app.mybusiness.process.MediaOrRecipientLoader
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends an ambient listening alert-off message to the thread's recipients, except this device's
 * own number.
 */
class StopEmergencyAmbientListeningAlert(private val threadId: String) {
    /**
     * Returns an Error with code 6 on an empty id, null when the thread is missing or has no
     * group, and otherwise the sender's result.
     */
    suspend operator fun invoke() =
        if (!threadId.isNullOrEmpty()) {
            // toInt throws on a non-numeric id rather than falling into the empty-id branch.
            val ambientlisteningThread = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().findById(threadId.toInt())

            if (ambientlisteningThread != null) {
                Logger.d(
                    Pair.create(
                        "EmergencyAmbientListeningProviderImpl",
                        "stopEmergencyAmbientListeningAlert"
                    ),
                    "EMERGENCY",
                    "send ambientListening Alert Off in related thread with emergencyThread= $ambientlisteningThread"
                )
                val alerterNumber = ambientlisteningThread.alerterNumber
                // Alert-off is only sent for group threads; a thread with no group id yields null
                // and nothing is sent.
                if (!ambientlisteningThread.groupId.isNullOrEmpty()) {
                    val myNumber = AccountManager.getUserName(SdkEnvironment.sdkState.context)
                    Logger.d(
                        Pair.create(
                            "EmergencyAmbientListeningProviderImpl",
                            "stopEmergencyAmbientListeningAlert"
                        ),
                        "EMERGENCY",
                        "Remove my phone number from recipients"
                    )
                    // Recipients are loaded from both the thread's recipient ids and group contact
                    // ids before our own number is removed.
                    val recipients = withContext(Dispatchers.IO) {
                        MediaOrRecipientLoader(
                            1,
                            ambientlisteningThread.recipientIds,
                            ambientlisteningThread.groupContactIds
                        ).load() as List<STWRecipient>
                    }.filter {
                        if (it is STWRecipientSingle) {
                            myNumber != it.internationalNumber
                        } else {
                            true
                        }
                    }
                    withContext(Dispatchers.IO) {
                        // The current time is passed as the alert-off timestamp, with the thread's
                        // alerter number read before sending.
                        EmergencyAlertOffSender(
                            recipients, ambientlisteningThread,
                            "ambientlistening",
                            System.currentTimeMillis(),
                            alerterNumber
                        ).execute() as ApiResult<String>
                    }
                } else {
                    Logger.w(
                        Pair.create(
                            "EmergencyAmbientListeningProviderImpl",
                            "stopEmergencyAmbientListeningAlert"
                        ),
                        "EMERGENCY",
                        "Emergency related groupId is empty"
                    )
                    null
                }

            } else {
                Logger.w(
                    Pair.create(
                        "EmergencyAmbientListeningProviderImpl",
                        "stopEmergencyAmbientListeningAlert"
                    ),
                    "EMERGENCY",
                    "ambientListeningThread is null"
                )
                null
            }
        } else {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "stopEmergencyAmbientListeningAlert"
                ),
                "EMERGENCY",
                "thread entity is null or empty"
            )
            ApiResult.Error(EmergencyAlertError(6, "Thread id is empty"))
        }
}
