/*
 * Writes log lines for the outcome of a request, with the integer `kind` given at construction
 * selecting which caller's tag, category and text are used. Each of the three overrides
 * (`onSuccess`, `onFailure`, `onError`) switches on `kind` and emits at most one `Logger` call,
 * paired with a (class, method) tag and a category string. The only state is `kind`, read
 * identically by all three methods. Unlisted kinds reach `else` and log nothing, as do kinds 16
 * and 18. Kinds 0, 3 and 20 log only on success.
 */
package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.logger.Logger
import app.sip.request.BaseRequest

/**
 * Log adapter for different result callbacks.
 *
 * @see DataProvider
 */
class ResultLogger(val kind: Int) : DataProvider(24) {
    /**
     * Every branch must evaluate to Unit, because the whole `when` is the expression body and its
     * type becomes the return type of the override. A branch yielding another type would no longer
     * match `DataProvider`. `value` is only read by kinds 25 and 26; every other kind logs fixed
     * text.
     */
    override fun onSuccess(value: Any?) = when (kind) {
        1 -> { Logger.d(Pair.create("MessagingRepository", "sendDeleteMessageRequest"), "MESSAGING", "success") }
        2 -> { Logger.d(Pair.create("MessagingRepository", "sendDeletedConversation"), "MESSAGING", "msg") }
        // Kinds 3 and 20 log the same purge-upload text at info level but under different tags.
        // Neither kind has a branch in `onFailure` or `onError`, so their failures are silent.
        3 -> { Logger.i(Pair.create("MessagingRepository", "getOperationListenerCallback"), "SERVICE", "Purge upload request successfully sent due to MSG_SIZE_QUOTA_EXCEEDED error!") }
        // Branches are matched by value, not by position. Kind 0 sitting after 3, or 25 before 21,
        // changes nothing as long as every constant stays distinct.
        0 -> { Logger.i(Pair.create("AttachmentRepository", "onSuccessed"), "SERVICE", "AttachmentDownloaded request successfully sent") }
        4 -> { Logger.d(Pair.create("ProcessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read successfully sync") }
        5 -> { Logger.d(Pair.create("MBSyncManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync successfully deleted") }
        6 -> { Logger.d(Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read successfully sync") }
        7 -> { Logger.i(Pair.create("ProcessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " Process kept alive successfully") }
        8 -> { Logger.i(Pair.create("MyBusinessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " Process keeped alive successfully") }
        9 -> { Logger.i(Pair.create("MyBusinessManager", "processAttachmentDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload successfully") }
        10 -> { Logger.d(Pair.create("MyBusinessManager", "sendProcessSyncOverwrittenOwnerReadRequest"), "MY_BUSINESS|SIP", "process sync overwritten owner read request successfully sync") }
        11 -> { Logger.d(Pair.create("MyBusinessManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync successfully deleted") }
        12 -> { Logger.d(Pair.create("MyBusinessManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read successfully sync") }
        13 -> { Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload successfully") }
        14 -> { Logger.d(Pair.create("MyBusinessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read successfully sync") }
        15 -> { Logger.d(Pair.create("MyBusinessManager", "syncProcessTemplateSettingsRequest"), "MY_BUSINESS|SIP", "process template settings request successfully send") }
        // Kinds 16 and 18 deliberately resolve to Unit. Kind 16 has no branch in the other two
        // methods, so it falls to `else` there with the same silent result.
        16 -> { Unit }
        17 -> { Logger.d(Pair.create("MyBusinessUploadService", "cancelProcessAttachment"), "MY_BUSINESS_PROCESS", " cancelProcessAttachment successfully") }
        18 -> { Unit }
        19 -> { Logger.d(Pair.create("SipVoipManager", "sendVoipSessionRefusedRequest"), "VOIP_SIP|", "send VoipSessionRefusedRequest success") }
        // The value is inserted through a string template, so `value` "42" logs "msg 42" and a
        // null value logs "msg null" rather than failing.
        25 -> { Logger.d(Pair.create("MessagingSyncManager", "sendSynReadMessage"), "SYNC", "msg $value") }
        21 -> {
            Logger.d(Pair.create("ContactSyncManager", "sendGuestContactListRequest"), "SYNC", "success")
        }
        22 -> {
            Logger.d(Pair.create("CugSyncManager", "handleLoadMoreConversation"), "SYNC", "msg")
        }
        23 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteMessageRequest"), "SYNC", "msg")
        }
        24 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteThreadRequest"), "SYNC", "msg")
        }
        // The received value is appended after a prefix. For example, a value of "ok" produces
        // "Success : ok".
        26 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendReceiptRequest"), "SYNC", "Success : $value")
        }
        // Kind 20 uses the same message as kind 3 but tags it with a different class name, which
        // lets the two sources be told apart in the log.
        20 -> { Logger.i(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "Purge upload request successfully sent due to MSG_SIZE_QUOTA_EXCEEDED error!") }
        else -> { Unit }
    }

    /**
     * No branch exists here for kinds 0, 3, 16 or 20, so they fall to `else` and report nothing.
     * `message` is only used by kind 26.
     */
    override fun onFailure(message: String) = when (kind) {
        1 -> { Logger.d(Pair.create("MessagingRepository", "sendDeleteMessageRequest"), "MESSAGING", "fail") }
        2 -> { Logger.d(Pair.create("MessagingRepository", "sendDeletedConversation"), "MESSAGING", "fail") }
        // The process-sync kinds 4 to 6, 10 to 12, 14 and 15 log at warning level on failure and
        // error. They log at debug level on success, so only problems stand out at higher log
        // levels.
        4 -> { Logger.w(Pair.create("ProcessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read failed to sync") }
        5 -> { Logger.w(Pair.create("MBSyncManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync failed to delete") }
        6 -> { Logger.w(Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read failed to sync") }
        // Kinds 7 to 9 stay at info level for success, failure and error alike, unlike the
        // warning-level sync kinds around them.
        7 -> { Logger.i(Pair.create("ProcessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " Process kept alive Failed") }
        8 -> { Logger.i(Pair.create("MyBusinessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " Process keeped alive Failed") }
        9 -> { Logger.i(Pair.create("MyBusinessManager", "processAttachmentDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload Failed") }
        11 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync failed to delete") }
        10 -> { Logger.w(Pair.create("MyBusinessManager", "sendProcessSyncOverwrittenOwnerReadRequest"), "MY_BUSINESS|SIP", "process sync overwritten owner read request  failed to sync") }
        12 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read failed to sync") }
        13 -> { Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload Failed") }
        14 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read failed to sync") }
        15 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessTemplateSettingsRequest"), "MY_BUSINESS|SIP", "process template settings request failed to send") }
        17 -> { Logger.d(Pair.create("MyBusinessUploadService", "cancelProcessAttachment"), "MY_BUSINESS_PROCESS", " cancelProcessAttachment Failed") }
        18 -> { Unit }
        19 -> { Logger.d(Pair.create("SipVoipManager", "sendVoipSessionRefusedRequest"), "VOIP_SIP|", "send VoipSessionRefusedRequest failed") }
        // The failure text is embedded after a prefix. For example, `message` "timeout" logs "fail
        // : timeout".
        26 -> { Logger.d(Pair.create("MessagingSyncManager", "sendReceiptRequest"), "SYNC", "fail : $message") }
        21 -> {
            Logger.d(Pair.create("ContactSyncManager", "sendGuestContactListRequest"), "SYNC", "fail")
        }
        22 -> {
            Logger.d(Pair.create("CugSyncManager", "handleLoadMoreConversation"), "SYNC", "fail")
        }
        23 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteMessageRequest"), "SYNC", "fail")
        }
        24 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteThreadRequest"), "SYNC", "fail")
        }
        25 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendSynReadMessage"), "SYNC", "fail")
        }
        else -> { Unit }
    }

    /**
     * The `BaseRequest` argument is never read; only `errorCode` is used. The code is embedded for
     * kinds 4 to 15 and 17, while the other listed kinds log fixed text.
     */
    override fun onError(`object`: BaseRequest, errorCode: Int) = when (kind) {
        1 -> { Logger.d(Pair.create("MessagingRepository", "sendDeleteMessageRequest"), "MESSAGING", "error") }
        2 -> { Logger.d(Pair.create("MessagingRepository", "sendDeletedConversation"), "MESSAGING", "error") }
        // Traced example: with kind 4 and errorCode 500, this logs "process expiration read failed
        // to sync with error : 500" at warning level.
        4 -> { Logger.w(Pair.create("ProcessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read failed to sync with error : $errorCode") }
        5 -> { Logger.w(Pair.create("MBSyncManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync to deleted with error : $errorCode") }
        6 -> { Logger.w(Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read failed to sync with error : $errorCode") }
        7 -> { Logger.i(Pair.create("ProcessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " processAttachmentDownload error : $errorCode") }
        8 -> { Logger.i(Pair.create("MyBusinessManager", "sendProcessKeepAlive"), "MY_BUSINESS_PROCESS", " processAttachmentDownload error : $errorCode") }
        9 -> { Logger.i(Pair.create("MyBusinessManager", "processAttachmentDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload error : $errorCode") }
        11 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessDeleted"), "MY_BUSINESS|SIP", "process UUID list sync to deleted with error : $errorCode") }
        10 -> { Logger.w(Pair.create("MyBusinessManager", "sendProcessSyncOverwrittenOwnerReadRequest"), "MY_BUSINESS|SIP", "process sync overwritten owner read request  to sync with error : $errorCode") }
        12 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "process sync DueDate read failed to sync with error : $errorCode") }
        13 -> { Logger.d(Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"), "MY_BUSINESS_PROCESS", " processAttachmentDownload error : $errorCode") }
        14 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessExpirationReadRequest"), "MY_BUSINESS|SIP", "process expiration read failed to sync with error : $errorCode") }
        15 -> { Logger.w(Pair.create("MyBusinessManager", "syncProcessTemplateSettingsRequest"), "MY_BUSINESS|SIP", "process template settings request failed to send with error : $errorCode") }
        17 -> { Logger.d(Pair.create("MyBusinessUploadService", "cancelProcessAttachment"), "MY_BUSINESS_PROCESS", " cancelProcessAttachment error : $errorCode") }
        18 -> { Unit }
        // Kind 19 reports the error without the code, so a code is not recoverable from this log
        // line.
        19 -> { Logger.d(Pair.create("SipVoipManager", "sendVoipSessionRefusedRequest"), "VOIP_SIP|", "send VoipSessionRefusedRequest error") }
        25 -> { Logger.d(Pair.create("MessagingSyncManager", "sendSynReadMessage"), "SYNC", "error") }
        21 -> {
            Logger.d(Pair.create("ContactSyncManager", "sendGuestContactListRequest"), "SYNC", "error")
        }
        22 -> {
            Logger.d(Pair.create("CugSyncManager", "handleLoadMoreConversation"), "SYNC", "error")
        }
        23 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteMessageRequest"), "SYNC", "error")
        }
        24 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendDeleteThreadRequest"), "SYNC", "error")
        }
        // Here kind 26 logs only "error" and drops `errorCode`, whereas `onSuccess` and
        // `onFailure` both append their argument for this kind.
        26 -> {
            Logger.d(Pair.create("MessagingSyncManager", "sendReceiptRequest"), "SYNC", "error")
        }
        else -> { Unit }
    }
}
