/*
 * Packs many unrelated suspend bodies into one function object, chosen by the integer kind fixed
 * at construction. invoke casts the captured receiver and argument, and for some kinds the runtime
 * param, to the types each branch expects. The branches download and apply a configuration zip,
 * turn an incoming VoIP call into a call handler, drain a log channel, forward flows into producer
 * scopes, and run camera, contact, upload and database work. Many branches do blocking work on
 * Dispatchers.IO and call their callback on Dispatchers.Main. Instances keep no mutable state of
 * their own, and a value of the wrong type for the chosen kind fails at its cast with a
 * ClassCastException.
 */
package app.async.tasks

import app.callstate.Stopped
import android.content.Context
import android.graphics.drawable.Drawable
import android.provider.ContactsContract
import android.util.Pair
import app.camera.CameraControllerManager
import app.camera.CameraManager
import app.camera.event.CameraErrorEvent
import app.camera.event.CameraErrorType
import app.details.CameraState
import app.camera.event.CameraStatus
import app.camera.event.CameraStatusEvent
import app.camera.CameraLogger
import app.config.AppConfiguration
import app.contact.InternalContactApi
import app.contact.FavoriteContactDirectory
import app.contact.icon.ContactIconProvider
import core.SdkEnvironment
import app.lookup.LookupRepository
import app.mapper.PckMapper
import app.media.loader.BufferedResourceLoader
import app.media.loader.CachedResourceLoader
import app.messaging.MessagingErrorHandler
import app.network.download.DownloadExecutor
import app.network.download.DownloadRequest
import app.network.download.DownloadResult
import app.coroutines2.DispatchTask
import app.phone.OwnPhoneProvider
import app.di.PreferenceStore
import database.DatabaseProvider
import app.scheduling.SchedulingRepository
import app.scheduling.ui.NotificationsViewModel
import app.security.DeviceStatusProvider
import app.state2.SecurityStatusChecker
import app.status.StatusTracker
import app.storage.StoragePaths
import app.subscriber.SubscriberUtil
import app.download.TaskRunner
import app.upload.AttachmentCloudService
import app.upload.task.UploadTask
import app.utils.CommonUtils
import app.util.PhoneNumberHelper
import app.media.DateUtil
import app.media.FileUtils
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.AdvancedTelephonyConfig
import app.voip2.CallSessionRegistry
import app.voip2.ForwardedStreamConfig
import app.voip2.SipPriority
import app.voip2.CallManager
import call.handler.CallHandler
import call.handler.PTTCallHandler
import call.handler.LiveStreamCallHandler
import call.handler.PbxCallHandler
import call.handler.PbxVideoCallHandler
import call.handler.OneToOneCallHandler
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSettings
import com.dormeren.smartms.lib.crypto.CipheringUtil
import com.dormeren.smartms.lib.logger.LogAppender
import com.dormeren.smartms.lib.logger.LogDispatcher
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.schedulingcore.data.remote.AuthorizedRemoteDataSource
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import com.dormeren.smartms.voip.Call
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.VideoCaptureSource
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.gotev.uploadservice.OperationInfo

/**
 * One suspend block per [kind]; [argument] and [receiver] hold the values the block captured.
 */
@Suppress("UNCHECKED_CAST")
class ContinuationWorker(
    private val kind: Int,
    private val receiver: Any?,
    private val argument: Any?,
) : suspend (Any?) -> Any? {

    /**
     * The kind fixed at construction picks exactly one branch per call. Side-effect branches
     * return Unit, while the lookup and loader branches return what they computed. Any kind
     * outside 0 to 28, including a negative one, falls through to the last branch, which treats
     * param as a list.
     */
    override suspend fun invoke(param: Any?): Any? = when (kind) {
        // receiver must be the AppConfigurationTask whose error and success callbacks receive the
        // outcome; param is ignored.
        0 -> fetchConfiguration()
        1 -> {
            (receiver as MessagingErrorHandler).invoke(param as MessagingError)
            Unit
        }
        // Here param is cast to the collector, so this kind expects to be invoked with the
        // FlowCollector as its argument, as a flow builder body would be.
        2 -> emitSecurityStatus(param as FlowCollector<String>)
        // argument carries the icon resources and receiver the drawable callback.
        3 -> loadDefaultContactIcon()
        4 -> {
            // receiver holds the contact ids to unfavourite, and argument holds the Context used
            // for the removal.
            val ids = receiver as HashSet<*>
            val context = argument as Context
            // The removal runs on Dispatchers.IO and suspends this coroutine until it finishes, so
            // the caller resumes only after the favourites are gone.
            withContext(Dispatchers.IO) { FavoriteContactDirectory.removeFavorites(context, ids) }
            Unit
        }
        // receiver is the OperationInfo and argument the UploadTask whose callback gets the byte
        // count.
        5 -> reportUploadProgress()
        6 -> reportUploadCompleted()
        // param is the lookup key, and whatever the repository returns becomes this invocation's
        // result.
        7 -> (receiver as LookupRepository).lookup(param as String)
        8 -> loadConversation()
        9 -> {
            // Only the callback is moved to Dispatchers.Main; the phone lookup itself runs on
            // whatever dispatcher invoked this function.
            val phone = OwnPhoneProvider.getPhone(argument as Context)
            val callback = receiver as (STWPhone?) -> Unit
            withContext(Dispatchers.Main) { callback(phone) }
            Unit
        }
        // The argument block runs first, on the current dispatcher, and the receiver callback then
        // runs on Dispatchers.Main. If the argument block throws, onDone is never called.
        10 -> {
            (argument as () -> Unit).invoke()
            val onDone = receiver as () -> Unit
            withContext(Dispatchers.Main) { onDone() }
            Unit
        }
        // Same shape as the previous kind, except the argument block's result is handed to the
        // callback, for example a computed count passed straight through to a UI update.
        11 -> {
            val result = (argument as () -> Any?).invoke()
            val callback = receiver as (Any?) -> Unit
            withContext(Dispatchers.Main) { callback(result) }
            Unit
        }
        // argument is the incoming Call and receiver the Context used to build the handler.
        12 -> handleIncomingCallFromUA(argument as Call, receiver as Context)
        13 -> loadPckByRecipient()
        // param supplies the data source and argument the process UUID, and the fetched service
        // order is returned as the result.
        14 -> (param as AuthorizedRemoteDataSource).getServiceOrderByProcessUUID(argument as String)
        // param is saved with the flag set to true; the saved object is not returned.
        15 -> {
            (receiver as SchedulingRepository).save(param, true)
            Unit
        }
        // Suspends for as long as the dispatcher's channel stays open, so this kind does not
        // finish while logging is active.
        16 -> dispatchLogs()
        17 -> deleteNotifications()
        18 -> loadBufferedEntry()
        19 -> loadCachedEntry()
        20 -> {
            // Every value of the argument flow is forwarded into the receiver's producer. send
            // suspends while the channel is full, so a slow consumer slows the upstream
            // collection, and the branch ends only when the flow completes.
            val producer = receiver as ProducerScope<Any?>
            (argument as Flow<Any?>).collect { producer.send(it) }
            Unit
        }
        // argument lists the contact ids and receiver supplies the Context for the content
        // resolver.
        21 -> queryPhoneContacts(argument as List<String>, receiver as Context)
        22 -> runPendingTask()
        23 -> openToolPackage()
        // Unlike the next kind, this captures on the caller's dispatcher and returns without
        // waiting for the channel to close.
        24 -> capturePhoto(argument as CameraControllerManager, receiver as ProducerScope<Any?>)
        25 -> {
            // Here param is the producer of a channel flow and receiver the controller, the
            // reverse of the previous kind's roles.
            val producer = param as ProducerScope<Any?>
            val controller = receiver as CameraControllerManager
            // Capturing on Dispatchers.IO keeps the blocking camera call off the caller's thread
            // before the wait below.
            withContext(Dispatchers.IO) { capturePhoto(controller, producer) }
            // awaitClose keeps the producer block alive until the consumer cancels or the channel
            // closes. Events that takePhoto's callback sends later can therefore still arrive,
            // instead of the flow ending as soon as capture starts.
            producer.awaitClose()
            Unit
        }
        26 -> releaseCamera()
        27 -> completeFromBlock()
        28 -> {
            // collectLatest cancels a pending send when a newer state arrives, so a slow consumer
            // receives the most recent state rather than every intermediate one.
            val producer = param as ProducerScope<Any?>
            (receiver as StatusTracker).state.collectLatest { producer.send(it) }
            Unit
        }
        else -> {
            // Default branch: param must be a list, and it is delivered unchanged to the receiver
            // callback on Dispatchers.Main.
            val list = param as List<*>
            val callback = receiver as (List<*>) -> Unit
            withContext(Dispatchers.Main) { callback(list) }
            Unit
        }
    }

    /**
     * Resolves the configuration URL, downloads the zip, unpacks and applies it, then swaps in a
     * fresh AppConfiguration. Every early exit reports a typed error to the task. An IOException
     * while unzipping is logged, the zip is deleted and the task is notified of an error.
     */
    private suspend fun fetchConfiguration(): Any {
        // All errors and the success signal go through this task. The encrypted URL is read again
        // later to decide whether to remember the resolved URL.
        val task = receiver as AppConfigurationTask
        // A null or empty encrypted URL sends control to the stored fallback URL in the else
        // branch instead of decryption.
        val content = task.encryptedUrl
        var url: String? = null
        if (content != null && content.length != 0) {
            try {
                // A failed key decode yields null, which skips decryption entirely, leaves url
                // null and leads to INVALID_URL.
                val key: String? = try {
                    CipheringUtil.decode(AppConfigurationTask.ENCODED_KEY)
                } catch (e: UnsupportedEncodingException) {
                    Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                        "an error occurs")
                    null
                }
                // An empty decoded key is treated like a missing one, so no decryption is
                // attempted.
                if (key != null && key.length != 0) {
                    // SHA-256 always yields 32 bytes, so the key handed to decryptUrl has a fixed
                    // length whatever the length of the decoded key string.
                    val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(StandardCharsets.UTF_8))
                    url = AppConfigurationTask.decryptUrl(content, digest)
                    Logger.d(Pair.create("AppConfigurationTask", "decryptContent"), "CONFIGURATION",
                        "decryptedUri : $url")
                }
            } catch (e: NoSuchPaddingException) {
                // Every decryption failure, whatever its exception type, is only logged. url stays
                // null, so the check after this block reports INVALID_URL with code 4 rather than
                // throwing.
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: NoSuchAlgorithmException) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: InvalidAlgorithmParameterException) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: InvalidKeyException) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: BadPaddingException) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: IllegalBlockSizeException) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            } catch (e: Exception) {
                Logger.e(Pair.create("AppConfigurationTask", "decryptContent"), e, "CONFIGURATION",
                    "error while decrypting")
            }
        } else {
            // No configured URL: fall back to the last one that worked
            url = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("last_success_conf_url", null)
        }
        // Both the decrypted path and the fallback path meet here. A null or empty URL ends the
        // run with code 4 before any file is created or downloaded.
        if (url == null || url.length == 0) {
            task.notifyError(STWConfigurationError(4, "INVALID_URL"))
            return Unit
        }

        Logger.d(Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"), "CONFIGURATION", "Start downloading")
        // The zip is written into the configuration directory, and the same path is rebuilt below
        // for unzipping and deletion.
        val configDir = StoragePaths.getConfigurationDir()
        var downloaded = false
        // If the secure file cannot be created, downloaded stays false and the run ends with
        // SERVER_ERROR.
        val file = SecureFile.createSecureFile(configDir + File.separatorChar + "config.zip")
        if (file != null) {
            // execute is called and its result used directly, so the download finishes before the
            // status check. A null result counts as a failure just like a non-completed status.
            val executor = DownloadExecutor(2)
            val result = executor.execute(
                DownloadRequest(true, executor, UrlRequestFactory(url, 0), file.path)
            ) as Pair<DownloadResult, *>?
            if (result != null) {
                // Status 17 marks a completed download
                if (result.first.status == 17) {
                    downloaded = true
                }
                Logger.d(Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"), "CONFIGURATION",
                    "Downloading " + if (downloaded) "succeeds!" else "fails!")
            }
        }
        // A missing file, a null result and any status other than a completed download all end
        // here with code 7, before anything is unzipped.
        if (!downloaded) {
            task.notifyError(STWConfigurationError(7, "SERVER_ERROR"))
            return Unit
        }
        // The resolved URL is remembered only when it came from the encrypted URL. A run that used
        // the fallback does not rewrite the stored value it just read.
        val storedUrl = task.encryptedUrl
        if (storedUrl != null && storedUrl.length != 0) {
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putString("last_success_conf_url", url)
        }
        try {
            // Same path as the file created for the download, so the unzip reads exactly what was
            // downloaded.
            val zipPath: String = StoragePaths.getConfigurationDir() + File.separatorChar + "config.zip"
            CommonUtils.unzip(zipPath, StoragePaths.getConfigurationDir())
            // The zip is deleted once applyConfiguration has returned, whether or not the
            // configuration applied. A thrown IOException before this point has the zip deleted
            // in the catch below.
            val applied = task.applyConfiguration()
            FileUtils.deleteQuietly(zipPath)
            if (applied) {
                // Replacing the singleton under AppConfiguration.LOCK means code that reads it
                // under the same lock sees either the old or the new instance.
                synchronized(AppConfiguration.LOCK) {
                    AppConfiguration.instance = AppConfiguration()
                }
                // The VoIP settings are reloaded after the new AppConfiguration is installed and
                // before the success flag and notifySuccess, so listeners see both already
                // updated.
                VoipSettings.getInstance().configuration = CommonUtils.loadVoipConfiguration()
                // The flag is stored as the string "true", not as a boolean preference.
                PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .putString("is_config_downloaded", true.toString())
                task.notifySuccess()
            } else {
                // A configuration that unzipped but was not applied reports code 2, with the zip
                // already deleted above.
                task.notifyError(STWConfigurationError(2, "UNKNOWN_ERROR"))
            }
        } catch (e: IOException) {
            Logger.e(Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"), e, "CONFIGURATION",
                "error while unzipping")
            FileUtils.deleteQuietly(StoragePaths.getConfigurationDir() + File.separatorChar + "config.zip")
            // An unzip or apply IOException ends with the same code 2 as a rejected configuration,
            // so the task cannot tell the two apart from the code.
            task.notifyError(STWConfigurationError(2, "UNKNOWN_ERROR"))
        }
        return Unit
    }

    /**
     * Emits exactly one value per call. With no root access and no debugger attached the constant
     * DEVICE_SECURED is emitted; for example, no root but a debugger attached goes to the
     * provider's status instead.
     */
    private suspend fun emitSecurityStatus(collector: FlowCollector<String>): Any {
        val environment = SdkEnvironment.sdkState
        // The debugger check runs first, but both checks must be false for the device to count as
        // secured.
        val debuggable = SecurityStatusChecker.hasDebuggerAttached(environment.context)
        if (!SecurityStatusChecker.hasRootAccess(environment.context) && !debuggable) {
            collector.emit("DEVICE_SECURED")
        } else {
            val context: Context = environment.context
            collector.emit((receiver as DeviceStatusProvider).getStatus(context))
        }
        return Unit
    }

    /**
     * The icon is loaded on the invoking dispatcher, and only the callback switches to
     * Dispatchers.Main. The drawable it gets may be null, as its type allows.
     */
    private suspend fun loadDefaultContactIcon(): Any {
        val drawable = ContactIconProvider.loadDefaultIcon(
            SdkEnvironment.sdkState.context, argument as DefaultContactIconResources
        )
        val callback = receiver as (Drawable?) -> Unit
        withContext(Dispatchers.Main) { callback(drawable) }
        return Unit
    }

    /**
     * Does nothing when the upload or its callback is missing. Otherwise it reports the
     * OperationInfo's completed bytes together with its operation id.
     */
    private suspend fun reportUploadProgress(): Any {
        val upload = argument as UploadTask?
        if (upload != null) {
            val callback = upload.callback
            if (callback != null) {
                val info = receiver as OperationInfo
                val operationId: String = info.operationId
                callback.onProgress(info.completedBytes, operationId)
            }
        }
        return Unit
    }

    /**
     * argument is the operation id, used as the key into the service's uploads map.
     */
    private suspend fun reportUploadCompleted(): Any {
        val uploads = (receiver as AttachmentCloudService).uploads
        val operationId = argument as String
        // An id with no entry in the map, or an upload without a callback, completes silently with
        // no notification.
        val upload = uploads[operationId] as UploadTask?
        if (upload != null) {
            val callback = upload.callback
            if (callback != null) {
                callback.onCompleted(operationId, false)
            }
        }
        return Unit
    }

    /**
     * receiver is the thread id, possibly null, and argument the Context for the database. No
     * matching thread returns null instead of a conversation.
     */
    private suspend fun loadConversation(): Any? {
        val thread = DatabaseProvider.getInstance(argument as Context).threadDao().findById(receiver as Int?)
        return if (thread != null) STWConversation(thread) else null
    }

    /**
     * Turns an incoming call into a call handler: PHONE sessions use the caller's number alone,
     * while every other session type also needs a non-empty group user list. A handler whose
     * loadConversation yields an STWVCall has that call passed to
     * CallSessionRegistry.onIncomingCall; every rejected case only logs. Always returns Unit.
     */
    private suspend fun handleIncomingCallFromUA(call: Call, context: Context): Any {
        Logger.i(Pair.create("IncomingCallDelegate", "handleIncomingCallFromUA"), "VoIP",
            "Received Call from ACM VoIP")
        val newCall: STWVCall?
        if (call.type == SessionType.PHONE) {
            val swFrom = call.swFrom
            val handler: OneToOneCallHandler?
            if (swFrom != null && swFrom.length != 0) {
                val receptionTime = call.receptionTime
                // The reception time becomes the call's start time when present; otherwise the
                // current time is used.
                val timestamp = if (receptionTime != null) DateUtil.parseDate(receptionTime).time
                else System.currentTimeMillis()
                val phoneNumber: String
                val sipDomain: String?
                if (swFrom.contains("@")) {
                    val parts = swFrom.split("@")
                    phoneNumber = parts[0]
                    sipDomain = if (parts.size > 1) parts[1] else null
                } else {
                    phoneNumber = swFrom
                    sipDomain = null
                }
                val firstName = call.swFromFirstname
                val lastName = call.swFromLastname
                val alias = call.swFromAlias
                // The contact is created or updated only when a first or last name is present; an
                // alias alone is not enough. A domain equal to OUTSIDE_SMARTMS is passed as null.
                if (firstName != null && firstName.length != 0 || lastName != null && lastName.length != 0) {
                    Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                        "caller swFromFN = $firstName caller swFromLN = $lastName caller swFromAlias = $alias")
                    SubscriberUtil.createOrUpdateContact(context, phoneNumber,
                        if ("OUTSIDE_SMARTMS" == sipDomain) null else sipDomain,
                        firstName ?: "", lastName ?: "", alias)
                }
                val participant = VoipParticipant(phoneNumber, sipDomain, alias, firstName, lastName, null, 1)
                val recipients = listOf(STWRecipientSingle(phoneNumber, null))
                // The SIP priority is mapped to a numeric code through CallManager here, unlike
                // the ambient listening branch further on.
                val priorityCode = CallManager.sipPriorityToCode(call.sipPriority)
                val type = call.type
                val mediaType = call.media
                Logger.i(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                    "received call from " + CallSessionRegistry.maskPhoneNumber(swFrom) + " with sessionType : " + type
                            + " and mediaType : " + mediaType)
                // Only AUDIO and VIDEO get a handler, and their builders are filled identically,
                // differing only in the handler class. Any other media type leaves handler null,
                // so no call is produced.
                handler = when (mediaType) {
                    MediaType.AUDIO -> {
                        val builder = CallConfigBuilder(9, false)
                        builder.call = call
                        builder.voipParticipant = participant
                        builder.sipPriorityCode = priorityCode
                        builder.startTime = timestamp
                        builder.callPriority = call.priority
                        builder.participants = recipients
                        PbxCallHandler(context, CallConfig(builder))
                    }
                    MediaType.VIDEO -> {
                        val builder = CallConfigBuilder(9, false)
                        builder.call = call
                        builder.voipParticipant = participant
                        builder.sipPriorityCode = priorityCode
                        builder.startTime = timestamp
                        builder.callPriority = call.priority
                        builder.participants = recipients
                        PbxVideoCallHandler(context, CallConfig(builder))
                    }
                    else -> null
                }
            } else {
                Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallFromPhoneUA"), "VoIP",
                    " Cannot handle the incoming  call received from SIP : swFrom is null or empty")
                handler = null
            }
            // No handler, or a handler whose conversation is not an STWVCall, leaves newCall null,
            // and nothing is dispatched.
            newCall = if (handler != null) handler.loadConversation() as STWVCall? else null
        } else {
            // Non-PHONE sessions need a caller address and a non-empty group user list before any
            // handler is built.
            val swFrom = call.swFrom
            var handler: CallHandler? = null
            if (swFrom != null && swFrom.length != 0) {
                val groupUsersList = call.groupUsersList
                // The copy is checked for both null and empty. Either case logs a warning and
                // builds no handler.
                val groupUsers = groupUsersList?.toMutableList()
                if (groupUsers != null && !groupUsers.isEmpty()) {
                    val receptionTime = call.receptionTime
                    val timestamp = if (receptionTime != null) DateUtil.parseDate(receptionTime).time
                    else System.currentTimeMillis()
                    // The marker is matched case-insensitively anywhere in the address. When
                    // found, the number part is converted to E.164 through PhoneNumberHelper, and
                    // the OUTSIDE_SMARTMS domain is still kept as sipDomain.
                    val outsideSmartMs = swFrom.contains("OUTSIDE_SMARTMS", true)
                    val hasDomain = swFrom.contains("@")
                    val phoneNumber: String
                    val sipDomain: String?
                    if (hasDomain) {
                        val parts = swFrom.split("@")
                        phoneNumber = if (outsideSmartMs) {
                            PhoneNumberHelper.toE164Format(context, parts[0])
                        } else {
                            parts[0]
                        }
                        sipDomain = if (parts.size > 1) parts[1] else null
                    } else {
                        phoneNumber = if (outsideSmartMs) {
                            PhoneNumberHelper.toE164Format(context, swFrom)
                        } else {
                            swFrom
                        }
                        sipDomain = null
                    }
                    Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        "caller swFromPhoneNumber = $phoneNumber")
                    val firstName = call.swFromFirstname
                    val lastName = call.swFromLastname
                    val alias = call.swFromAlias
                    if (firstName != null && firstName.length != 0 || lastName != null && lastName.length != 0) {
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "caller swFromFN = $firstName caller swFromLN = $lastName caller swFromAlias = $alias")
                        // The comparison with OUTSIDE_SMARTMS here is exact and case-sensitive. An
                        // address ending in @outside_smartms counts as outside for E.164
                        // conversion, yet passes its domain unchanged.
                        SubscriberUtil.createOrUpdateContact(context, phoneNumber,
                            if ("OUTSIDE_SMARTMS" == sipDomain) null else sipDomain,
                            firstName ?: "", lastName ?: "", alias)
                    }
                    if (outsideSmartMs) {
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "CreatePhoneWithRecipientByNumber  = $phoneNumber")
                        // For outside callers, getOrCreate runs before the contact lookup below,
                        // so a number first seen on this call exists by the time it is looked up.
                        STWContactApi.getOrCreatePhoneWithRecipientByNumber(context, phoneNumber)
                    }
                    val contact = InternalContactApi.getSingleContactByNumber(context, phoneNumber)
                    val groupName: String?
                    if (outsideSmartMs) {
                        // Only entries prefixed with group: are collected, and a group name is
                        // resolved only when there is exactly one. For example, group:42 plus a
                        // user entry resolves group 42, and two group entries give no name.
                        val groups = ArrayList<String>()
                        for (user in groupUsers) {
                            if (user.startsWith("group:")) {
                                groups.add(user)
                            }
                        }
                        groupName = if (groups.size == 1) {
                            val group = groups.first()
                            // The id is whatever follows the first colon; for example, group:42
                            // becomes 42L, which is then looked up in the contact DAO.
                            val groupId = if (group != null) group.substringAfter(":").toLong() else -1L
                            DatabaseProvider.getInstance(context).contactDao().findGroupById(groupId)?.contactGroupName
                        } else {
                            null
                        }
                        Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                            "callIn : groups = " + groups + " , size = " + groups.size)
                    } else {
                        groupName = null
                    }
                    // The stored contact's display name, when one exists, is carried on the
                    // participant next to the SIP-supplied names.
                    val participant = VoipParticipant(phoneNumber, sipDomain, alias, firstName, lastName,
                        contact?.displayName, 1)
                    val priorityCode = CallManager.sipPriorityToCode(call.sipPriority)
                    val sessionId: String = call.sessionId
                    val groupId = call.groupId
                    val inLargeGroup = call.isInLargeGroup
                    val type = call.type
                    val mediaType = call.media
                    Logger.i(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        "received call from " + CallSessionRegistry.maskPhoneNumber(swFrom) + " with sessionType : "
                                + type + " and mediaType : " + mediaType)
                    // The returned pair feeds two lists on every builder: first becomes
                    // participants and second becomes externalParticipants.
                    val participants = CallSessionRegistry.buildRecipients(context, groupUsers)
                    // Each session type fills a CallConfigBuilder with its own first argument and
                    // picks its handler class. Any unlisted type logs a warning and yields no
                    // handler.
                    when (type) {
                        SessionType.FREECALL -> {
                            // The transferor number is the text before @, and its display name
                            // comes from a stored contact when one exists.
                            val transferor = call.transferor
                            val transferorName: String? = if (transferor != null) {
                                val number = transferor.split("@").first()
                                InternalContactApi.getSingleContactByNumber(context, number)?.displayName
                            } else {
                                null
                            }
                            Logger.d(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                                "callTransferor : $transferor")
                            // A transfer relation is attached only for a non-empty transferor. For
                            // example, "555@abc" gives number "555" with domain "abc", and "555"
                            // gives a null domain.
                            val relation = if (transferor != null && transferor.length != 0) {
                                val number = transferor.split("@").first()
                                val domain = if (transferor.contains("@")) transferor.split("@").last() else null
                                AdvancedTelephonyConfig(
                                    callTransferor = VoipParticipant(number, domain, null, null, null, transferorName, 1)
                                )
                            } else {
                                null
                            }
                            // AUDIO uses builder kind 1 and marks isCallIn. Every other media type
                            // takes the second builder, which uses kind 2 and leaves isCallIn
                            // unset.
                            if (mediaType == MediaType.AUDIO) {
                                val builder = CallConfigBuilder(1, false)
                                builder.call = call
                                builder.voipParticipant = participant
                                builder.displayName = sessionId
                                builder.sipPriorityCode = priorityCode
                                builder.startTime = timestamp
                                builder.participants = participants.first as List<*>
                                builder.externalParticipants = participants.second as List<*>
                                builder.threadId = null
                                builder.direction = relation
                                builder.callPriority = call.priority
                                builder.callOptions = SipPriority.callSettings(context)
                                builder.isCallIn = outsideSmartMs
                                handler = OneToOneCallHandler(context, CallConfig(builder), false, 1)
                            } else {
                                val builder = CallConfigBuilder(2, false)
                                builder.call = call
                                builder.voipParticipant = participant
                                builder.displayName = sessionId
                                builder.sipPriorityCode = priorityCode
                                builder.startTime = timestamp
                                builder.participants = participants.first as List<*>
                                builder.externalParticipants = participants.second as List<*>
                                builder.threadId = null
                                builder.direction = relation
                                builder.callPriority = call.priority
                                builder.callOptions = SipPriority.callSettings(context)
                                handler = OneToOneCallHandler(context, CallConfig(builder), false, 2)
                            }
                        }
                        // The emergency and broadcast flags feed both the builder and the thread
                        // name built by getThreadName.
                        SessionType.WALKIETALKIE -> {
                            val emergency = call.isAnEmergency
                            val broadcast = call.isABroadcast
                            val builder = CallConfigBuilder(4, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.isBroadcastPTTCall = broadcast
                            builder.isEmergency = emergency
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            // The thread name depends on the emergency and broadcast flags, the
                            // outside marker, the stored contact, the raw address and the single
                            // resolved group name.
                            builder.conversationName = CallSessionRegistry.getThreadName(context, 4, emergency, broadcast,
                                swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom, groupName)
                            builder.callPriority = call.priority
                            builder.callOptions = SipPriority.callSettings(context)
                            builder.forOnlyAvailableRecipients = call.isAvailableOnlyParticipants
                            builder.isCallIn = outsideSmartMs
                            handler = PTTCallHandler(context, CallConfig(builder), false, 0)
                        }
                        // Live stream forwarding details travel in builder.state rather than in
                        // the direction field the other branches use.
                        SessionType.LIVESTREAM -> {
                            val forwardedFrom = call.forwardedFrom
                            val forwardedName = call.forwardedName
                            val videoCaptureSource: VideoCaptureSource = call.videoCaptureSource
                            // The call's capture source is converted by CallSessionRegistry before
                            // it goes into the forwarding config.
                            val captureSource = CallSessionRegistry.videoCaptureSourceType(videoCaptureSource)
                            val forwardInfo = ForwardedStreamConfig(forwardedFrom, forwardedName, captureSource)
                            val builder = CallConfigBuilder(3, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.state = forwardInfo
                            builder.callPriority = call.priority
                            builder.callOptions = SipPriority.callSettings(context)
                            handler = LiveStreamCallHandler(context, CallConfig(builder), false, 0)
                        }
                        // Merged session ids become a relation only when non-empty, much as the
                        // transferor relation is built for free calls.
                        SessionType.CONFERENCE -> {
                            val mergedSessionIds = call.mergedSessionIds
                            val relation = if (mergedSessionIds != null && mergedSessionIds.length != 0) {
                                AdvancedTelephonyConfig(mergedSessionIds = mergedSessionIds)
                            } else {
                                null
                            }
                            val builder = CallConfigBuilder(6, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            builder.sipPriorityCode = priorityCode
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            builder.direction = relation
                            builder.conversationName = CallSessionRegistry.getThreadName(context, 6, false, false,
                                swFrom.contains("OUTSIDE_SMARTMS", true), contact, swFrom, groupName)
                            builder.callPriority = call.priority
                            builder.callOptions = SipPriority.callSettings(context)
                            builder.forOnlyAvailableRecipients = call.isAvailableOnlyParticipants
                            builder.isCallIn = outsideSmartMs
                            // Conference calls reuse PTTCallHandler, with a last argument of 1
                            // where walkie-talkie calls pass 0.
                            handler = PTTCallHandler(context, CallConfig(builder), false, 1)
                        }
                        // Ambient listening also reuses LiveStreamCallHandler, with a last
                        // argument of 1 where a live stream passes 0.
                        SessionType.AMBIENT_LISTENING -> {
                            val builder = CallConfigBuilder(7, false)
                            builder.call = call
                            builder.voipParticipant = participant
                            builder.displayName = sessionId
                            val sipPriority = call.sipPriority
                            // This branch uses the raw SIP priority value, or 0 when there is
                            // none, instead of the CallManager mapping used by the other branches.
                            builder.sipPriorityCode = sipPriority?.value ?: 0
                            builder.startTime = timestamp
                            builder.participants = participants.first as List<*>
                            builder.externalParticipants = participants.second as List<*>
                            builder.threadId = null
                            builder.sessionGroupId = groupId
                            builder.isLargeGroup = inLargeGroup
                            // The conversation name comes from a string resource formatted with
                            // the participant's display name.
                            builder.conversationName = context.getString(2132017597, participant.displayName)
                            builder.callPriority = call.priority
                            builder.callOptions = SipPriority.callSettings(context)
                            handler = LiveStreamCallHandler(context, CallConfig(builder), false, 1)
                        }
                        else -> {
                            // Session types not listed above still reach newCall, with a null
                            // handler.
                            Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                                " Cannot handle the incoming  call received from SIP : session type is not supported !")
                            handler = null
                        }
                    }
                } else {
                    // Reached when the group user list is null or empty, even though the caller
                    // address was valid.
                    Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                        " Cannot handle the incoming  call received from UA : groupUserList is null or empty")
                    handler = null
                }
            } else {
                Logger.w(Pair.create("IncomingCallDelegate", "parseIncomingCallReceivedFromUA"), "VoIP",
                    " Cannot handle the incoming  call received from SIP : swFrom is null or empty")
                handler = null
            }
            // Same outcome rule as the PHONE branch: only a handler that yields an STWVCall
            // produces a call.
            newCall = if (handler != null) handler.loadConversation() as STWVCall? else null
        }

        Logger.d(Pair.create("IncomingCallDelegate", "handleIncomingCallFromUA"), "VoIP",
            "handleIncomingCall return $newCall")
        // onIncomingCall is launched on the application scope, so it is not a child of this
        // coroutine and outlives its cancellation. This function returns Unit without waiting for
        // it.
        if (newCall != null) {
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                CallSessionRegistry.onIncomingCall(newCall)
            }
        }
        return Unit
    }

    /**
     * receiver supplies the Context for the database, and argument is the recipient address.
     */
    private suspend fun loadPckByRecipient(): Any? {
        val dao = DatabaseProvider.getInstance((receiver as DispatchTask).context).pckDao()
        // Only the part before @ is used, so "123@abc" and "123" both look up "123".
        val number = (argument as String).split("@")[0]
        val entity = dao.getByRecipientNumber(number)
        return if (entity != null) PckMapper.toModel(entity) else null
    }

    /**
     * The for loop over the channel suspends while it is empty and ends only when the channel is
     * closed, so one call drains records until logging shuts down.
     */
    private suspend fun dispatchLogs(): Any {
        val dispatcher = receiver as LogDispatcher
        for (record in dispatcher.channel) {
            // For each formatter, the record is formatted at most once, and only if at least one
            // of its appenders accepts the level. For example, with two appenders of which one
            // accepts, one format call and one append happen.
            for ((formatter, appenders) in dispatcher.appenders) {
                val matching = ArrayList<LogAppender>()
                for (appender in appenders) {
                    if (appender.isLoggable(record.level)) {
                        matching.add(appender)
                    }
                }
                // Group output is formatted with a null error, so these appenders never get the
                // stack trace; the console formatter below receives record.error.
                if (!matching.isEmpty()) {
                    val text = formatter.format(record.origin, record.level, record.tag, record.message,
                        record.category, record.timestamp, null)
                    for (appender in matching) {
                        appender.append(record.level, record.tag, text)
                    }
                }
            }
            // The console pair holds a formatter first and an appender second. Its appender gets
            // every record with no level check of its own here.
            val console = dispatcher.console
            if (console != null) {
                val appender = console.second
                val text = console.first.format(record.origin, record.level, record.tag, record.message,
                    record.category, record.timestamp, record.error)
                appender.append(record.level, record.tag, text)
            }
        }
        return Unit
    }

    /**
     * argument is the notifications to remove and receiver the view model whose repository owns
     * the DAO.
     */
    private suspend fun deleteNotifications(): Any {
        val notifications = argument as List<SONotification>
        val ids = notifications.map { it.id }
        val repository = (receiver as NotificationsViewModel).repository
        // All ids go to the DAO in a single deleteByIds call instead of one delete per
        // notification.
        repository.notificationDao.deleteByIds(ids)
        return Unit
    }

    /**
     * Returns the loader's entry only when its buffer has the same content as argument; otherwise
     * it reloads, and returns null if the reloaded entry still does not match.
     */
    private suspend fun loadBufferedEntry(): Any? {
        val buffer = argument as ByteBuffer?
        val loader = receiver as BufferedResourceLoader
        // ByteBuffer equality compares only the remaining bytes, so both buffers are rewound to
        // compare from position 0.
        buffer?.rewind()
        val cached = loader.entry
        if (cached != null) {
            val cachedBuffer = cached.buffer
            cachedBuffer.rewind()
            // A cached entry with matching content is returned without reloading.
            if (cachedBuffer == buffer) {
                return cached
            }
            // A mismatched entry is cleared before load, so a load that sets no entry ends with
            // entry null and a null result.
            loader.entry = null
        }
        // load runs in the calling coroutine, and its entry is checked right after.
        loader.load()
        val entry = loader.entry
        // A reloaded entry is returned only if its buffer equals the argument; otherwise the
        // result is null.
        return if (entry?.buffer == buffer) loader.entry else null
    }

    /**
     * Same cache check as loadBufferedEntry, for CachedResourceLoader: rewind, reuse a matching
     * entry, otherwise clear it, reload and return the entry only if it matches.
     */
    private suspend fun loadCachedEntry(): Any? {
        val buffer = argument as ByteBuffer?
        val loader = receiver as CachedResourceLoader
        buffer?.rewind()
        val cached = loader.entry
        if (cached != null) {
            val cachedBuffer = cached.buffer
            cachedBuffer.rewind()
            if (cachedBuffer == buffer) {
                return cached
            }
            loader.entry = null
        }
        loader.load()
        val entry = loader.entry
        return if (entry?.buffer == buffer) loader.entry else null
    }

    /**
     * argument lists contact ids and receiver is the Context. The ids serve both to build the
     * selection and as its bound arguments.
     */
    private suspend fun queryPhoneContacts(ids: List<String>, context: Context): Any? {
        val selection = FavoriteContactDirectory.buildContactIdSelection(ids)
        val projection = FavoriteContactDirectory.PHONE_PROJECTION
        // The query runs on the invoking dispatcher with no sort order, and the cursor goes
        // straight to searchContacts along with the same projection.
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            projection,
            selection,
            ids.toTypedArray(),
            null
        )
        return FavoriteContactDirectory.searchContacts(context, cursor, "", projection)
    }

    /**
     * Runs at most one polled task per call, reporting start, completion and failure on
     * Dispatchers.Main, and always schedules the runner's next step afterwards.
     */
    private suspend fun runPendingTask(): Any {
        val runner = receiver as TaskRunner
        // Polling happens on Dispatchers.IO. When no task is pending, the function returns at
        // once, with no listener call and no follow-up step.
        val task = withContext(Dispatchers.IO) { runner.pollTask() } ?: return Unit
        val startListener = runner.listener
        // The listener is read again before each notification, so these calls use the runner's
        // listener at that moment.
        withContext(Dispatchers.Main) { startListener?.onStarted() }
        try {
            try {
                // execute runs on the invoking dispatcher. Any Exception it throws is reported as
                // onFailed and is not rethrown.
                task.execute()
                val listener = runner.listener
                withContext(Dispatchers.Main) { listener?.onCompleted() }
            } catch (e: Exception) {
                // The failure listener is notified on Dispatchers.Main, like the start and
                // completion listeners.
                val listener = runner.listener
                withContext(Dispatchers.Main) { listener?.onFailed() }
            }
        } finally {
            // Clearing the listener in finally ensures the next task does not notify this task's
            // listener.
            runner.listener = null
            // runNext is launched in the runner's own scope rather than awaited, so this call
            // returns without waiting for the next task.
            runner.scope.launch { runner.runNext() }
        }
        return Unit
    }

    private suspend fun openToolPackage(): Any {
        // argument is the package name to open, and receiver gets the package path with
        // /index.html appended; for example, /x/pkg becomes /x/pkg/index.html.
        val path = STWMyToolsApi.openPackage(argument as String)
        (receiver as (String) -> Unit).invoke("$path/index.html")
        return Unit
    }

    /**
     * Returns Unit in both outcomes; results reach the consumer only through the producer.
     */
    private suspend fun capturePhoto(controller: CameraControllerManager, producer: ProducerScope<Any?>): Any {
        // Camera events from takePhoto's callback use trySend, which does not suspend; an event
        // that cannot be queued is dropped rather than thrown.
        try {
            controller.takePhoto { event -> producer.trySend(event) }
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by takePhoto reach this catch, where they are
            // logged and turned into a single PhotoCaptureFailed event.
            CameraLogger.e("CameraControllerManager", "takePhoto error :" + e.message)
            // Unlike the callback path, this send suspends until the error event is accepted.
            producer.send(CameraErrorEvent("PhotoCaptureFailed", CameraErrorType.PHOTO_CAPTURE_FAILED))
        }
        return Unit
    }

    /**
     * argument is the CameraManager and receiver the producer that gets the outcome event.
     */
    private suspend fun releaseCamera(): Any {
        val cameraManager = argument as CameraManager
        val producer = receiver as ProducerScope<Any?>
        try {
            // The provider is released before the executor shuts down. A failure in release skips
            // both the shutdown and the Stopped event.
            cameraManager.getCameraProvider().release()
            cameraManager.cameraExecutor.shutdown()
            // The Stopped status event is sent only after both release steps have succeeded.
            producer.send(CameraStatusEvent(CameraStatus(CameraState.Stopped), "Camera is stopped"))
        } catch (e: Exception) {
            CameraLogger.e("CameraManager", "releaseCamera  Exception : " + e.message)
            // Any failure becomes an error event carrying the exception message. A null message
            // becomes the text null.
            producer.send(CameraErrorEvent(e.message.toString(), CameraErrorType.CAMERA_RELEASE_FAILED))
        }
        return Unit
    }

    /**
     * argument is the deferred to settle and receiver the block to run; every outcome is reported
     * through the deferred.
     */
    private suspend fun completeFromBlock(): Any {
        val deferred = argument as CompletableDeferred<Any?>
        val block = receiver as suspend CoroutineScope.() -> Any?
        try {
            // The block runs on Dispatchers.IO, and its return value, which may be null, completes
            // the deferred.
            val result = withContext(Dispatchers.IO) { block() }
            // complete only succeeds on a deferred that is still active; a deferred already
            // settled elsewhere keeps its first result.
            deferred.complete(result)
        } catch (e: Throwable) {
            // Catching Throwable means errors and cancellations also settle the deferred
            // exceptionally instead of escaping this function.
            deferred.completeExceptionally(e)
        }
        return Unit
    }
}
