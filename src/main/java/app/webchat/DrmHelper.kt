package app.webchat

import aead.GcmKey
import aead.GcmParameters
import aead.GcmVariant
import android.net.Uri
import android.util.Pair
import bytes.ByteSequence
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import config.FeatureDefaults
import conversation.ConversationRequestHelper
import drm.DefaultDrmManager
import drm.DrmManager
import drm.DrmManagerProvider
import core.SdkEnvironment
import extractor.ExtractorInputReader
import extractor.ExtractorSink
import extractor.ExtractorSupplier
import extractor.MediaExtractor
import http.HttpSourceFactory
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.PriorityQueue
import json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import licensing.HttpDrmCallback
import app.messaging2.ResultLogger
import media.DrmSettings
import media.PlaybackItem
import policy.LoadErrorPolicy
import app.di.PreferenceStore
import primitives.IntArrays
import app.sip.request.ConversationRequest
import app.sip.request.ReadReceiptRequest
import requests.SyncMessageRequest
import account.response.ResponseResolver
import app.ui3.QueuedTask
import secret.SecretKeyBytes
import app.beacon.SipResponseCallback
import source.MediaSourceListener
import app.media.StringUtil
import app.sip.RequestContext
import upstream.ByteReader
import util.Checks
import util.Util2

/**
 * The three fields are untyped and hold different things depending on which method uses the
 * instance. They can hold key material, extractors, a task queue, DRM settings, a manager or a
 * reader. Each method casts them to what it expects, so using one instance for two roles fails
 * with ClassCastException.
 */
class DrmHelper() : MediaSourceListener, DrmManagerProvider {

    @JvmField
    var sessionForClearPeek: Any? = null

    @JvmField
    var sessionForClearTypes: Any? = null

    @JvmField
    var timeRemainingMs: Any? = null

    /**
     * Passing 6 stores a plain object in sessionForClearTypes, which getSessionManager can use as
     * its lock. Any other value sets up a task queue with initial capacity 11 ordered by
     * QueuedTask.COMPARATOR, plus a Default-dispatcher scope.
     */
    constructor(i: Int) : this() {
        when (i) {
            6 -> sessionForClearTypes = Any()
            else -> {
                sessionForClearTypes = PriorityQueue<QueuedTask>(11, QueuedTask.COMPARATOR)
                timeRemainingMs = CoroutineScope(Dispatchers.Default)
            }
        }
    }

    /**
     * This needs GcmParameters in sessionForClearTypes and SecretKeyBytes in sessionForClearPeek.
     * timeRemainingMs holds the optional Int ID requirement.
     */
    @Throws(GeneralSecurityException::class)
    fun buildKey(): GcmKey {
        val parameters = sessionForClearTypes as GcmParameters?
        if (parameters != null) {
            val keyBytes = sessionForClearPeek as SecretKeyBytes?
            if (keyBytes != null) {
                val length = (keyBytes.bytes as ByteSequence).data.size
                // The key length must equal the size the parameters declare, for example 16 bytes
                // against keySizeBytes 16.
                if (parameters.keySizeBytes != length) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val noPrefix = GcmVariant.NO_PREFIX
                val variant = parameters.variant
                // An ID requirement must be present exactly when the variant is not NO_PREFIX.
                if (variant != noPrefix && timeRemainingMs as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant == noPrefix && timeRemainingMs as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                // NO_PREFIX gives an empty prefix. The other variants give 5 bytes: a marker byte
                // followed by the ID as a big-endian int. For example, ID 0x01020304 becomes 00 01
                // 02 03 04 for CRUNCHY and 01 01 02 03 04 for TINK.
                if (variant == noPrefix) {
                    ByteSequence.copyFrom(ByteArray(0))
                } else if (variant == GcmVariant.CRUNCHY) {
                    ByteSequence.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt(timeRemainingMs as Int).array())
                } else {
                    if (variant != GcmVariant.TINK) {
                        throw IllegalStateException("Unknown AesGcmParameters.Variant: " + (sessionForClearTypes as GcmParameters).variant)
                    }
                    ByteSequence.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt(timeRemainingMs as Int).array())
                }
                return GcmKey()
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    /**
     * This returns the position of the reader stored by prepareSource, or -1 before any call.
     */
    fun getTimeRemaining(): Long {
        val input = timeRemainingMs as ExtractorInputReader?
        return input?.position ?: -1L
    }

    /**
     * Without a DRM configuration, or below SDK 18, the result is UNSUPPORTED.
     * sessionForClearTypes must be non-null because it serves as the lock. A new manager is built
     * only when the settings differ by equals from the last ones; otherwise the cached manager is
     * returned.
     */
    override fun getSessionManager(item: PlaybackItem): DrmManager {
        val drmConfiguration = item.localConfiguration!!.drmConfiguration
        if (drmConfiguration != null && Util2.SDK_INT >= 18) {
            val manager = synchronized(sessionForClearTypes!!) {
                if (drmConfiguration != sessionForClearPeek as DrmSettings?) {
                    sessionForClearPeek = drmConfiguration
                    timeRemainingMs = buildSession(drmConfiguration)
                }
                timeRemainingMs as DefaultDrmManager
            }
            return manager
        }
        return DrmManager.UNSUPPORTED
    }

    @Throws(IOException::class)
    fun prepareSource(
        reader: ByteReader,
        uri: Uri,
        map: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: ExtractorSink
    ) {
        val peekDataReader = true
        val input = ExtractorInputReader(reader, position, length)
        // The reader is stored before the early return, so getTimeRemaining follows the newest
        // input even after an extractor has been chosen.
        timeRemainingMs = input

        // The extractor is chosen once per instance, and later calls only replace the input.
        if (sessionForClearPeek as MediaExtractor? != null) {
            return
        }
        val extractors = (sessionForClearTypes as ExtractorSupplier).createExtractors(uri, map)
        // A single extractor is used without sniffing.
        if (extractors.size != 1) {
            val count = extractors.size
            var index = 0
            // use the first extractor that recognizes the stream
            while (index < count) {
                val extractor = extractors[index]
                var consistent: Boolean
                try {
                    // Clearing the peek buffer after each attempt lets the next extractor sniff
                    // from the same start.
                    if (extractor.sniff(input)) {
                        sessionForClearPeek = extractor
                        input.peekBufferLength = 0
                        break
                    }
                    // A sniff that rejects the stream, or hits EOF, must leave the read position
                    // at the start. Otherwise checkState throws.
                    consistent = sessionForClearPeek as MediaExtractor? != null || input.position == position
                } catch (e1: EOFException) {
                    consistent = sessionForClearPeek as MediaExtractor? != null || input.position == position
                } catch (e1: Throwable) {
                    // Other errors go through the same check first, so an inconsistent read
                    // position throws IllegalStateException instead of the original error.
                    Checks.checkState(if (sessionForClearPeek as MediaExtractor? == null && input.position != position) false else peekDataReader)
                    input.peekBufferLength = 0
                    throw e1
                }
                Checks.checkState(consistent)
                input.peekBufferLength = 0
                index++
            }
            // Example message: "None of the available extractors (A, B) could read the stream."
            if (sessionForClearPeek as MediaExtractor? == null) {
                val builder = StringBuilder("None of the available extractors (")
                val builder1 = StringBuilder()
                for (i1 in extractors.indices) {
                    builder1.append(extractors[i1].javaClass.simpleName)
                    if (i1 < extractors.size - 1) {
                        builder1.append(", ")
                    }
                }
                val message = builder.append(builder1.toString()).append(") could read the stream.").toString()
                throw UnrecognizedInputFormatException(message, null, false, 1)
            }
        } else {
            sessionForClearPeek = extractors[0]
        }
        (sessionForClearPeek as MediaExtractor).init(output)
    }

    companion object {

        @JvmField
        var instance: DrmHelper? = null

        /**
         * At most one task runs at a time, and sessionForClearPeek marks the running task, so a
         * call made meanwhile returns at once. The task runs on Main and stays queued until then.
         * It is then removed on IO, and the next task follows until the queue is empty.
         */
        @JvmStatic
        suspend fun processQueue(manager: DrmHelper) {
            if (manager.sessionForClearPeek as QueuedTask? != null) {
                return
            }
            val queue = manager.sessionForClearTypes as PriorityQueue<QueuedTask>
            if (queue.isEmpty()) {
                return
            }
            val task = queue.peek()
            manager.sessionForClearPeek = task
            if (task == null) {
                return
            }
            withContext(Dispatchers.Main) {
                task.run()
            }
            withContext(Dispatchers.IO) {
                queue.remove(task)
                manager.sessionForClearPeek = null
                processQueue(manager)
            }
        }

        /**
         * The instance is created lazily under the class lock with the no-arg constructor, so all
         * three fields start null.
         */
        @JvmStatic
        fun getInstance(): DrmHelper {
            val helper: DrmHelper
            synchronized(DrmHelper::class.java) {
                if (instance == null) {
                    instance = DrmHelper()
                }
                helper = instance!!
            }
            return helper
        }

        @JvmStatic
        fun notifyStatus(message: MgmMessage?) {
            val appInstance = SdkEnvironment.sdkState
            // A message is sent only when "SynchronizeWithOtherDevices" is true, and it defaults
            // to false.
            if (PreferenceStore.getInstance(appInstance.context).getBoolean("SynchronizeWithOtherDevices", false)) {
                val syncRequest = SyncMessageRequest(appInstance.context, message)
                val resultLogger = ResultLogger(23)
                val resolver = ResponseResolver(3)
                val requestContext = RequestContext(syncRequest, resultLogger, resolver)
                SmartMSSender.getInstance().send(requestContext, null)
            }
        }

        @JvmStatic
        fun sendSeenSync(
            list: ArrayList<String>?
        ) {
            if (list == null) {
                Logger.w(
                    Pair.create(
                        "MessagingSyncManager",
                        "sendSynSeenMessage"
                    ), "SYNC", "mgmMessageUUIDList is null"
                )
                return
            }
            // get parameter for read status
            val readReceiptStatus = PreferenceStore.getInstance(SdkEnvironment.sdkState.context).getBoolean(
                "ReadReceiptStatus",
                FeatureDefaults.READ_RECEIPT_STATUS
            )
            val destinationMap = HashMap<String?, MutableList<String>>()
            // With read receipts off the map stays empty, so nothing is sent.
            if (readReceiptStatus)

                for (mgmMessageUUID in list) {

                    val messageItem = MessageDataProvider.getInstance().getMessageByUUID(mgmMessageUUID) as MgmMessage?
                    if (messageItem!!.isRequestReadReceipt) {
                        val deliveryList = MessageDeliveryDataProvider.getInstance().getDeliveryList(
                            SdkEnvironment.sdkState.context,
                            messageItem.id
                        ) as List<MessageDelivery>?
                        if (deliveryList == null) {
                            Logger.w(
                                Pair.create(
                                    "MessagingSyncManager",
                                    "sendSynSeenMessage"
                                ),
                                "SYNC",
                                "deliveryList is null for message with uuid = " + messageItem.uuid
                            )
                            continue
                        }

                        for (delivery in deliveryList) {
                            // Recipients without a phone record are grouped under a null
                            // destination key.
                            var destinationKey: String? = null
                            // get recipient number from  MessageDelivery
                            val recipientNumber = delivery.recipientAddress
                            // get phone item object from recipient number
                            val phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(recipientNumber)
                            // destinationkey ->  internationalNumber + "@" + fqdn
                            if (phoneItem != null)
                                destinationKey = phoneItem.internationalNumber + "@" + phoneItem.fqdn
                            val uuids: MutableList<String>
                            // UUIDs are grouped per destination. For example, two messages to the
                            // same number and fqdn share one request.
                            if (destinationMap.containsKey(destinationKey))
                                uuids = destinationMap[destinationKey]!!
                            else
                                uuids = ArrayList()

                            uuids.add(messageItem.uuid)

                            destinationMap[destinationKey] = uuids
                        }
                    }
                }
            // One ReadReceiptRequest is sent per destination, carrying all of its UUIDs.
            for ((destination, value) in destinationMap) {
                val readReceiptRequest = ReadReceiptRequest(SdkEnvironment.sdkState.context, destination, value)
                val resultLogger = ResultLogger(26)
                val resolver = ResponseResolver(3)
                val requestContext = RequestContext(readReceiptRequest, resultLogger, resolver)
                SmartMSSender.getInstance().send(requestContext, null)

            }
        }

        @JvmStatic
        fun handleConversationRetry() {
            val appInstance = SdkEnvironment.sdkState
            // get pending conversation request from preferences
            val conversationRequestString = PreferenceStore.getInstance(appInstance.context).getString(
                "conversation_request_for_retry",
                ""
            )
            if (StringUtil.isBlank(conversationRequestString)) {
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "ConversationRequest json is empty"
                )
                return
            }

            // creation of data set
            val conversationRequestDataListMap =
                JsonHelper.fromJson(conversationRequestString, Map::class.java) as Map<*, *>?

            if (conversationRequestDataListMap == null || conversationRequestDataListMap.isEmpty()) {
                Logger.w(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "ConversationRequest json is empty"
                )
                return
            }
            if (!conversationRequestDataListMap.containsKey("requests")) {
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "conversationRequestList is empty"
                )
                return
            }

            // "requests" must hold a list of maps. A null or empty list is only logged.
            val conversationRequestList = conversationRequestDataListMap["requests"] as List<Map<*, *>>?
            if (conversationRequestList != null && !conversationRequestList.isEmpty()) {
                val maxMessagesToRetrieve =
                        PreferenceStore.getInstance(appInstance.context).getInt(
                                FeatureDefaults.MAX_MESSAGES_TO_RETRIEVE,
                                "maximum_messages_to_retrieve"
                        )
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "maxMessagesToRetrieve : $maxMessagesToRetrieve"
                )
                for (conversationRequestData in conversationRequestList) {
                    val serverConversationId = conversationRequestData["serverConversationId"] as String?
                    val clientConversationId = conversationRequestData["clientConversationId"] as String?

                    Logger.d(
                        Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                        "MESSAGE_SYNC_WITH_BACKEND",
                        "( serverConversationId : $serverConversationId, clientConversationId : $clientConversationId)"
                    )

                    // add timestamp to item in preference first
                    val context = SdkEnvironment.sdkState.context
                    // Under the helper lock, the stored JSON is reloaded and gets "date" as the
                    // current milliseconds in string form. An existing date is kept, so only the
                    // first pass writes one.
                    synchronized(ConversationRequestHelper.lock) {
                        val storedRequest = PreferenceStore.getInstance(context).getString("conversation_request_for_retry", "")
                        val serializer = JsonSerializer()
                        val storedMap: MutableMap<Any?, Any?>?
                        if (!StringUtil.isBlank(storedRequest)) {
                            storedMap = serializer.fromJson(Map::class.java, storedRequest) as MutableMap<Any?, Any?>?
                        } else {
                            storedMap = null
                        }
                        if (storedMap == null) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "map is null"
                            )
                        } else if (storedMap.isEmpty()) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "map is empty"
                            )
                        } else if (storedMap.containsKey("date")) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "date already exist in preference"
                            )
                        } else {
                            storedMap["date"] = System.currentTimeMillis().toString()
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "add data parameter to ConversationList json pref"
                            )
                            val json = serializer.toJson(storedMap)
                            PreferenceStore.getInstance(context).putString("conversation_request_for_retry", json)
                        }
                    }

                    // serverConversationId must parse as a Long. A null or non-numeric value
                    // throws NumberFormatException.
                    val conversationIdValue = java.lang.Long.valueOf(serverConversationId)

                    // create conversation request
                    val conversationRequest = ConversationRequest(
                        context,
                        conversationIdValue.toLong(),
                        maxMessagesToRetrieve,
                        clientConversationId,
                        0L
                    )
                    val responseCallback = SipResponseCallback(null, 10)
                    val resolver = ResponseResolver(3)
                    val requestContext = RequestContext(conversationRequest, responseCallback, resolver)
                    SmartMSSender.getInstance().send(requestContext, null)
                }
            } else
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "conversationRequestList is empty"
                )
        }

        @JvmStatic
        fun buildSession(q: DrmSettings): DefaultDrmManager {
            val httpFactory = HttpSourceFactory(4)
            httpFactory.userAgent = null
            val licenseUri = q.uri
            val mediaDrmCallback = HttpDrmCallback(
                    licenseUri?.toString(), q.forceDefaultLicenseUri, httpFactory)
            // Header keys and values are cast to String.
            for ((key, value) in q.requestHeaders) {
                mediaDrmCallback.addHeader(key as String, value as String)
            }
            val keyRequestParameters = HashMap<String, String>()
            val loadErrorPolicy = LoadErrorPolicy(-1, 4)
            val scheme = q.uuid!!
            val trackTypes = IntArrays.toArray(q.sessionTrackTypes)
            // only video and audio tracks may use sessions for clear content
            for (trackType in trackTypes) {
                // Only track types 1 and 2 are accepted, and checkArgument throws for any other.
                Checks.checkArgument(trackType == 2 || trackType == 1)
            }
            val trackTypesCopy = trackTypes.clone()
            val manager = DefaultDrmManager(
                    scheme, mediaDrmCallback, keyRequestParameters, q.multiSession,
                    trackTypesCopy, q.playClearContentWithoutKey, loadErrorPolicy, 300000L)
            val keySetId = q.keySetId
            // The key set id is copied, so the manager does not share the settings' array.
            val keySetIdCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else null
            // The mode and offline key set are assigned only while the manager has no sessions.
            Checks.checkState(manager.sessions.isEmpty())
            manager.mode = 0
            manager.offlineKeySetId = keySetIdCopy
            return manager
        }
    }
}
