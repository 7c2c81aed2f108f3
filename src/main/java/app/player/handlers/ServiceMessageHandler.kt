package app.player.handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import app.attachment.upload.AttachmentUploadService
import app.attachment.upload.AttachmentUploadService2
import app.attachment.upload.ExtraAttachmentUploadService
import app.attachment.upload.MyBusinessUploadService
import app.media.MessageHandler
import app.timer.TimerMessageHandler
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.logger.Logger
import logging.LogHelper
import mybusiness.MyBusinessExternalManager
import java.lang.ref.SoftReference

/**
 * The message handler of the upload services (MyBusinessExternalManager, MyBusinessUploadService,
 * AttachmentUploadService, AttachmentUploadService2, ExtraAttachmentUploadService) and of the
 * soft-referenced static handlers (TimerMessageHandler, MessageHandler): each constructor picks the
 * type that routes its messages. These are the live types 1 to 6 of the R8-merged UploadTaskHandler,
 * as a class of their own (its other types, ExoPlayer/React Native/DRM internals, are built by no
 * call).
 */
class ServiceMessageHandler : Handler {

    // Selects which kind of target receives the messages
    val type: Int

    /**
     * Cast in handleMessage according to `type`.
     */
    val target: Any?

    /**
     * Messages run on the service's own handler thread, not on the thread that sends them.
     */
    constructor(service: MyBusinessExternalManager) : super(service.workerThread!!.looper) {
        type = 1
        this.target = service
    }


    constructor(service: MyBusinessUploadService) : super(service.handlerThread.looper) {
        type = 2
        this.target = service
    }

    constructor(service: AttachmentUploadService) : super(service.mUploadHandlerThread.looper) {
        type = 3
        this.target = service
    }


    constructor(service: ExtraAttachmentUploadService) : super(service.handlerThread.looper) {
        type = 5
        this.target = service
    }

    /**
     * Holds the handler through a soft reference only, so that it can still be garbage collected.

     * @param handler The handler
     */
    constructor(handler: TimerMessageHandler) : super() {
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none.
        type = 6
        target = SoftReference(handler)
    }

    /**
     * Throws NullPointerException if the service's handler thread hasn't been created yet.
     */
    constructor(service: AttachmentUploadService2) : super(service.handlerThread!!.looper) {
        type = 4
        this.target = service
    }

    /**
     * Holds the handler through a soft reference only and dispatches its messages on the given [Looper].

     * @param handler The handler
     * @param looper  The looper
     */
    constructor(handler: MessageHandler, looper: Looper?) : super(looper) {
        type = 6
        target = SoftReference(handler)
    }


    override fun handleMessage(msg: Message) {

        when (type) {
            1 -> {
                Logger.d(Pair.create("MBExternalManager", "handleMessage"), "MY_BUSINESS", ConfigurationLabelHelper.getLabel("Start processing handle message for event ",msg.what))
                val service = target as MyBusinessExternalManager

                // Exceptions are logged, not rethrown, so one failing message doesn't stop later
                // ones. Unknown codes are ignored.
                try {
                    when (msg.what) {
                        1002 -> service.downloadFile(msg.obj)
                        1003 -> service.dispatchRequest(msg.obj as String)
                        // Called on the class, not on the target instance.
                        1004 -> MyBusinessExternalManager.releaseToken(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("MBExternalManager", "handleMessage"), e, "MY_BUSINESS", "Uncaught exception processing handle message")
                }

            }

            2 -> {
                Logger.d(Pair.create("MyBusinessUploadService", "handleMessage"), "MY_BUSINESS|PROCCESS_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as MyBusinessUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedByte(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("MyBusinessUploadService", "handleMessage"), e, "MY_BUSINESS|PROCCESS_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            3 -> {
                Logger.d(Pair.create("AttachmentUploadService", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as AttachmentUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedByte(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("AttachmentUploadService", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            4 -> {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", LogHelper.withPrefix(msg.what,"Start processing handle process for event "))
                val service = target as AttachmentUploadService2
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.tryGetAttachmentId()
                        1003 -> service.handleAttachmentUploadedBytes(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("AttachmentUploadServiceKt", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }

            5 -> {
                Logger.d(Pair.create("ExtraAttachmentUploadService", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD", ConfigurationLabelHelper.getLabel("Start processing handle process for event ",msg.what))
                val service = target as ExtraAttachmentUploadService
                try {
                    when (msg.what) {
                        1001 -> service.handleGetAttachmentId(msg.obj)
                        1002 -> service.processNextAttachmentId()
                        1003 -> service.handleUploadedBytes(msg.obj)
                    }
                } catch (e: Exception) {
                    Logger.e(Pair.create("ExtraAttachmentUploadService", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD", "Uncaught exception processing handle message")
                }
            }


            6 -> {
                val softRef = target as SoftReference<MessageHandler>?
                if (softRef == null)
                    Logger.w(Pair.create("StaticHandlerFactory", "handleMessage"), "APPLICATION", "softRef and hardRef are null!")
                else {
                    val handler = softRef.get()
                    // Once the soft referent is collected, messages are silently dropped.
                    if (handler == null) {
                        return
                    } else {
                        handler.handleMessage(msg)
                        return
                    }
                }
            }
        }
    }
}
