/*
 * Starts an emergency conference call. It first checks that the feature is allowed and that a
 * configured emergency recipient list exists, then merges those recipients with the caller's,
 * builds a CallConfig and starts the call on the IO dispatcher. The result of
 * CallManager.startCall is returned unchanged. Only when a fallback callback was given and the
 * call succeeded does it also attach the callback, store the call's thread id and switch
 * geolocation into emergency mode.
 */
package emergency5

import android.util.Pair
import app.geolocation.GeolocationManager
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import utils.EmergencyCallUtils
import emergency4.EmergencyAlertProviderImpl
import geolocation2.GeolocManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EmergencyCallStarter(
    private val recipients: List<STWRecipient>?,
    private val destination: String,
    private val forceCall: Boolean,
    private val threadId: Int,
    private val fallbackCallback: FallbackCallback?
) {

    suspend fun start(): ApiResult<*> {
        val isEmergencyCallAllowed = EmergencyCallUtils.isEmergencyCallAllowed()
        Logger.d(Pair.create("EmergencyCallProviderImpl", "startEmergencyCall"), "EMERGENCY", "startEmergencyCall, isEmergencyCallAllowed = $isEmergencyCallAllowed")
        if (isEmergencyCallAllowed.not()) {
            Logger.w(Pair.create("EmergencyCallProviderImpl", "startEmergencyCall"), "EMERGENCY", "emergency call not allowed")
            // Error code 23 marks the feature as not allowed, while code 1 below marks a missing
            // recipient list.
            return ApiResult.Error<Nothing>(CallError(23, "Emergency call feature is not allowed"))
        }

        val emergencyCallRecipient = EmergencyCallUtils.getEmergencyCallRecipient()
        if (emergencyCallRecipient.isNullOrEmpty()) {
            Logger.w(Pair.create("EmergencyCallProviderImpl", "startEmergencyCall"), "EMERGENCY", "Emergency alert call destination is null")
            return ApiResult.Error<Nothing>(
                CallError(1, "Cannot start an emergency alert call : invalid recipient")
            )
        }
        val stwParticipants = recipients ?: emptyList()
        // The configured list is comma-separated: for example "group:5,+331@srv,+44" gives a group
        // with id 5, a single recipient +331 with srv as its second value, and a single +44 with
        // null. A group id that isn't numeric makes toLong throw NumberFormatException.
        val emergencyCallParticipants = emergencyCallRecipient.split(",").map {
            when {
                it.startsWith("group:") -> STWRecipientGroup(it.replace("group:", "").toLong(), null)
                it.contains("@") -> STWRecipientSingle(it.split("@")[0], it.split("@")[1])
                else -> STWRecipientSingle(it, null)
            }
        }
        val mergedParticipants = stwParticipants + emergencyCallParticipants
        // distinctBy keeps the first occurrence, so the caller's recipients win over configured
        // ones with the same group id or international number; other recipient types are compared
        // as whole objects.
        val uniqueParticipants = mergedParticipants.distinctBy {
            when (it) {
                is STWRecipientGroup -> it.groupId
                is STWRecipientSingle -> it.internationalNumber
                else -> it
            }
        }
        Logger.d(Pair.create("EmergencyCallProviderImpl", "startEmergencyCall"), "EMERGENCY", "recipients $uniqueParticipants")

        val forceEmergencyCall = EmergencyCallUtils.isAutomaticFloorControlEnabled()

        val applicationContext = SdkEnvironment.sdkState.context

        val callConfig = CallConfig(CallConfigBuilder(4, true).apply {
            participants = uniqueParticipants
            // The call is flagged as an emergency if the caller forced it or automatic floor
            // control is enabled.
            isEmergency = forceCall || forceEmergencyCall
            callPriority = threadId
            isMuted = true
            isSecure = CallManager.isSmartRoutingEnabled(applicationContext)
            isConference = true
            visitorId = destination
        })

        // startCall runs on the IO dispatcher, and the code after it resumes in the caller's
        // context.
        val result: ApiResult<*> = withContext(Dispatchers.IO) {
            CallManager.startCall(callConfig, applicationContext)
        }

        // Without a fallback callback the call still starts, but no geolocation or thread-id
        // bookkeeping happens.
        fallbackCallback?.let { fallBackCallback ->
            if (result is ApiResult.Success<*>) {
                (result.data as STWVCall?)?.let { data ->
                    Logger.d(Pair.create("EmergencyCallProviderImpl", "startEmergencyCall"), "EMERGENCY", "Emergency call started successfully")
                    EmergencyAlertProviderImpl.emergencyAlertMessageFromMainActivity()
                    val call = data as STWPTTCall
                    call.setFallBackCallBack(fallBackCallback)
                    // A call without a thread id keeps the fallback callback but starts no
                    // emergency geolocation; otherwise the thread id is stored as text before
                    // geolocation is launched for the same id.
                    call.threadId?.let { callThreadId ->
                        val intValue = callThreadId.toInt()
                        GeolocationManager.enableGeolocationEmergencyMode(SdkEnvironment.sdkState.context, true)
                        EmergencyCallUtils.setEmergencyAlertCallThreadId(intValue.toString())
                        GeolocManager.getInstance().launchEmergencyGeolocation(
                            SdkEnvironment.sdkState.context,
                            intValue.toString(),
                            true,
                            false,
                            false
                        )
                    }
                }
            }
        }
        return result
    }

}
