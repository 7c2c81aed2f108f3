/*
 * Runs one of several background jobs picked by caseIndex, straight through on the calling thread,
 * because invoke ignores its scope and calls invokeSuspend, which has no suspension points. The
 * jobs are: fetching the device auto-support configuration and saving and broadcasting it (0);
 * mapping favorite or all rule packages (1, 2); registering signal-strength listeners (3);
 * registering the call-state listener (4); launching BackgroundTask on the application scope (5);
 * retrying stored HTTP requests (6); and two SIP retry passes (7 and any other value). Both HTTP
 * branches use the same pattern: they perform the request, then mark the result 17, 18 or 19 from
 * its body. Cases 7 and default share the same cleanup steps before they diverge.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.background

import alarm.audio.ActionDispatcher
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Pair
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.call3.CellularCallStateHandler
import app.category.RoomCoroutineHelper
import com.dormeren.smartms.lib.core.api.messaging.CursorQueries
import com.dormeren.smartms.lib.core.api_ktx.hardware.events.DeviceAutoSupportConfigurationReceived
import autosupport.AutoSupportDevicesEventBus
import com.dormeren.smartms.lib.core.data.provider.RequestsProvider
import com.dormeren.smartms.lib.core.data.provider.RequestHelper
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.service.MessagesWaitingManager
import com.dormeren.smartms.lib.core.service.SmartMsManager
import com.dormeren.smartms.lib.logger.Logger
import androidx.core.content.ContextCompat
import app.prefs.PreferenceStoreFactory
import app.contact.InternalContactApi
import app.contacts.LocalDao
import database.DatabaseProvider
import app.data.entity.AsyncHttpRequestEntity
import core.SdkEnvironment
import app.timer.ExecutorHolder
import app.download.BaseHttpStack
import app.download.HttpRequestWrapper
import app.download.HttpResult
import app.json.JsonSerializer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.NameValue
import geolocation2.ActiveNetworkInfo
import org.json.JSONObject
import app.di.PreferenceStore
import config.AppResources
import tools.MyRulesPackageMapper
import app.async.tasks.DownloadUrlSource
import app.async.tasks.SdkConfigurationManager
import app.media.PhoneStateListenerHolder
import app.media.TelephonyCallbackHolder
import app.sip.RequestRecord
import app.sip.SipManager
import app.sip.SipRetryManager
import app.tasks2.BackgroundTask
import app.util4.getDeviceConfigurationUrl

// caseIndex selects which background job this coroutine runs.
internal class BackgroundTaskCoroutine(
    private val appContext: Context,
    private val caseIndex: Int,
    completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Any? {

    /**
     * The scope is not used; each call runs the chosen branch to completion and returns its value.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? =
        invokeSuspend(Result.success(Unit))

    /**
     * Branches 1 and 2 return lists, and every other branch returns Unit. Any caseIndex above 7 or
     * below 0 falls through to the final else branch.
     */
    fun invokeSuspend(obj: Result<Any?>): Any? {
        if (caseIndex == 0) {
            var httpResult: HttpResult? = HttpResult()
            val nameValues = ArrayList<NameValue>()
            // This single Range header, with value 0, is the only header sent with the
            // configuration GET.
            nameValues.add(NameValue("Range", "0"))
            try {
                val url = getDeviceConfigurationUrl()
                Logger.d(
                    Pair.create("GetDeviceConfigurationRequest", "execute"),
                    "NETWORK|HTTP",
                    "http request url : $url"
                )
                // performRequest may return null; the null checks below handle that case.
                httpResult = HttpRequestWrapper(1).performRequest(
                    "GET",
                    nameValues,
                    null,
                    true,
                    DownloadUrlSource(url, 6)
                )
                val responseBody = httpResult?.data?.toString()
                val responseCode = httpResult?.responseCode
                Logger.d(
                    Pair.create("GetDeviceConfigurationRequest", "execute"),
                    "NETWORK|HTTP",
                    "http request executed : result = $responseBody - responseCode = $responseCode"
                )
                // A null reply is replaced by a fresh HttpResult so that a type can still be set
                // on it. Its responseCode is then whatever a new HttpResult holds, which the 200
                // check below reads.
                if (httpResult == null) {
                    httpResult = HttpResult()
                }
                // Result type comes from the body. For example, {"error":"x"} gives 18,
                // {"Device":{}} gives 17, and a null or empty body gives 19. A parse failure, or a
                // null map caught by !!, throws into the catch, which also gives 19.
                if (responseBody != null && responseBody.length != 0) {
                    val map = (JsonSerializer().fromJson(Map::class.java, responseBody) as Map<*, *>?)!!
                    if (map.containsKey("error")) {
                        httpResult.type = 18
                    } else {
                        httpResult.type = 17
                    }
                } else {
                    httpResult.type = 19
                }
            } catch (e: Exception) {
                Logger.e(Pair.create("GetDeviceConfigurationRequest", "execute"), e, "NETWORK|HTTP", "Error")
                if (httpResult == null) {
                    httpResult = HttpResult()
                }
                // Every exception in the request or parse ends here with type 19, and nothing is
                // rethrown.
                httpResult.type = 19
            }
            // The branch goes by HTTP status only, not by the type set above, so a 200 reply whose
            // body has an "error" key still goes through parsing and dispatch.
            val responseCode = httpResult!!.responseCode
            if (responseCode == 200) {
                Logger.d(
                    Pair.create("AutoSupportDevicesManager", "getDeviceConfigurationRequest"),
                    "CONTACT",
                    "SUCCESS result ${httpResult.data}"
                )
                val eventBus = AutoSupportDevicesEventBus
                Logger.d(
                    Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"),
                    "CONTACT",
                    "result ${httpResult.data}"
                )
                // The body is parsed a second time. A malformed body on a 200 reply is logged and
                // treated as having no sections.
                val result = httpResult.data?.toString()
                // A section absent from the body keeps this initial value in the event and is not
                // written to preferences, so any previously stored value under that key stays.
                var deviceJsonContent = ""
                var configurationJsonContent = ""
                if (result != null && result.length != 0) {
                    val jsonSerializer = JsonSerializer()
                    val map = try {
                        (jsonSerializer.fromJson(Map::class.java, result) as Map<*, *>?)!!
                    } catch (e: Exception) {
                        Logger.e(Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"), e, "CONTACT", "Error")
                        emptyMap<Any?, Any?>()
                    }
                    if (map.containsKey("Device")) {
                        Logger.d(
                            Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"),
                            "CONTACT",
                            "DEVICE = ${map["Device"]}"
                        )
                        // Only the "Device" sub-object is serialized again and stored, not the
                        // whole reply.
                        deviceJsonContent = jsonSerializer.toJson(map["Device"])
                        PreferenceStore.getPreferences(appContext).putString("DeviceJsonContent", deviceJsonContent)
                    }
                    if (map.containsKey("Configuration")) {
                        Logger.d(
                            Pair.create("AutoSupportDevicesManager", "parseAndSaveResult"),
                            "CONTACT",
                            "CONFIGURATION = ${map["Configuration"]}"
                        )
                        // The "Configuration" sub-object is stored under its own key, separate
                        // from the device content.
                        configurationJsonContent = jsonSerializer.toJson(map["Configuration"])
                        PreferenceStore.getPreferences(appContext)
                            .putString("ConfigurationJsonContent", configurationJsonContent)
                    }
                }
                // Dispatched on every 200 reply, even when the body was null or empty or had
                // neither section.
                eventBus.dispatch(
                    DeviceAutoSupportConfigurationReceived(
                        deviceJsonContent,
                        configurationJsonContent,
                        "device.configuration.received"
                    )
                )
            } else {
                // A non-200 reply is only logged. Nothing is stored and no event is dispatched.
                Logger.d(
                    Pair.create("AutoSupportDevicesManager", "getDeviceConfigurationRequest"),
                    "CONTACT",
                    "FAILED result $responseCode"
                )
            }
            return Unit
        } else if (caseIndex == 1) {
            val packages = LocalDao.queryFavoritePackages()
            // Each package row is mapped to a model. A null element in the list makes !! throw,
            // and the exception leaves invokeSuspend.
            return packages.map { item -> MyRulesPackageMapper.toModel(item!!) }
        } else if (caseIndex == 2) {
            val packages = LocalDao.queryAllMyRulesPackages()
            // A null result from the DAO yields an empty list instead of null.
            return packages?.map { item -> MyRulesPackageMapper.toModel(item!!) } ?: emptyList<Any>()
        } else if (caseIndex == 3) {
            // A return of 0 is PackageManager.PERMISSION_GRANTED. The flag below is only consulted
            // on the listen path for older SDKs.
            val permissionGranted = ContextCompat.checkSelfPermission(
                appContext,
                "android.permission.READ_PHONE_STATE"
            ) == 0
            // "phone" is the telephony system service name. A null manager means no listener is
            // registered in this branch.
            val systemService = appContext.getSystemService("phone") as TelephonyManager?
            if (systemService != null) {
                val sdkInt = Build.VERSION.SDK_INT
                // From SDK 31, a TelephonyCallback is used. Otherwise the older PhoneStateListener
                // path below is used.
                if (sdkInt >= 31) {
                    val telephonyCallbackHolder = TelephonyCallbackHolder()
                    val signalLevelCache = ActiveNetworkInfo.signalLevelCache
                    // The callback is stored on the shared signalLevelCache and read back from it
                    // before registering, so the registered object is the one the cache holds.
                    signalLevelCache.telephonyCallback = telephonyCallbackHolder
                    Logger.i(
                        Pair.create("SignalStrengthHelperUtil", "registerForSignalStrengthUpdates"),
                        "GEOLOC",
                        "register to TelephonyCallback "
                    )
                    val telephonyCallback = signalLevelCache.telephonyCallback as TelephonyCallbackHolder?
                    if (telephonyCallback != null) {
                        val executor = ExecutorHolder.executor
                        // Callbacks are delivered on the shared ExecutorHolder executor, not on
                        // the main thread's looper.
                        systemService.registerTelephonyCallback(executor, telephonyCallback)
                    }
                } else {
                    val phoneStateListenerHolder = PhoneStateListenerHolder()
                    val signalLevelCache = ActiveNetworkInfo.signalLevelCache
                    signalLevelCache.phoneStateListener = phoneStateListenerHolder
                    // The flags are chosen by SDK level and permission. For example, SDK 30 with
                    // permission gives 1048833, SDK 30 without permission gives 257, SDK 29 gives
                    // 257, and SDK 28 gives 256.
                    val flags: Int
                    if (sdkInt >= 29) {
                        if (sdkInt >= 30 && permissionGranted) {
                            Logger.i(
                                Pair.create("SignalStrengthHelperUtil", "registerForSignalStrengthUpdates"),
                                "GEOLOC",
                                "PermissionGrantedFlag"
                            )
                            flags = 1048833
                        } else {
                            flags = 257
                        }
                    } else {
                        flags = 256
                    }
                    Logger.i(
                        Pair.create("SignalStrengthHelperUtil", "registerForSignalStrengthUpdates"),
                        "GEOLOC",
                        "listen for PhoneStateListener with flags = $flags"
                    )
                    // The listener registered is the one just placed on signalLevelCache, read
                    // back through the cache.
                    systemService.listen(signalLevelCache.phoneStateListener as PhoneStateListenerHolder?, flags)
                }
            } else {
                // Without a TelephonyManager, nothing is registered and the branch still returns
                // Unit.
                Logger.w(
                    Pair.create("SignalStrengthHelperUtil", "registerForSignalStrengthUpdates"),
                    "GEOLOC",
                    "telephonyManager is null"
                )
            }
            return Unit
        } else if (caseIndex == 4) {
            // The instance is fetched and not kept, before the call-state listener is registered.
            SmartMsManager.getInstance()
            CellularCallStateHandler.callStateHolder.registerToPhoneStateListener(appContext)
            return Unit
        } else if (caseIndex == 5) {
            val applicationScope = SdkEnvironment.mApplicationCoroutineScope
            // BackgroundTask runs on the application scope with the IO dispatcher. This branch
            // returns at once without waiting for it.
            applicationScope.launch(Dispatchers.IO) { BackgroundTask(appContext)(this) }
            return Unit
        } else if (caseIndex == 6) {
            Logger.i(
                Pair.create("HttpRetryManager", "handleRetry"),
                "CONTACT",
                "Start retry Http requests"
            )
            // All stored requests are read oldest first (date ascending), so they are retried in
            // the order they were saved.
            val databaseHolder = DatabaseProvider.databaseHolder
            val dao = databaseHolder.getInstance(appContext).asyncHttpRequestDao()
            val query = RoomSQLiteQuery.acquire("SELECT * FROM mb_async_http_request ORDER BY date ASC", 0)
            val db = dao.database
            // Room throws here if this runs inside a suspending transaction, because the query
            // below is blocking.
            db.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(db, query, false)
            val requests = try {
                val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id")
                val tagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tag")
                val typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type")
                val urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url")
                val headerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "header")
                val bodyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "body")
                val dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date")
                // The list is sized to the row count in advance. An empty table gives an empty
                // list, and the loop below does nothing.
                val list = ArrayList<AsyncHttpRequestEntity>(cursor.count)
                while (cursor.moveToNext()) {
                    val id = if (cursor.isNull(idIndex)) null else cursor.getLong(idIndex)
                    val tag = if (cursor.isNull(tagIndex)) null else cursor.getString(tagIndex)
                    val type = cursor.getInt(typeIndex)
                    val url = if (cursor.isNull(urlIndex)) null else cursor.getString(urlIndex)
                    val header = if (cursor.isNull(headerIndex)) null else cursor.getString(headerIndex)
                    val body = if (cursor.isNull(bodyIndex)) null else cursor.getString(bodyIndex)
                    val date = cursor.getLong(dateIndex)
                    // Only id may be null. A null tag, url, header or body makes !! throw. The
                    // finally block still closes the cursor, but the exception leaves
                    // invokeSuspend and no request is retried.
                    list.add(AsyncHttpRequestEntity(id, tag!!, type, url!!, header!!, body!!, date))
                }
                list
            } finally {
                // Closing the cursor and releasing the pooled query happen even when a column
                // lookup or row read throws.
                cursor.close()
                query.release()
            }
            for (request in requests) {
                var httpResult: HttpResult? = HttpResult()
                try {
                    val type = request.type
                    // Stored type 1 or 2 selects HttpRequestWrapper(1), and any other type selects
                    // HttpRequestWrapper(0).
                    val httpStack: BaseHttpStack = if (type == 1 || type == 2) {
                        HttpRequestWrapper(1)
                    } else {
                        HttpRequestWrapper(0)
                    }
                    // Sent as POST, as every stored request was first sent, so the body goes too.
                    httpResult = httpStack.performRequest(
                        "POST",
                        ArrayList<NameValue>(),
                        request.body,
                        true,
                        ActionDispatcher(request, 11)
                    )
                    // The classification matches case 0: 17 when the body has no "error" key, 18
                    // when it has one, and 19 for an empty body, a null body or any exception.
                    val responseBody = httpResult?.data?.toString()
                    Logger.d(
                        Pair.create("HttpRetryRequest", "execute"),
                        "NETWORK|HTTP",
                        "http request executed : $responseBody"
                    )
                    if (httpResult == null) {
                        httpResult = HttpResult()
                    }
                    if (responseBody != null && responseBody.length != 0) {
                        val response: Map<*, *> = JsonSerializer().fromJson(Map::class.java, responseBody)!!
                        if (response.containsKey("error")) {
                            httpResult.type = 18
                        } else {
                            httpResult.type = 17
                        }
                    } else {
                        httpResult.type = 19
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("HttpRetryRequest", "execute"), e, "NETWORK|HTTP", "Error")
                    if (httpResult == null) {
                        httpResult = HttpResult()
                    }
                    httpResult.type = 19
                }
                // Type 17 deletes the row. Type 18 applies the favorite lists for CONTACT rows and
                // then deletes the row. Type 19 keeps the row, so the next run sends it again.
                val resultType = httpResult!!.type
                if (resultType == 17) {
                    Logger.i(
                        Pair.create("HttpRetryManager", "handleRetry"),
                        "CONTACT",
                        "Http request success"
                    )
                    databaseHolder.getInstance(appContext).asyncHttpRequestDao().delete(request)
                    continue
                }
                if (resultType == 18) {
                    Logger.w(
                        Pair.create("HttpRetryManager", "handleRetry"),
                        "CONTACT",
                        "Synchronization failed from server"
                    )
                    // Only rows tagged "CONTACT" have their body read for favorites. A body that
                    // is not valid JSON throws JSONException outside the try, which stops the loop
                    // for the remaining requests.
                    if ("CONTACT" == request.tag) {
                        val body = request.body
                        val favorites = JSONObject(body).optJSONArray("Favorites")
                        val pair: Pair<ArrayList<String>, ArrayList<String>>?
                        if (favorites != null) {
                            val addedFavorites = ArrayList<String>()
                            val removedFavorites = ArrayList<String>()
                            val length = favorites.length()
                            // Each entry is sorted by IsFavorite. For example,
                            // {"ContactId":"5","IsGroup":true,"IsFavorite":false} adds "group:5"
                            // to the removed list.
                            for (index in 0 until length) {
                                val jsonObject = favorites.getJSONObject(index)
                                // optString returns an empty string when ContactId is missing, so
                                // such an entry is still added to one of the lists.
                                var contactId = jsonObject.optString("ContactId")
                                val isGroup = jsonObject.optBoolean("IsGroup")
                                val isFavorite = jsonObject.optBoolean("IsFavorite")
                                if (isGroup) {
                                    contactId = "group:$contactId"
                                }
                                if (isFavorite) {
                                    addedFavorites.add(contactId)
                                } else {
                                    removedFavorites.add(contactId)
                                }
                            }
                            // A body with no "Favorites" array leaves pair null, and
                            // updateFavoriteStatus is not called.
                            pair = Pair.create(addedFavorites, removedFavorites)
                        } else {
                            pair = null
                        }
                        if (pair != null) {
                            val first = pair.first
                            val second = pair.second
                            InternalContactApi.updateFavoriteStatus(appContext, first!!, second!!)
                        }
                    }
                    // Reached for every type-18 row, CONTACT or not, so server-rejected requests
                    // are not retried.
                    databaseHolder.getInstance(appContext).asyncHttpRequestDao().delete(request)
                } else {
                    // Type 19 leaves the row stored for the next retry run.
                    Logger.i(
                        Pair.create("HttpRetryManager", "handleRetry"),
                        "CONTACT",
                        "Synchronization failed, need retry..."
                    )
                }
            }
            return Unit
        } else if (caseIndex == 7) {
            Logger.d(
                Pair.create("SipRetryManager", "checkPendingRequest"),
                "SIP-RETRY",
                "start retry mechanism"
            )
            // The value is treated as seconds, as the log below shows.
            val timeout = PreferenceStore.getPreferences(appContext).getInt(
                AppResources.seventhIntValue,
                "retry_request_timeout"
            )
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "cleaning requests older than $timeout seconds"
            )
            // The multiplication is done in Long, so large values cannot overflow Int. For
            // example, 30 gives 30000.
            val millis = timeout * 1000L
            // This order runs before the resend or the event decision below: update pending
            // messages older than millis, delete old failed requests, then send event 11.
            SipRetryManager.updatePendingMessageNotAddedInSipLayer(appContext, millis)
            RoomCoroutineHelper.deleteFailedRequests(appContext, millis)
            SipManager.getInstance().sendEvent(11, true)
            // The failed-request store is looked up for its side effect only; its DAO is unused.
            RequestsProvider.getInstance().dbRequestsDao
            val database = DatabaseProvider.getDatabase()
            // The query reads distinct rows of failed_requests with LocalDao.requestColumns,
            // ordered by start_date ascending, so requests are resent oldest first.
            val queryBuilder = DatabaseProvider.queryBuilder("failed_requests")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalDao.requestColumns
            val cursor = CursorQueries.queryCursor(queryBuilder, "start_date asc", database)
            // The list is created only when a row exists. A null cursor or no rows leaves it null,
            // and resendRequest is skipped.
            var failedRequests: ArrayList<RequestRecord?>? = null
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (failedRequests == null) {
                        failedRequests = ArrayList()
                    }
                    // Each RequestRecord reads the cursor at its current row, before the next
                    // moveToNext.
                    failedRequests.add(RequestRecord(cursor))
                }
                cursor.close()
            }
            if (failedRequests != null) {
                RequestHelper.resendRequest(appContext, failedRequests)
            }
            return Unit
        } else {
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "start retry mechanism"
            )
            val timeout = PreferenceStore.getPreferences(appContext).getInt(
                AppResources.seventhIntValue,
                "retry_request_timeout"
            )
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "cleaning requests older than $timeout seconds"
            )
            // The same seconds-to-milliseconds conversion and cleanup order as case 7 are used
            // here.
            val millis = timeout * 1000L
            SipRetryManager.updatePendingMessageNotAddedInSipLayer(appContext, millis)
            RoomCoroutineHelper.deleteFailedRequests(appContext, millis)
            SipManager.getInstance().sendEvent(11, true)
            val messagesWaiting = MessagesWaitingManager.isMessagesWaiting(appContext)
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "messagesWaiting = $messagesWaiting"
            )
            // A pending request is any entry in the SIP request queue; an empty queue gives false.
            val existSipPendingRequest = SipManager.getInstance().requestQueue.size > 0
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "existSipPendingRequest = $existSipPendingRequest"
            )
            // The instance is fetched and not kept, before the always-connected settings are read.
            SdkConfigurationManager.getInstance()
            // One setting comes from PreferenceStoreFactory. The remote setting comes from the
            // "AlwaysConnected" key and defaults to false when absent.
            val isAlwaysConnectedModeFlavor = PreferenceStoreFactory.getPreferences(appContext).isAlwaysConnectedMode
            val remoteAlwaysConnectedMode = PreferenceStore.getPreferences(appContext)
                .getBoolean("AlwaysConnected", false)
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "isAlwaysConnectedModeFlavor = $isAlwaysConnectedModeFlavor"
            )
            Logger.d(
                Pair.create("SipRetryManager", "doRetry"),
                "SIP-RETRY",
                "remoteAlwaysConnectedMode = $remoteAlwaysConnectedMode"
            )
            // Event 14 is sent when messages wait with no SIP request queued, or when either
            // always-connected setting is on. For example, messages waiting with two queued
            // requests and both settings off sends nothing.
            if ((messagesWaiting && !existSipPendingRequest) || isAlwaysConnectedModeFlavor || remoteAlwaysConnectedMode) {
                SipManager.getInstance().sendEvent(14, null)
            }
            return Unit
        }
    }


    /**
     * startBackgroundTasks runs case 6 synchronously on the caller's thread, blocking until every
     * stored request has been tried once. It returns Unit.
     */
    companion object {
        /**
         * The app-start retry of the stored HTTP requests (case 6, HttpRetryManager.handleRetry):
         * StartupTaskThread runs it at once when IM sending is available, and otherwise registers
         * the HttpRetryManager network component so the retry waits for the network.
         */
        fun startBackgroundTasks(context: Context): Any? =
            BackgroundTaskCoroutine(context, 6, null).invokeSuspend(Result.success(Unit))
    }
}
