package app.emergency6

import android.util.Pair
import utils.EmergencyAmbientListeningPrefs
import core.SdkEnvironment
import database.DatabaseProvider
import account.AccountManager
import app.geolocation.GeolocationManager
import geolocation2.GeolocManager
import app.account.events.EmergencyHelper
import emergency3.EmergencyEventBus
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import app.voip2.StartCall
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts an ambient listening call to the configured emergency destination, excluding this
 * device's own number from the participants.
 */
class StartEmergencyAmbientListeningCall(
    private val visitorId: String,
    private val priority: Int
) {
    /**
     * Returns an Error with code 1 when the feature is disabled or no destination is stored;
     * otherwise returns whatever StartCall produced.
     */
    suspend operator fun invoke(): ApiResult<STWVCall?> {
        val isEmergencyAmbientListeningCallAllowed =
            EmergencyAmbientListeningPrefs.isEmergencyAmbientListeningCallAllowed
        Logger.d(
            Pair.create(
                "EmergencyAmbientListeningProviderImpl",
                "startEmergencyAmbientListeningCall"
            ),
            "EMERGENCY",
            "startEmergencyAmbientListeningCall, isEmergencyAmbientListeningCallAllowed = $isEmergencyAmbientListeningCallAllowed"
        )

        if (!isEmergencyAmbientListeningCallAllowed) {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "startEmergencyAmbientListeningCall"
                ),
                "EMERGENCY",
                "emergency ambient listening is not allowed"
            )
            return ApiResult.Error(
                CallError(
                    1,
                    "Emergency AmbientListening call feature is not allowed"
                )
            )
        }

        val destinationNumber =
            EmergencyAmbientListeningPrefs.destinationNumber
        if (destinationNumber.isNullOrEmpty()) {
            Logger.w(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "startEmergencyAmbientListeningCall"
                ),
                "EMERGENCY",
                "Emergency Ambient Listening destination is null"
            )
            return ApiResult.Error(
                CallError(
                    1,
                    "Cannot start an emergency ambient listening call : invalid recipient"
                )
            )
        }

        val myNumber = AccountManager.getUserName(SdkEnvironment.sdkState.context)
        Logger.d(
            Pair.create(
                "EmergencyAmbientListeningProviderImpl",
                "sendEmergencyAmbientListeningAlertOffRequest"
            ),
            "EMERGENCY",
            "Remove my phone number from recipients"
        )
        // Only single recipients whose international number equals ours are dropped; every other
        // recipient type is kept as is.
        val recipients = ArrayList(EmergencyHelper.getEmergencyRecipients(destinationNumber).filter {
            if (it is STWRecipientSingle) {
                myNumber != it.internationalNumber
            } else {
                true
            }
        })
        Logger.d(
            Pair.create(
                "EmergencyAmbientListeningProviderImpl",
                "startEmergencyAmbientListeningCall"
            ),
            "EMERGENCY",
            "recipients = $recipients"
        )

        val ambientThreadId = EmergencyAmbientListeningPrefs.ambientThreadId
        // the stored thread id is only reused while that thread is in alert state 3
        val threadIdToStart = if (ambientThreadId.isNotEmpty()) {
            // toInt throws if the stored id is not numeric; when the thread is missing or not in
            // state 3 the call starts with a null thread id.
            ambientThreadId.toInt().let {
                DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).threadDao().findById(it)
                    ?.takeIf { t -> t.emergencyAlertState == 3L }
                    ?.let { _ -> it }
            }
        } else null
        Logger.d(
            Pair.create(
                "EmergencyAmbientListeningProviderImpl",
                "startEmergencyAmbientListeningCall"
            ),
            "EMERGENCY",
            "start ambient listening call with threadId = $threadIdToStart"
        )

        val context = SdkEnvironment.sdkState.context
        // The call setup runs on the IO dispatcher; the surrounding checks and logging stay on the
        // caller's context.
        val callResult = withContext(Dispatchers.IO) {
            StartCall(
                CallConfig(CallConfigBuilder(7, true).apply {
                    this.participants = recipients
                    this.threadId = threadIdToStart
                    this.visitorId = this@StartEmergencyAmbientListeningCall.visitorId
                    this.callPriority = this@StartEmergencyAmbientListeningCall.priority
                    // The secure flag follows whether smart routing is enabled for this context.
                    this.isSecure = CallManager.isSmartRoutingEnabled(context)
                }),
                context
            ).invoke()
        }

        if (callResult is ApiResult.Success<*>) {
            Logger.d(
                Pair.create(
                    "EmergencyAmbientListeningProviderImpl",
                    "startEmergencyAmbientListeningCall"
                ),
                "EMERGENCY",
                " ambient listening call start successfully"
            )
            // Posts state 2 with the thread id chosen before the call, so it reads "null" when no
            // stored thread was reused, even if the call created one.
            EmergencyEventBus.dispatchEvent(
                EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged(
                    threadIdToStart.toString(), 2
                )
            )

            // Geolocation emergency mode and the stored thread id are only updated when the call
            // result carries a thread id; a success without one leaves both unchanged.
            (callResult.data as STWVCall?)?.threadId?.let { threadId ->
                val threadIdValue = threadId.toInt()

                // enable emergency geolocation
                GeolocationManager.enableGeolocationEmergencyMode(context, true)

                // set ambient listening thread id
                EmergencyAmbientListeningPrefs.ambientThreadId = threadIdValue.toString()

                // launch geolocation request
                GeolocManager.getInstance().launchEmergencyGeolocation(
                    context,
                    threadIdValue.toString(),
                    false,
                    false,
                    true
                )
            }
        }

        // Failures from StartCall are returned unchanged, with no state or event changes.
        return callResult
    }
}
