/*
 * Stores beacon readings in the local database and sends them in batches through SipManager, with
 * at most one batch request pending at a time. The pending request's UUID is kept in memory and in
 * preferences under "LastBeaconBatchRequestUUID", so a pending request still blocks sending after
 * the object is created again. sendNewBeaconData stores a record, rebuilds the batch and sends it
 * if nothing is pending. sendBatch queues the request, records its UUID, deletes the sent rows and
 * builds the next batch. handleRequestFailed clears the matching UUID and sends whatever batch is
 * current on a background coroutine.
 */
package com.dormeren.smartms.lib.core.service.beacon

import ac.BeaconData
import android.util.Pair
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger
import ef.MessageSendRequest
import ff.FailureHandler
import app.di.PreferenceStore
import java.util.UUID
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import database.DatabaseProvider
import org.json.JSONArray
import org.json.JSONObject
import qf.BeaconBatchMessage
import uf.SuccessHandler

object BeaconDataSender {

    /**
     * JSON objects parsed from the stored rows; stays null rather than empty when the query
     * returns null or an empty list, and sendBatch reads null as nothing to send.
     */
    private var batch: JSONArray? = null
    /**
     * Ids of the rows in batch, in the same order; these rows are deleted once the batch is
     * queued.
     */
    private var batchIds: ArrayList<Long>? = null

    /**
     * UUID of the batch request still pending; while it is non-null, sendBatch sends nothing.
     */
    private var processingRequestUUID: String? = null

    init {
        Logger.i(Pair.create("BeaconDataSender", "init"), "BEACON", "BeaconDataSender created")
        // Restores a request that was pending before this object was created, so init does not
        // send over it.
        processingRequestUUID = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("LastBeaconBatchRequestUUID", null)
        Logger.d(Pair.create("BeaconDataSender", "init"), "BEACON", "processingRequestUUID = $processingRequestUUID")
        constructNewBatch()
        //if no request is processing, send the data batch
        if (processingRequestUUID == null && batch != null) {
            sendBatch()
        }
    }

    @Synchronized
    fun constructNewBatch() {
        batch = null
        batchIds = null
        // The first argument matches the 2 that sendNewBeaconData stores with each record.
        val beacons = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context).beaconDao().getBatch(2, 10)
        if (beacons != null) {
            Logger.i(Pair.create("BeaconDataSender", "constructNewBatch"), "BEACON", "${beacons.size} Beacon data to add in the batch")
            for (beacon in beacons) {
                if (batch == null) {
                    batch = JSONArray()
                }
                batch!!.put(JSONObject(beacon.data))

                if (batchIds == null) {
                    batchIds = ArrayList()
                }
                batchIds!!.add(beacon.id!!)
            }
        } else {
            Logger.i(Pair.create("BeaconDataSender", "constructNewBatch"), "BEACON", "no beacon data to add in the batch")
        }
    }


    @Synchronized
    fun handleRequestFailed(requestUUID: String) {
        // A failure reported for any other UUID, such as an older request, is ignored.
        if (requestUUID == processingRequestUUID) {
            Logger.i(
                    Pair.create(
                            "BeaconDataSender",
                            "handleRequestFailed"
                    ), "BEACON", "Send new Beacon batch if exist"
            )
            processingRequestUUID = null
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("LastBeaconBatchRequestUUID", processingRequestUUID)
            // The failed batch's rows were already deleted when it was queued, so this sends the
            // batch built after it. Because sendBatch is synchronized, it waits until the current
            // caller releases the lock.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default) {
                sendBatch()
            }
        }
    }


    @Synchronized
    fun sendBatch() {
        if (processingRequestUUID == null) {
            if (batch != null) {
                Logger.i(Pair.create("BeaconDataSender", "sendBatch"), "BEACON", "Send new Beacon batch")
                Logger.d(
                        Pair.create(
                                "BeaconDataSender",
                                "sendBatch"
                        ), "BEACON", "Beacon batch Size = ${batch!!.length()}"
                )
                Logger.d(
                        Pair.create(
                                "BeaconDataSender",
                                "sendBeaconDataBatchRequest"
                        ), "BEACON", "send batch list : $batch"
                )

                val beaconMessage = BeaconBatchMessage(SdkEnvironment.sdkState.context, batch!!)
                val messageId = UUID.randomUUID().toString()
                beaconMessage.requestUUID = messageId
                val failureHandler = FailureHandler()
                val successHandler = SuccessHandler()
                // The request is queued before its UUID is stored, and both steps happen inside
                // the same synchronized call.
                SipManager.getInstance().addRequest(MessageSendRequest(beaconMessage, successHandler, failureHandler))

                processingRequestUUID = messageId
                // Persisted so that a restart still sees the batch as pending.
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("LastBeaconBatchRequestUUID", processingRequestUUID)

                //delete the beacons from db
                val beaconDao = DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context).beaconDao()
                // Rows are deleted as soon as the request is queued, not when delivery is
                // confirmed, so the next constructNewBatch reads only rows not yet sent.
                batchIds?.let { beaconDao.deleteBatch(it) }
                //construct new batch
                constructNewBatch()
            }
        } else {
            Logger.i(
                    Pair.create(
                            "BeaconDataSender",
                            "sendBatch"
                    ), "BEACON", "There is a batch already in SIP, need to wait to be sent"
            )
        }
    }


    @Synchronized
    fun sendNewBeaconData(beaconData: JSONObject) {
        Logger.d(Pair.create("BeaconDataSender", "sendNewBeaconData"), "BEACON", "beaconData = $beaconData")
        // The record holds the current time, the 2 that getBatch queries on, and the reading as
        // JSON text.
        val beaconDb = BeaconData(System.currentTimeMillis(), 2, beaconData.toString())
        DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context).beaconDao().insert(beaconDb)
        // Rebuilt so the new record can be part of the batch sent next.
        constructNewBatch()
        if (processingRequestUUID == null) {
            sendBatch()
        } else {
            Logger.i(
                    Pair.create(
                            "BeaconDataSender",
                            "sendNewBeaconData"
                    ), "BEACON", "A beacon data batch is already in SIP, waiting to be sent"
            )
        }
    }
}
