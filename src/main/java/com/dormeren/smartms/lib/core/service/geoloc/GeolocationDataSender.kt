/*
 * Keeps location records in the database and ships them over SIP in batches, with at most one
 * batch request pending at a time. Rows saved by saveNewGeolocationData are loaded by
 * constructNewBatch into the shared batchData and batchIds pair. sendBatch then queues that batch,
 * records its UUID as pendingRequestUuid, deletes the sent rows and prepares the next batch. The
 * SIP callbacks clear pendingRequestUuid when their UUID matches and trigger the next send. The
 * pending UUID and the last send time are mirrored in preferences so the object's initializer can
 * resume after a restart.
 */
package com.dormeren.smartms.lib.core.service.geoloc

import android.util.Pair
import core.SdkEnvironment
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import app.data.entity.GeoLocationDataEntity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import app.di.PreferenceStore
import app.sip.request2.SubscriberDataBatchRequest
import app.sip.request.BaseRequest
import account.response.ResponseResolver
import app.sip.RequestContext
import com.dormeren.smartms.lib.core.data.provider.DataProvider

/**
 * Stores geolocation data and sends it in batches over SIP.
 */
object GeolocationDataSender {

    /**
     * JSON objects of the next batch; stays null when no rows were found, which sendBatch treats
     * as nothing to send.
     */
    @JvmField
    var batchData: JSONArray? = null
    /**
     * Timestamps of the same rows, in the same order as batchData; used to delete those rows once
     * the batch is queued.
     */
    @JvmField
    var batchIds: ArrayList<Long>? = null
    /**
     * UUID of the batch request awaiting a result; while non-null, sendBatch only logs and waits,
     * and it is persisted so the wait survives a restart.
     */
    @JvmField
    var pendingRequestUuid: String? = null
    /**
     * Millis of the last timeToSend call, passed to the batch query; -1 means no send time was
     * ever recorded.
     */
    @JvmField
    var lastTimeToSend: Long = -1L

    /**
     * Runs on first access to the object and restores the persisted state. A batch is rebuilt only
     * when a send time was stored (lastTimeToSend > 0), and it is sent only when no request UUID
     * was left pending.
     */
    init {
        Logger.i(
            Pair.create("GeolocationDataSender", "init"),
            "GEOLOC",
            "GeolocationDataSender created"
        )
        pendingRequestUuid = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString(
            "LastGeolocationBatchRequestUUID",
            null
        )
        Logger.d(
            Pair.create("GeolocationDataSender", "init"),
            "GEOLOC",
            "processingRequestUUID = $pendingRequestUuid"
        )
        lastTimeToSend = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(
            "LastTimeToSendGeolocationBatch",
            -1L
        )
        Logger.d(Pair.create("GeolocationDataSender", "init"), "GEOLOC", "lastTimeToSend = $lastTimeToSend")

        if (lastTimeToSend > 0) {
            constructNewBatch()
        }
        if (pendingRequestUuid == null && batchData != null) {
            sendBatch()
        }
    }

    /**
     * Stores a location data entry in the database. [status] is "confirmed" (read by the batches) or
     * "pending" (a position taken while a beacon event is still pending); the rows are of type 1.
     */
    fun saveNewGeolocationData(status: String, locationData: JSONObject) {
        Logger.d(
            Pair.create("GeolocationDataSender", "saveNewGeoLocationData"),
            "GEOLOC",
            "locationData = $locationData"
        )
        // The row's timestamp is the current time in millis; constructNewBatch later collects
        // these timestamps so the rows can be deleted after sending.
        val geolocationEntity =
            GeoLocationDataEntity(System.currentTimeMillis(), locationData.toString(), status, 1)
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao().insertGeolocationData(geolocationEntity)
    }

    /**
     * add in the batch the stored location data
     */
    fun constructNewBatch() {
        // Both fields are reset first, so a null or empty result leaves batchData null rather than
        // keeping the previous batch.
        batchData = null
        batchIds = null
        val entities =
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao().getBatchEntities(lastTimeToSend, 1, 10)
        if (entities != null) {
            Logger.i(
                Pair.create("GeolocationDataSender", "constructNewBatch"),
                "GEOLOC",
                "${entities.size} location to add in the batch"
            )
            // The containers are created lazily on the first row: for 3 rows, batchData gets 3
            // parsed objects and batchIds the 3 matching timestamps; with 0 rows both stay null.
            // JSONObject throws JSONException if a stored row is not valid JSON.
            for (entity in entities) {
                batchData = batchData ?: JSONArray()
                batchData?.put(JSONObject(entity.userData))
                batchIds = batchIds ?: ArrayList()
                batchIds?.add(entity.timestamp)
            }
        } else Logger.i(
            Pair.create("GeolocationDataSender", "constructNewBatch"),
            "GEOLOC",
            "no location to add in the batch"
        )

    }

    /**
     * Queues the current batch as one SIP request unless another batch is still pending; with
     * batchData null it does nothing.
     */
    fun sendBatch() {
        if (pendingRequestUuid == null) {
            batchData?.let {
                Logger.i(
                    Pair.create("GeolocationDataSender", "sendBatch"),
                    "GEOLOC",
                    "Send new Geolocation batch"
                )
                Logger.d(
                    Pair.create("GeolocationDataSender", "sendBatch"),
                    "GEOLOC",
                    "Geolocation batch Size = ${it.length()}"
                )
                val sipMessage = SubscriberDataBatchRequest(
                        SdkEnvironment.sdkState.context,
                        it
                )

                // A fresh UUID ties the callback's result to this request; the handlers act on a
                // result only while its UUID equals pendingRequestUuid.
                val requestUUID = UUID.randomUUID().toString()
                sipMessage.uuid = requestUUID
                val options = ResponseResolver(false)

                val callback = SendBatchCallback(requestUUID)
                SipManager.getInstance()
                    .addRequest(RequestContext(sipMessage, callback, options))
                // Set in memory and in preferences, so further sendBatch calls and a restarted
                // process both wait for this request's outcome.
                pendingRequestUuid = requestUUID
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(
                    "LastGeolocationBatchRequestUUID",
                    pendingRequestUuid
                )
                val geolocationDao = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao()
                // The sent rows are deleted as soon as the request is queued, so the rebuild below
                // cannot pick them up again.
                batchIds?.let {
                    geolocationDao.deleteSentTimestamps(it)
                }
                // The next batch is prepared right away; it goes out when the pending request
                // completes and a handler calls sendBatch.
                constructNewBatch()
            }
        } else {
            Logger.i(
                Pair.create("GeolocationDataSender", "sendBatch"),
                "GEOLOC",
                "There is a batch already in SIP, need to wait to be sent"
            )
        }
    }

    /**
     * Sends the stored positions now: the send time is recorded (in memory and as
     * "LastTimeToSendGeolocationBatch"), then the batch is built from the stored rows and sent
     * unless one is already in flight. The database work runs on the IO dispatcher.
     */
    fun timeToSend() {
        lastTimeToSend = System.currentTimeMillis()
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong(
            "LastTimeToSendGeolocationBatch",
            lastTimeToSend
        )
        Logger.i(Pair.create("GeolocationDataSender", "timeToSend"), "GEOLOC", "lastTimeToSend = $lastTimeToSend")
        // Database queries and SIP queuing run on the IO dispatcher; the call itself returns once
        // the time is saved.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // While a request is pending, the batch prepared after the last send is kept, and
            // sendBatch only logs that it must wait.
            if (pendingRequestUuid == null) {
                constructNewBatch()
            }
            sendBatch()
        }
    }

    /** The tracking service started: positions stored before the start go out now. */
    fun onGeolocationServiceStarted(context: android.content.Context) {
        Logger.i(Pair.create("GeolocationDataSender", "onGeolocationServiceStarted"), "GEOLOC", "geolocation service started")
        timeToSend()
    }

    /** The tracking service stopped: the positions still stored are sent so none waits for the next start. */
    fun onGeolocationServiceStopped(context: android.content.Context) {
        Logger.i(Pair.create("GeolocationDataSender", "onGeolocationServiceStopped"), "GEOLOC", "geolocation service stopped")
        timeToSend()
    }

    /**
     * Sends the given location data right away, outside the batch.
     */
    fun sendGeolocationDataImmediately(locationData: JSONObject) {
        Logger.i(
            Pair.create("GeolocationDataSender", "sendGeolocationDataImmediately"),
            "GEOLOC",
            "need to send Geolocation batch immediately"
        )
        // A one-element array reuses the batch request format; this path leaves batchData,
        // batchIds and pendingRequestUuid untouched.
        val batchData = JSONArray()
        batchData.put(locationData)
        val sipMessage = SubscriberDataBatchRequest(
            SdkEnvironment.sdkState.context, batchData
        )
        val requestUUID = UUID.randomUUID().toString()
        sipMessage.uuid = requestUUID
        val options = ResponseResolver(false)
        // This request's UUID never becomes pendingRequestUuid, so the shared handlers that this
        // callback reaches leave the batch state unchanged.
        val callback = SendImmediateCallback(requestUUID)
        SipManager.getInstance().addRequest(RequestContext(sipMessage, callback, options))
    }

    fun handleRequestFailed(requestUUID: String) {
        // Only the result of the pending batch request counts; results carrying any other UUID are
        // ignored.
        if (requestUUID == pendingRequestUuid) {
            Logger.i(
                Pair.create("GeolocationDataSender", "handleRequestFailed"),
                "GEOLOC",
                "Send new Geolocation batch if exist"
            )
            // Clearing the pending UUID in memory and in preferences unblocks sendBatch; the batch
            // prepared earlier is then sent on the IO dispatcher.
            pendingRequestUuid = null
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(
                "LastGeolocationBatchRequestUUID",
                null
            )
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                sendBatch()
                constructNewBatch()
            }
        }
    }

    /**
     * Follows the same steps as handleRequestFailed: a matching UUID clears the pending state, and
     * the prepared batch, if any, is sent next.
     */
    fun handleRequestSuccessfullySent(requestUUID: String) {
        if (requestUUID == pendingRequestUuid) {
            Logger.i(
                Pair.create("GeolocationDataSender", "handleRequestSuccessfullySent"),
                "GEOLOC",
                "Send new Geolocation batch if exist"
            )
            pendingRequestUuid = null
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString(
                "LastGeolocationBatchRequestUUID",
                null
            )
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                sendBatch()
                constructNewBatch()
            }
        }
    }

    /**
     * Routes the outcome of one batch request back to the handlers by its UUID; onFailure and
     * onError both count as a failed request.
     */
    class SendBatchCallback(val requestUUID: String) : DataProvider() {
        override fun onSuccess(success: Any?) {
            // The cast throws ClassCastException if the result is non-null and not a String.
            success as String?
            Logger.d(Pair.create("GeolocationDataSender", "sendBatch"), "GEOLOC", "LocationBatch sent successfully!")
            handleRequestSuccessfullySent(requestUUID)
        }

        override fun onFailure(failure: String?) {
            failure as String?
            Logger.e(
                Pair.create("GeolocationDataSender", "sendBatch"),
                "GEOLOC",
                "LocationBatch not sent --> failure = $failure"
            )
            handleRequestFailed(requestUUID)

        }

        override fun onError(sipMessage: BaseRequest?, error: Int) {
            Logger.e(
                Pair.create("GeolocationDataSender", "sendBatch"),
                "GEOLOC",
                "LocationBatch not sent --> error =$error"
            )
            handleRequestFailed(requestUUID)
        }


    }

    /**
     * Routes an immediate send's outcome to the same handlers, using that request's own UUID.
     */
    class SendImmediateCallback(val requestUUID: String) : DataProvider() {
        override fun onSuccess(success: Any?) {
            success as String?
            Logger.d(Pair.create("GeolocationDataSender", "onSuccess"), "GEOLOC", "LocationBatch sent successfully!")
            handleRequestSuccessfullySent(requestUUID)
        }

        override fun onFailure(failure: String?) {
            failure as String?
            Logger.e(
                Pair.create("GeolocationDataSender", "onFailed"),
                "GEOLOC",
                "LocationBatch not sent --> failure = $failure"
            )
            handleRequestFailed(requestUUID)
        }

        override fun onError(sipMessage: BaseRequest?, error: Int) {
            Logger.e(
                Pair.create("GeolocationDataSender", "onError"),
                "GEOLOC",
                "LocationBatch not sent --> error =$error"
            )
            handleRequestFailed(requestUUID)
        }


    }
}
