/*
 * Runs the SDK's background suspend work: sending beacon and geolocation batches through SIP,
 * polling operational statuses, retrying role icon downloads, fetching favorite channel ids over
 * HTTP, and reading or raising emergency alerts. Each batch kind is guarded by a pending request
 * UUID kept on its sender object (BeaconDataSender or GeolocationDataSender). This object sets
 * that UUID when it queues a request and never clears it, so while it is set every later send of
 * that kind returns early. For geolocation, GeolocationDataSender.constructNewBatch must run
 * before batchData and batchIds are read, because it is what fills them.
 */
package app.beacon

import account.AccountManager
import account.response.ResponseResolver
import android.util.Pair
import app.mybusiness.TokenParams
import app.async.tasks.TaskContinuation
import app.flow.dispatch.DispatchFlow
import app.contacts.query.ContactQueries
import app.messaging2.IndexedFlow
import beacon.BeaconEventDispatcher
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.BeaconDataBatchRequest
import app.sip.request2.GeolocationBatchRequest
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.data.sync.item.FavoritesChannelsIds
import com.dormeren.smartms.lib.logger.Logger
import app.giphy.util.ContactsUpdater
import core.SdkEnvironment
import database.DatabaseProvider
import emergency.EmergencyDatabaseHelper
import emergency.alert.SendEmergencyAlertTask
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.json.GsonBuilderHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import device2.NetworkComponent
import device2.NetworkManager
import app.valviro.state.OperationalStatusDBHelper
import app.status.OperationalStatus
import picture.RoleIconPictureDownloader
import app.sync.suspend.RoleIconDbHelper
import java.util.UUID

/**
 * Background coroutine tasks for beacon and geolocation batches, operational
 * status, role icons, favorite channels and emergency alerts.
 */
internal object BackgroundTaskRunner {

    /**
     * Sends a beacon event batch to the server.
     */
    suspend fun sendBeaconBatchInBackground() {
        // Every public beacon entry point is identical: it moves to Dispatchers.IO so the JSON,
        // database and queueing work stays off the caller's dispatcher, then drops whatever
        // sendBeaconBatch returns.
        withContext(Dispatchers.IO) {
            sendBeaconBatch()
        }
    }

    /**
     * Sends a beacon event batch to the server.
     */
    suspend fun sendBeaconBatchInBackgroundRetry() {
        withContext(Dispatchers.IO) {
            sendBeaconBatch()
        }
    }

    /**
     * Sends a beacon event batch to the server.
     */
    suspend fun sendBeaconBatchInBackgroundOnce() {
        withContext(Dispatchers.IO) {
            sendBeaconBatch()
        }
    }

    /**
     * Sends a beacon event batch to the server.
     */
    suspend fun sendBeaconBatchInBackgroundLater() {
        withContext(Dispatchers.IO) {
            sendBeaconBatch()
        }
    }

    /**
     * Builds a new beacon batch and hands it to SIP; returns null when there is nothing to send.
     */
    private suspend fun sendBeaconBatch(): Unit? {
        // Check if there's already a pending request
        if (BeaconDataSender.pendingRequestUUID != null) {
            Logger.i(
                Pair.create("BeaconDataSender", "sendBatch"),
                "GEOLOC-BEACON",
                "There is already a beacon batch in SIP queue, need to wait to be sent"
            )
            // This returns Unit rather than null, so "skipped because a batch is already queued"
            // differs from "nothing to send" (null). The public wrappers ignore the value either
            // way.
            return Unit
        }

        // Construct and send the batch
        val batchData = BeaconDataSender.constructNewBatch() ?: return null
        // The first element is used as a JSON array of message events (length and getJSONObject),
        // and the second holds the ids whose timestamps are removed at the end. The ids may be
        // null, which is checked further down.
        val batchList = batchData.first
        val batchIds = batchData.second

        Logger.i(
            Pair.create("BeaconDataSender", "sendBatch"),
            "GEOLOC-BEACON",
            "Send new Beacon batch"
        )
        Logger.d(
            Pair.create("BeaconDataSender", "sendBatch"),
            "GEOLOC-BEACON",
            "Beacon batch Size = ${batchList.length()}"
        )
        Logger.d(
            Pair.create("BeaconDataSender", "sendBeaconDataBatchRequest"),
            "GEOLOC-BEACON",
            "send batch list : $batchList"
        )

        // Create request
        val request = BeaconDataBatchRequest(
            SdkEnvironment.sdkState.context,
            batchList
        )
        // This fresh random UUID is given to BatchSendCallback and then stored as
        // pendingRequestUUID, so the callback and the guard above both refer to the same request.
        request.uuid = UUID.randomUUID().toString()

        val responseResolver = ResponseResolver(false)
        // The beacon path passes 0 to BatchSendCallback and the geolocation path passes 1.
        // Otherwise the two paths build their RequestContext the same way, with a
        // ResponseResolver(false).
        val requestSenderParams = RequestContext(
            request,
            BatchSendCallback(request.uuid, 0),
            responseResolver
        )

        // Send the request
        SipManager.getInstance().addRequest(requestSenderParams)

        // Track pending request
        BeaconDataSender.pendingRequestUUID = request.uuid

        // An enter or present event in the batch clears the pending geolocation data
        outer@ for (i in 0 until batchList.length()) {
            // Each event must carry a "BeaconsList" array and each beacon a string "Event". The
            // getJSONArray and getString calls throw if a key is missing.
            val messageEvent = batchList.getJSONObject(i)
            val beaconsList = messageEvent.getJSONArray("BeaconsList")
            for (j in 0 until beaconsList.length()) {
                val beacon = beaconsList.getJSONObject(j)
                if (beacon.getString("Event") == "enter" || beacon.getString("Event") == "present") {
                    Logger.i(
                        Pair.create("GeolocationDataSenderCoordinatorImpl", "deletePendingLocations"),
                        "GEOLOC",
                        "delete location with status pending"
                    )
                    Logger.d(
                        Pair.create("GeolocationProviderImpl", "deleteGeolocationDataPending"),
                        "GEOLOCATION_WHERE_ARE_YOU",
                        "delete geolocation data with status pending"
                    )
                    DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
                        .geolocationDataDao()
                        .deleteGeolocationDataPending()
                    // The labelled break leaves both loops at the first match, so pending
                    // geolocation rows are deleted at most once per batch. For example, with
                    // beacon events exit, present, enter, the delete runs on present and enter is
                    // never examined.
                    break@outer
                }
            }
        }

        // When no ids came with the batch, the request has already been queued and marked pending,
        // but no sent timestamps are deleted and the method returns null.
        if (batchIds == null) return null
        val db = DatabaseProvider.getInstance(
            SdkEnvironment.sdkState.context
        )
        db.geolocationDataDao().deleteSentTimestamps(batchIds)
        return Unit
    }

    /**
     * Sends a geolocation data batch to the server.
     */
    suspend fun sendGeolocationBatchInBackground() {
        withContext(Dispatchers.IO) {
            sendGeolocationBatch()
        }
    }

    /**
     * Sends a geolocation data batch to the server.
     */
    suspend fun sendGeolocationBatchInBackgroundRetry() {
        withContext(Dispatchers.IO) {
            sendGeolocationBatch()
        }
    }

    /**
     * Sends a geolocation data batch to the server.
     */
    suspend fun sendGeolocationBatchInBackgroundOnce() {
        withContext(Dispatchers.IO) {
            sendGeolocationBatch()
        }
    }

    /**
     * Builds a new geolocation batch and hands it to SIP; returns null when there is nothing to send.
     */
    private suspend fun sendGeolocationBatch(): Unit? {
        // Check if there's already a pending request
        if (GeolocationDataSender.pendingRequestUuid != null) {
            Logger.i(
                Pair.create("GeolocationDataSender", "sendBatch"),
                "GEOLOC",
                "There is a batch already in SIP, need to wait to be sent"
            )
            return Unit
        }

        // Construct the batch
        GeolocationDataSender.constructNewBatch()

        // constructNewBatch returns nothing and fills GeolocationDataSender.batchData and batchIds
        // instead. If it produced no data, nothing is queued and the pending UUID stays unset.
        val batchData = GeolocationDataSender.batchData ?: return null
        Logger.i(
            Pair.create("GeolocationDataSender", "sendBatch"),
            "GEOLOC",
            "Send new Geolocation batch"
        )
        Logger.d(
            Pair.create("GeolocationDataSender", "sendBatch"),
            "GEOLOC",
            "Geolocation batch Size = ${batchData.length()}"
        )

        // Create request
        val context = SdkEnvironment.sdkState.context
        val request = GeolocationBatchRequest(
            context,
            batchData
        )
        request.uuid = UUID.randomUUID().toString()

        val responseResolver = ResponseResolver(false)
        // Unlike the beacon path, this path records the pending UUID before queuing the request
        // rather than after.
        val requestSenderParams = RequestContext(
            request,
            BatchSendCallback(request.uuid, 1),
            responseResolver
        )

        // Track pending request
        GeolocationDataSender.pendingRequestUuid = request.uuid

        // Send the request
        SipManager.getInstance().addRequest(requestSenderParams)

        // When batchIds is null, the request is still queued and marked pending, but no timestamps
        // are deleted.
        val batchIds = GeolocationDataSender.batchIds ?: return null
        val db = DatabaseProvider.getInstance(
            SdkEnvironment.sdkState.context
        )
        db.geolocationDataDao().deleteSentTimestamps(batchIds)
        return Unit
    }

    /**
     * Waits until the next send time, then sends a geolocation batch.
     */
    suspend fun scheduleGeolocationBatch() {
        // Get the last time to send from GeolocationDataSender
        val timeToSend = GeolocationDataSender.lastTimeToSend

        // Wait until the scheduled time
        BeaconEventDispatcher.waitFor(timeToSend)

        // Check if there's a pending request
        if (GeolocationDataSender.pendingRequestUuid != null) {
            // The pending UUID is checked again after the wait because a batch may have been
            // queued meanwhile. sendGeolocationBatch repeats the same check, so this one only
            // changes which log line appears.
            Logger.i(
                Pair.create("GeolocationDataSender", "timeToSend"),
                "GEOLOC",
                "A geolocation data batch is already in SIP, waiting to be sent"
            )
            return
        }

        // Send the batch
        withContext(Dispatchers.IO) {
            sendGeolocationBatch()
        }
    }

    /**
     * Collects the contact flow of the account phone number.
     */
    suspend fun collectAccountPhoneNumberTasks() {
        val context = SdkEnvironment.sdkState.context
        val accountPhoneNumber = AccountManager.getUserName(context)

        // An empty account user name gives a null flow. The safe call below then returns at once
        // without collecting anything.
        val contactFlow = if (accountPhoneNumber.isEmpty()) {
            null
        } else {
            val query = ContactQueries.queryContactsByNumber(context, accountPhoneNumber)

            val database = DatabaseProvider.getInstance(context)
            val contact = database.contactDao().observeContactsFlow(query)

            // The contact query flow is wrapped first in IndexedFlow and then in DispatchFlow
            // before it is collected.
            DispatchFlow(
                IndexedFlow(contact, 7),
                4
            )
        }

        // collectLatest hands each emitted contact list to TaskContinuation and cancels the
        // previous handling when a newer value arrives. The call suspends for as long as the flow
        // keeps emitting.
        contactFlow?.collectLatest(TaskContinuation(2, null))
    }

    /**
     * Gets all operational statuses from the database.
     */
    suspend fun getAllOperationalStatus(): List<OperationalStatus> {
        // Both status getters forward directly to OperationalStatusDBHelper and add no filtering
        // or dispatcher switch.
        return OperationalStatusDBHelper.getAllOperationalStatus()
    }

    /**
     * Gets allowed operational status list.
     */
    suspend fun getAllowedOperationalStatusList(): List<OperationalStatus> {
        return OperationalStatusDBHelper.getAllowedOperationalStatusList()
    }

    /**
     * Retries downloading role icon pictures if needed.
     */
    suspend fun retryDownloadRoleIconPicturesIfNeeded() {
        val roleIconProvider = RoleIconDbHelper.getRoleIconsToBeDownloaded()

        // With no icons left to fetch, the network receiver is unregistered so network changes
        // stop triggering retries.
        if (roleIconProvider.isEmpty()) {
            // Unregister network receiver when no more icons to download
            NetworkManager.getInstance().unregisterNetworkReceiver(
                NetworkComponent.RoleIconPicture
            )
            return
        }

        // When IM sending is unavailable, no download is attempted. Instead a receiver is
        // registered under NetworkComponent.RoleIconPicture to bring the work back once the
        // network changes.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(
                Pair.create("RoleIconPictureDownloadSync", "retryDownloadRoleIconPicturesIfNeeded"),
                "ROLE_ICON|PICTURE_DOWNLOAD",
                "listen to network until become available then start retry download RoleIcon Picture"
            )
            // Register network receiver to retry when network is available
            NetworkManager.getInstance().registerNetworkReceiver(
                NetworkComponent.RoleIconPicture
            )
        } else {
            // Network is available, download the icons
            NetworkManager.getInstance().unregisterNetworkReceiver(
                NetworkComponent.RoleIconPicture
            )

            // Downloads run one after another in list order, and the receiver was already
            // unregistered, so the network is not watched during the loop.
            for (roleIcon in roleIconProvider) {
                Logger.d(
                    Pair.create("RoleIconPictureDownloadSync", "retryDownloadRoleIconPicturesIfNeeded"),
                    "ROLE_ICON|PICTURE_DOWNLOAD",
                    "retryDownloadRoleIconPicturesIfNeeded : (timestamp = ${roleIcon.pictureTimeStamp})"
                )
                RoleIconPictureDownloader.downloadPicture(roleIcon)
            }
        }
    }

    /**
     * Retrieves the list of favorites channels ids from the server.
     */
    suspend fun getFavoritesChannelsIds() {
        // This default result is only used when an exception is thrown. The catch block sets code
        // 19 on it, so the check below then rejects it.
        var httpResult = HttpResult()
        try {
            Logger.d(
                Pair.create("GetFavoriteChannelRequest", "execute"),
                "NETWORK|HTTP",
                "executeHttpRequest"
            )
            // Create and execute HTTP request to get user settings
            val url = ContactsUpdater.getBaseUrl()?.append("/get_user_settings")?.toString()
            Logger.d(
                Pair.create("GetFavoriteChannelRequest", "execute"),
                "NETWORK|HTTP",
                "url  = $url"
            )
            // A null base URL gives a null url string, which is still passed to TokenParams and
            // used for the GET.
            var executedResult = HttpRequestWrapper(1).performRequest(
                "GET",
                null,
                null,
                true,
                TokenParams(url)
            )
            val result = executedResult?.data?.toString()

            Logger.d(
                Pair.create("GetFavoriteChannelRequest", "execute"),
                "NETWORK|HTTP",
                "http request executed httpResult: $executedResult"
            )
            Logger.d(
                Pair.create("GetFavoriteChannelRequest", "execute"),
                "NETWORK|HTTP",
                "http request executed result: $result"
            )

            // Response code 19 marks a failed request
            if (executedResult == null) {
                executedResult = HttpResult()
                // A null result from performRequest becomes a new HttpResult with code 19, so the
                // null case and the exception case are rejected the same way.
                executedResult.responseCode = 19
            }
            httpResult = executedResult
        } catch (e: Exception) {
            Logger.e(
                Pair.create("GetFavoriteChannelRequest", "execute"),
                e,
                "NETWORK|HTTP",
                "Error"
            )
            httpResult.responseCode = 19
        }

        Logger.i(
            Pair.create("CallManagerKt", "getFavoritesChannelsIds"),
            "VOIP",
            "retrieve the list of favorites channels ids from the server"
        )

        // Response code 17 marks a successful request
        if (httpResult.responseCode != 17) return

        // Only code 17 gets this far. Any other code, including 19 from a null result or an
        // exception, returns after logging without touching the database.
        val data = httpResult.data
        Logger.d(
            Pair.create("CallManagerKt", "getFavoritesChannelsIds"),
            "VOIP",
            "data = $data"
        )

        try {
            // A null body or a body whose text is empty ends the method without parsing.
            if (data == null || data.toString().isEmpty()) {
                Logger.d(
                    Pair.create("CallManagerKt", "getFavoritesChannelsIds"),
                    "VOIP",
                    "data is null or empty"
                )
                return
            }

            // Parse the JSON data into FavoritesChannelsIds objects
            val gsonBuilder = GsonBuilderHelper().create()
            val itemListType = Array<FavoritesChannelsIds>::class.java
            // The whole body is parsed as an array of FavoritesChannelsIds, so it must be a JSON
            // array at the top level.
            val itemList = gsonBuilder.fromJson(itemListType, data.toString())

            // A null or empty array means no update is made.
            if (itemList == null || itemList.isEmpty()) return

            val database = DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).favoriteChannelDao()

            // Get the first item and save its favorites channels IDs
            val favoritesChannels = itemList[0].FavoritesChannels
            // Only the first array element is saved. For a body of [{A},{B}], only A's
            // FavoritesChannels reach updateFavoriteChannels.
            val result = database.updateFavoriteChannels(favoritesChannels)

            Logger.d(
                Pair.create("CallManagerKt", "getFavoritesChannelsIds"),
                "VOIP",
                "result = $result"
            )
        } catch (e: Exception) {
            // Parse and database errors are logged only. The method returns normally and the
            // caller cannot tell this case from success.
            Logger.e(
                Pair.create("CallManagerKt", "getFavoritesChannelsIds"),
                "VOIP",
                "An exception occurred while trying to parse the data = $e"
            )
        }
    }

    /**
     * Suspend function that gets numbers in emergency state from the database.
     */
    suspend fun getNumbersInEmergencyState(): List<Pair<String, Int>>? {
        val emergencyAlertMessagesByFromPhoneNumbers = EmergencyDatabaseHelper.getEmergencyAlertDao()
            .getEmergencyAlertMessagesByFromPhoneNumbers()

        var numbersInEmergencyState: List<Pair<String, Int>>? = null
        // A null DAO result makes the method return null, while an empty DAO list gives an empty
        // list, so callers see two different outcomes.
        if (emergencyAlertMessagesByFromPhoneNumbers != null) {
            // Each alert message becomes one (phoneNumber, alertLevel) pair in DAO order, and
            // duplicate numbers are kept.
            val list = ArrayList<Pair<String, Int>>(emergencyAlertMessagesByFromPhoneNumbers.size)
            for (emergencyMessage in emergencyAlertMessagesByFromPhoneNumbers) {
                list.add(
                    Pair(
                        emergencyMessage.phoneNumber,
                        emergencyMessage.alertLevel
                    )
                )
            }
            numbersInEmergencyState = list
        }

        Logger.d(
            Pair.create("EmergencyProviderImpl", "getNumbersInEmergencyState"),
            "EMERGENCY",
            " numbersInEmergencyState $numbersInEmergencyState "
        )
        return numbersInEmergencyState
    }

    /**
     * Suspend function that triggers emergency alert message sending.
     */
    suspend fun triggerEmergencyAlertMessage() {
        // SendEmergencyAlertTask(null, 1, null) is passed as the block that withContext runs on
        // Dispatchers.IO, and its ApiResult comes back here.
        val result = withContext(Dispatchers.IO, SendEmergencyAlertTask(null, 1, null))
        // Only ApiResult.Success is logged. Any other result produces no log, and nothing is
        // returned or thrown to the caller.
        if (result is ApiResult.Success) {
            Logger.d(
                Pair.create("EmergencyAlertProviderImpl", "triggerEmergencyAlertMessage"),
                "EMERGENCY",
                " emergencyAlertMessage sent successfully "
            )
        }
    }
}
