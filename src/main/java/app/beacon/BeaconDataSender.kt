package app.beacon

import account.response.ResponseResolver
import android.util.Pair
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.BeaconDataBatchRequest
import app.data.entity.GeoLocationDataEntity
import app.geolocation3.GeolocationManager
import geolocation4.toGeolocationData
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** Stores beacon data and sends it in batches. */
internal object BeaconDataSender {

    // UUID of the beacon batch request in progress, null when none is pending
    @Volatile
    var pendingRequestUUID: String? = null

    init {
        Logger.i(
            Pair.create("BeaconDataSender", "init"),
            "GEOLOC-BEACON",
            "BeaconDataSender created"
        )
        // At start-up, data left stored as confirmed is sent straight away. The UUID returned by
        // the send marks a batch as pending, which keeps sendNewBeaconData from starting a second
        // batch at the same time.
        pendingRequestUUID = ""
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // get any confirmed beacon data and send it right away
            pendingRequestUUID = constructNewBatch()?.let {
                sendBeaconDataBatchRequest(it.first)
            }
        }
    }

    /**
     * This function handles the failure of a specific request event.
     */
    fun onRequestFailed(requestUUID: String) {
        // A reply for any request other than the pending one is ignored. Without this check, a
        // late reply could clear the mark of a newer batch and let two batches run at once.
        if (requestUUID == pendingRequestUUID) {
            Logger.i(
                Pair.create("BeaconDataSender", "handleRequestFailed"),
                "GEOLOC-BEACON",
                "Send new Beacon batch if exist"
            )

            // Beacon batch could not be sent, send a new batch if exists
            pendingRequestUUID = ""
            // The pending mark stays set while the relaunch builds its batch. If nothing is stored,
            // constructNewBatch returns null and the UUID is set to null, so the next new data starts
            // a fresh batch.
            SdkEnvironment.mApplicationCoroutineScope.launch {
                // get any confirmed beacon data and send it right away
                pendingRequestUUID = constructNewBatch()?.let {
                    sendBeaconDataBatchRequest(it.first)
                }
            }
        }
    }

    /**
     * Saves the new beacon data to the DB and starts sending a batch
     * when no batch request is pending.
     */
    fun sendNewBeaconData(beaconData: JSONObject) {
        Logger.d(
            Pair.create("BeaconDataSender", "sendNewBeaconData"),
            "GEOLOC-BEACON",
            "beaconData = $beaconData"
        )
        val beaconDataString = beaconData.toString()

        // The entry is saved as type 2 with state "confirmed". These are the values that
        // constructNewBatch reads back, so changing either one would leave the entry unsent.
        GeoLocationDataEntity(System.currentTimeMillis(), beaconDataString, "confirmed", 2)
            .toGeolocationData()
            .run {
                GeolocationManager.insertGeolocationData(this)
            }

        // When a batch is already pending, the data only waits in storage. It goes out in a later
        // batch once onRequestSent or onRequestFailed runs.
        synchronized(this) {
            if (pendingRequestUUID == null) {
                pendingRequestUUID = ""
                SdkEnvironment.mApplicationCoroutineScope.launch {
                    // get any confirmed beacon data and send it right away
                    pendingRequestUUID = constructNewBatch()?.let {
                        sendBeaconDataBatchRequest(it.first)
                    }
                }
            }
        }
    }

    /**
     * This function handles the successful sending of a specific request event.
     */
    fun onRequestSent(requestUUID: String) {
        // This check has the same purpose as the one in onRequestFailed. It stops a reply to an
        // old request from restarting the batch cycle.
        if (requestUUID == pendingRequestUUID) {
            Logger.i(
                Pair.create("BeaconDataSender", "handleRequestSuccessfullySent"),
                "GEOLOC-BEACON",
                "Send new Beacon batch if exist"
            )

            // Beacon batch is sent, send another batch if exists
            pendingRequestUUID = ""
            SdkEnvironment.mApplicationCoroutineScope.launch {
                // get any confirmed beacon data and send it right away
                pendingRequestUUID = constructNewBatch()?.let {
                    sendBeaconDataBatchRequest(it.first)
                }
            }
        }
    }

    /**
     * Sends the beacon batch as a SIP request; its result comes back through BatchSendCallback.
     * Returns the request UUID, which marks the batch as pending.
     */
    fun sendBeaconDataBatchRequest(batch: JSONArray): String {
        val request = BeaconDataBatchRequest(SdkEnvironment.sdkState.context, batch)
        val requestUUID = UUID.randomUUID().toString()
        request.uuid = requestUUID
        SipManager.getInstance().addRequest(
            RequestContext(request, BatchSendCallback(requestUUID, 0), ResponseResolver(false))
        )
        return requestUUID
    }

    /**
     * Construct a new beacon batch containing at most 10 beacon data entries
     * together with the ids of these entries.
     */
    suspend fun constructNewBatch(): Pair<JSONArray, ArrayList<Long>>? {
        // load up to 10 stored entries of type 2, the type beacon data is saved with
        GeolocationManager.getGeolocationData(2, 10, null, true)?.run {
            // An empty list is handled like a null result: the method logs and returns null.
            if (isNotEmpty()) {
                Logger.i(
                    Pair.create("BeaconDataSender", "constructNewBatch"),
                    "GEOLOC-BEACON",
                    "$size Beacon data to add in the batch"
                )

                val batch = JSONArray()
                val beaconIdList = ArrayList<Long>()
                forEach {
                    // Each stored userData has to be a JSON object string, as written by
                    // sendNewBeaconData. A malformed row throws here and stops the whole batch.
                    batch.put(JSONObject(it.userData))
                    // Rows loaded from storage are expected to have an id, and a null id throws.
                    // The id list keeps the same order as the batch entries.
                    beaconIdList.add(it.id!!)
                }
                return Pair(batch, beaconIdList)
            }
        }
        Logger.i(
            Pair.create("BeaconDataSender", "constructNewBatch"),
            "GEOLOC-BEACON",
            "no beacon data to add in the batch"
        )
        return null
    }
}
