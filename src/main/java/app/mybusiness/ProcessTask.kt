/*
 * Runs one piece of process or contact work off the main thread, chosen by an integer kind, and is
 * handed to BackgroundTaskRunner by the transfer callbacks. Kind 0 ends a process upload by
 * deleting the local file and sending a ProcessUpdate SIP request. Kind 1 ends a forward zip
 * upload by sending GenerateProcessPdf, arming a main-thread timeout and removing the attachment
 * record. Kind 2 unzips a downloaded template preview, kind 6 updates contact favorites, and kind
 * 7 runs an action before starting a form's auto-save timer. Three constructors fill the untyped
 * fields in different argument orders, and each kind casts them back, so every caller must put
 * each value where its kind reads it.
 */
package app.mybusiness

import com.dormeren.smartms.R

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import com.dormeren.smartms.voip.view.ChannelItemViewKt

import app.process3.ProcessFormModelView

import app.contact.InternalContactApi
import core.SdkEnvironment
import app.beacon.SipResponseCallback
import binding.DialogActionListener
import account.response.ResponseResolver
import app.sip.SipManager
import app.sip.RequestContext
import app.sip.request.MyBusinessRequest
import app.storage2.AppStorage
import app.task.BaseAsyncTask
import app.tasks.PostedTask
import app.media.FileUtils
import app.media.StringUtil
import app.media.CommonUtil

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

/**
 * Background job whose work depends on [taskType]; the meaning of
 * [primary], [secondary] and [tertiary] depends on that type.
 */
class ProcessTask : () -> Any? {

    /**
     * Selects the branch taken in invoke; any value without its own branch does nothing (the
     * contact-lookup, permission-dialog and reject-dialog kinds were built by nobody).
     */
    val taskType: Int
    /**
     * How each kind reads the fields. Kind 0: primary is a Context, secondary a
     * ProcessUploadCallback, tertiary the request id. Kind 1: primary is a ProcessAttachmentItem,
     * secondary a ProcessForwardCallback, tertiary the request id. Kind 2: primary is the zip
     * path, tertiary the folder suffix. Kind 6: a Context and two string lists. Kind 7: a Context,
     * an optional action and a ProcessFormModelView.
     */
    val primary: Any?
    val secondary: Any?
    val tertiary: Any?

    constructor(taskType: Int, context: Context, secondary: Any?, tertiary: Any?) {
        // In this constructor the argument order follows the kind first, and the context is stored
        // as primary.
        this.taskType = taskType
        this.primary = context
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Here the second argument becomes primary. ProcessUploadCallback passes (this, context, 0,
     * requestUUID), which gives kind 0 its Context, callback and request id.
     */
    constructor(secondary: Any?, primary: Any?, taskType: Int, tertiary: Any?) {
        this.taskType = taskType
        this.secondary = secondary
        this.primary = primary
        this.tertiary = tertiary
    }

    /**
     * Here the order is secondary, tertiary, primary, then kind. TemplatePreviewCallback passes
     * (this, processUUID, fileName, 2, false), so fileName becomes the path that kind 2 unzips and
     * processUUID becomes the folder suffix.
     */
    constructor(secondary: Any?, tertiary: Any?, primary: Any?, taskType: Int, primacy: Boolean) {
        this.taskType = taskType
        this.secondary = secondary
        this.tertiary = tertiary
        this.primary = primary
    }


    /**
     * Kinds 1 and 2 return a Boolean and every other kind returns Unit; the value goes to
     * whichever result handler BackgroundTaskRunner was given.
     */
    override fun invoke(): Any? {
        when (taskType) {
            0 -> {
                // A field order that does not match this kind fails here with ClassCastException,
                // before any work is done.
                val callback = secondary as ProcessUploadCallback
                val requestUUID = tertiary as String?
                val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestUUID)
                // Without a stored attachment nothing is deleted or sent, and the method still
                // returns Unit like the success path.
                if (item == null) {
                    Logger.e(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                            "onCompleted : There is no Process attachment in DB with UploadUUID : $requestUUID")
                } else {
                    Logger.d(Pair.create("MyBusinessManager", "uploadProcess"), "MY_BUSINESS_PROCESS",
                            "onCompleted : Delete file with path : ${item.attachmentPath}")
                    // The local upload file is removed before the request is built, so it is gone
                    // even when the request is never sent below.
                    FileUtils.deleteFileByPath(item.attachmentPath)
                    val processUUID = item.processUUID
                    // The ProcessUpdate body: the process id and its version (the draft version for
                    // a draft), under the process metadata keys (STWMetaDataKey) MyBusinessAsyncTask stores.
                    val content = HashMap<String, Any?>()
                    content.put("ProcessId", processUUID)
                    content.put(if (item.action == 1) "DraftVersion" else "Version", item.version)
                    val attachmentId = item.netId
                    // The size is sent as text, so 2048 becomes "2048".
                    val attachmentSize = item.attachmentSize.toString()
                    val manager = callback.manager
                    Logger.d(Pair.create("MyBusinessManager", "sendProcessUpdateRequest"), "MY_BUSINESS_PROCESS",
                            "requestUUID : $requestUUID, attachmentId : $attachmentId and attachmentSize : $attachmentSize")
                    // A blank id stops here after the file has already been deleted, and no
                    // request is sent.
                    if (StringUtil.isBlank(requestUUID)) {
                        Logger.e(Pair.create("MyBusinessManager", "sendProcessUpdateRequest"), "MY_BUSINESS_PROCESS",
                                "Could not send Sip ProcessRequest because serviceMessageType and/or requestUUID are null!")
                    } else {
                        val headers = com.facebook.imagepipeline.nativecode.b_2.serviceRequestHeaders("ProcessUpdate")
                        headers.put("requestid", requestUUID)
                        // Both attachment headers are added only when netId is non-blank, so the
                        // size is never sent without the id.
                        if (!StringUtil.isBlank(attachmentId)) {
                            headers.put("attachmentid", attachmentId)
                            headers.put("attachmentsize", attachmentSize)
                        }
                        val context = primary as Context
                        val request = MyBusinessRequest(context, headers, content)
                        val options = ResponseResolver(false)
                        // The response is handled by a ProcessCallback built with this upload's
                        // manager, context and request id.
                        val responseHandler = ProcessCallback(manager, context, requestUUID, 1)
                        val task = RequestContext(request, responseHandler, options)
                        SipManager.getInstance().addRequest(task)
                    }
                }
                return Unit
            }
            1 -> {
                val callback = secondary as ProcessForwardCallback
                val requestUUID = tertiary as String?
                val item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestUUID)
                // Returning false lets the result handler tell this case apart from the true
                // returned further down.
                if (item == null) {
                    Logger.e(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS_PROCESS",
                            "onCompleted : There is no Process attachment in DB with UploadUUID : $requestUUID")
                    return false
                }

                Logger.d(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS_PROCESS",
                        "onCompleted : Delete file with path : ${item.attachmentPath}")
                // The manager is reached through the callback's owner, so this kind needs a
                // ProcessForwardCallback whose owner is a BaseAsyncTask referencing a
                // ProcessForwardManager.
                val manager = (callback.owner as BaseAsyncTask).reference.get() as ProcessForwardManager
                val processUUID = item.processUUID
                val attachmentId = item.netId
                if (StringUtil.isBlank(requestUUID)) {
                    Logger.e(Pair.create("ProcessForwardManager", "sendGenerateProcessPdfRequest"), "MY_BUSINESS_PROCESS",
                            "Could not send Sip GenerateProcessPdf because requestUUID is null!")
                } else {
                    // Unlike kind 0, the context comes from SdkEnvironment, which leaves primary
                    // free to carry the attachment item.
                    val context = SdkEnvironment.sdkState.context
                    val headers = com.facebook.imagepipeline.nativecode.b_2.serviceRequestHeaders("GenerateProcessPdf")
                    headers.put("requestid", requestUUID)
                    headers.put("processid", processUUID)
                    headers.put("attachmentid", attachmentId)
                    // The attachment id is sent both as a header and as AttachmentId in the body.
                    val content = HashMap<String, String?>()
                    content.put("AttachmentId", attachmentId)
                    val request = MyBusinessRequest(context, headers, content)
                    val options = ResponseResolver(false)
                    // SIP responses to this request are routed to the manager through
                    // SipResponseCallback.
                    val responseHandler = SipResponseCallback(manager, 5)
                    val task = RequestContext(request, responseHandler, options)
                    SipManager.getInstance().addRequest(task)
                    // A new timeout replaces any pending one of an earlier request
                    val previousHandler = manager.timeoutHandler
                    if (previousHandler != null) {
                        previousHandler.removeCallbacksAndMessages(null)
                        manager.timeoutHandler = null
                    }
                    // The handler is bound to the main looper, so the timeout task runs on the
                    // main thread. Keeping it on the manager lets the next kind 1 run cancel it.
                    val timeoutHandler = Handler(Looper.getMainLooper())
                    manager.timeoutHandler = timeoutHandler
                    // Unless a later call removes it, PostedTask runs with the manager and this
                    // request once TIMEOUT_MILLIS has passed.
                    timeoutHandler.postDelayed(PostedTask(manager, task, false, 22), ProcessForwardManager.TIMEOUT_MILLIS)
                }
                // The record is deleted and true is returned whether or not the request was sent.
                ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(primary as ProcessAttachmentItem)
                return true
            }
            2 -> {
                // Example: with root directory R and suffix abc, the target is
                // R/process-temp/process-qrcode-abc where the separator is '/'.
                val path = primary as String?
                val target = AppStorage.getRootDirectory() + File.separatorChar + "process-temp" +
                        File.separatorChar + "process-qrcode-" + (tertiary as String?)
                return try {
                    CommonUtil.unzipFile(path, target)
                    // The archive is deleted only after a successful unzip; if unzipping throws,
                    // it stays on disk.
                    FileUtils.deleteFileByPath(path)
                    true
                } catch (e: IOException) {
                    Logger.e(Pair.create("MyBusinessManager", "downloadTemplatePreview"), e, "MY_BUSINESS_PROCESS",
                            "Error when trying to unzip process")
                    false
                } catch (e: SecurityException) {
                    Logger.e(Pair.create("MyBusinessManager", "downloadTemplatePreview"), e, "MY_BUSINESS_PROCESS",
                            "Error when trying to unzip process")
                    false
                }
            }
            6 -> {
                // Both lists are unchecked casts to ArrayList<String>, so a wrong element type
                // would surface only when the elements are read.
                InternalContactApi.updateFavoriteStatus(primary as Context, secondary as ArrayList<String>, tertiary as ArrayList<String>)
                InternalContactApi.dispatchEvent(ContactEvents.ContactFavoriteUpdateFailed())
                return Unit
            }
            7 -> {
                // The action is optional: a null one is skipped and the auto-save timer still
                // starts.
                val action = secondary as (() -> Any?)?
                action?.invoke()
                ProcessFormModelView.startAutoSaveTimer(tertiary as ProcessFormModelView, primary as Context)
                return Unit
            }
            else -> {
                return Unit
            }
        }
    }
}
