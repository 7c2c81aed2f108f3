/*
 * Routes the outcome of a batch SIP request back to the sender that built it, choosing the target
 * by the request type given at construction. Type 0 reports to BeaconDataSender, and every other
 * type reports to GeolocationDataSender. Success, error and failure each log a line and then
 * forward only the request UUID. The sender matches that UUID against its own pending state and
 * decides whether to start another batch.
 */
package app.beacon

import android.util.Pair
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender
import app.sip.request.BaseRequest
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger

/**
 * Result callback of the batch request identified by [pendingRequestUUID].
 * [requestType] 0 is a beacon batch, any other value a location batch.
 */
internal class BatchSendCallback(val pendingRequestUUID: String, val requestType: Int) : DataProvider(24) {

    /**
     * On success, type 0 clears the beacon pending mark through onRequestSent. Type 1 and any
     * other value both end in the same GeolocationDataSender call and differ only in the log
     * source name.
     */
    override fun onSuccess(data: Any?) {
        when (requestType) {
            0 -> {
                Logger.i(
                    Pair.create("BeaconDataSender", "sendBeaconDataBatchRequest"),
                    "GEOLOC-BEACON",
                    "BeaconBatch sent successfully!"
                )
                // onRequestSent compares this UUID with BeaconDataSender.pendingRequestUUID, so a
                // late callback for an older request changes nothing.
                BeaconDataSender.onRequestSent(pendingRequestUUID)
            }
            1 -> {
                Logger.d(
                    Pair.create("GeolocationDataSender", "sendBatch"),
                    "GEOLOC",
                    "LocationBatch sent successfully!"
                )
                GeolocationDataSender.handleRequestSuccessfullySent(pendingRequestUUID)
            }
            else -> {
                Logger.d(
                    Pair.create("GeolocationDataSender", "onSuccess"),
                    "GEOLOC",
                    "LocationBatch sent successfully!"
                )
                GeolocationDataSender.handleRequestSuccessfullySent(pendingRequestUUID)
            }
        }
    }

    /**
     * An error code and a failure text (onFailure below) lead to the same sender call. The error
     * value itself is only logged and never reaches the sender.
     */
    override fun onError(request: BaseRequest, error: Int) {
        when (requestType) {
            0 -> {
                Logger.e(
                    Pair.create("BeaconDataSender", "sendBeaconDataBatchRequest"),
                    "GEOLOC-BEACON",
                    "BeaconBatch not sent --> error =$error"
                )
                // If the UUID is still pending, onRequestFailed relaunches batch construction. Any
                // beacon data still stored is then picked up by a new request with a fresh UUID.
                BeaconDataSender.onRequestFailed(pendingRequestUUID)
            }
            1 -> {
                Logger.e(
                    Pair.create("GeolocationDataSender", "sendBatch"),
                    "GEOLOC",
                    "LocationBatch not sent --> error =$error"
                )
                GeolocationDataSender.handleRequestFailed(pendingRequestUUID)
            }
            else -> {
                Logger.e(
                    Pair.create("GeolocationDataSender", "onError"),
                    "GEOLOC",
                    "LocationBatch not sent --> error =$error"
                )
                GeolocationDataSender.handleRequestFailed(pendingRequestUUID)

            }
        }
    }

    /**
     * Failure text from the transport is only logged. The forwarding matches onError, so both
     * paths leave the sender in the same state.
     */
    override fun onFailure(data: String) {
        when (requestType) {
            0 -> {
                Logger.e(
                    Pair.create("BeaconDataSender", "sendBeaconDataBatchRequest"),
                    "GEOLOC-BEACON",
                    "BeaconBatch not sent --> failure = $data"
                )
                BeaconDataSender.onRequestFailed(pendingRequestUUID)
            }
            1 -> {
                Logger.e(
                    Pair.create("GeolocationDataSender", "sendBatch"),
                    "GEOLOC",
                    "LocationBatch not sent --> failure = $data"
                )
                GeolocationDataSender.handleRequestFailed(pendingRequestUUID)
            }
            else -> {
                Logger.e(
                    Pair.create("GeolocationDataSender", "onFailed"),
                    "GEOLOC",
                    "LocationBatch not sent --> failure = $data"
                )
                GeolocationDataSender.handleRequestFailed(pendingRequestUUID)

            }
        }
    }
}
