/*
 * Creates a message thread for an emergency alert through EmergencyAlertProviderImpl and maps the
 * provider's result. On success with a thread id, it logs, starts emergency geolocation for that
 * thread with the SDK context and returns the id as an Int. A null id or a provider error both
 * return error code 3 with the same message.
 */
package emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.emergency.EmergencyAlertError
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import geolocation2.GeolocManager

internal suspend fun startEmergencyAlert(
    groupMembersList: List<STWRecipient>,
    alertType: Int
): ApiResult<Int> =
    when (val result =
        EmergencyAlertProviderImpl.createEmergencyMessageThreadEntity(groupMembersList, alertType)) {
        is ApiResult.Success<*> -> {
            // A Success with null data counts as a failure, since there is no thread id to
            // geolocate.
            if (result.data == null) {
                Logger.w(
                    Pair.create("EmergencyAlertProviderImpl", "startEmergencyAlert"), "EMERGENCY",
                    "Cannot create a thread for this emergency alert"
                )
                ApiResult.Error(
                    EmergencyAlertError(
                        3,
                        "Cannot create a thread for this emergency alert"
                    )
                )
            } else {
                Logger.d(
                    Pair.create("EmergencyAlertProviderImpl", "startEmergencyAlert"),
                    "EMERGENCY",
                    "emergency alert started successfully"
                )

                // Needs sdkState.context to be set; if it is null, the !! throws before any result
                // is returned.
                with(SdkEnvironment.sdkState.context!!) {
                    // Start the emergency geolocation for the created thread
                    GeolocManager.getInstance().launchEmergencyGeolocation(this,result.data.toString(),false,false, false)
                }
                // The cast expects the provider's data to be an Int thread id.
                ApiResult.Success(result.data as Int)
            }
        }
        is ApiResult.Error<*> -> {
            // The provider's error detail is dropped, so callers cannot tell this case from a null
            // thread id.
            Logger.w(
                Pair.create("EmergencyAlertProviderImpl", "startEmergencyAlert"),
                "EMERGENCY", "Cannot create a thread for this emergency alert"
            )
            ApiResult.Error(
                EmergencyAlertError(
                    3,
                    "Cannot create a thread for this emergency alert"
                )
            )
        }
    }
