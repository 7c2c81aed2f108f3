/*
 * Runs one of three deferred actions chosen by kind when invoked as a no-argument function,
 * casting the untyped target and data fields to what that branch expects. Kind 0 starts video
 * capture for an activity. Kind 1 records a downloaded file on its sync row and reports the
 * download to the server through SipManager. Any other kind, including the 2 set by the
 * four-argument constructor, stamps a rules package's icon timestamp, evicts its cached icon and
 * unregisters the icon id. Callers must pair kind with matching target and data types, since a
 * mismatch only fails with a ClassCastException inside invoke.
 */
package app.galnelia

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.util.Pair
import myrules.MyRulesPackageStore
import app.contact.tasks.SyncTask
import app.contacts.LocalDao
import app.media.StringUtil
import downloads.MyRulesDownloadManager
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.AttachmentDownloadedRequest
import app.sip.request.BaseRequest
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.FileAttachment
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider
import com.dormeren.smartms.data.provider.cache.SimpleCache
import core.SdkEnvironment
import form.widget.AttachmentCompletionHandler
import java.io.File
import java.util.UUID

class AttachmentSyncTask : () -> Unit {

    /**
     * Selects the branch in invoke: 0, 1, or anything else as the package-icon branch.
     */
    val kind: Int

    /**
     * An Activity for kind 0 and a SyncTask for every other kind.
     */
    val target: Any

    /**
     * An AttachmentCompletionHandler for kind 0, a server id String or null for kind 1, and a
     * MyRulesPackageItem or null otherwise.
     */
    val data: Any?

    val id: Long

    /**
     * Passed as the key for kind 0, the file name inside the sync directory for kind 1, and the
     * icon cache key for the other kinds.
     */
    val fileName: String

    /**
     * Fixes kind to 2, so invoke always takes the package-icon branch for objects built here.
     */
    constructor(target: SyncTask, data: MyRulesPackageItem?, id: Long, fileName: String) {
        kind = 2
        this.target = target
        this.data = data
        this.id = id
        this.fileName = fileName
    }

    /**
     * The parameter order differs from the field order, so callers must pass fileName before id
     * and data before kind.
     */
    constructor(target: Any, fileName: String, id: Long, data: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.fileName = fileName
        this.id = id
        this.data = data
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val activity = target as Activity
                val key = fileName
                val onPermissionResult = data as AttachmentCompletionHandler
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MyGalneLiaUtil", "handleOpenVideoCamera"),
                    "MY_BUSINESSWIDGET",
                    "access to the camera & microphone are allowed"
                )
                MyGalneLiaUtil.startVideoCapture(id, onPermissionResult, activity, key)
            }
            1 -> {
                val contactTask = target as SyncTask
                val syncFile = File(AppStorage.getSyncDir(), fileName)
                val filePath = syncFile.path
                val syncItem =
                    DataProvider.getInstance().localDao!!.querySyncById(id)
                if (syncItem != null) {
                    val updatedValues = ContentValues()
                    // for_download is set to 0 and the local path is recorded in one
                    // ContentValues, so both columns change in the same update.
                    updatedValues.put("for_download", 0)
                    updatedValues.put("sync_file_path", filePath)
                    LocalDao.updateSyncItem(
                        syncItem,
                        updatedValues
                    )
                }
                // A null, blank or "webchat:"-prefixed id sends nothing; for example "webchat:42"
                // is skipped, while "abc123" produces one AttachmentDownloadedRequest.
                val serverId = this.data as String?
                if (!StringUtil.isBlank(serverId) && !serverId!!.startsWith("webchat:")) {
                    val attachment: BaseAttachment = FileAttachment()
                    attachment.serverId = serverId
                    // Each request gets a fresh random UUID, assigned before the request is
                    // queued.
                    val generateRequestUUID = UUID.randomUUID().toString()
                    val baseRequest: BaseRequest = AttachmentDownloadedRequest(
                        contactTask.context,
                        attachment
                    )
                    baseRequest.uuid = generateRequestUUID
                    // The request is wrapped with two null extra arguments and handed to
                    // SipManager.
                    SipManager.getInstance().addRequest(
                        RequestContext(baseRequest, null, null)
                    )
                }

            }
            else -> {
                val contactTask = target as SyncTask
                val item = data as MyRulesPackageItem?
                if (item != null) {
                    val values = ContentValues()
                    // The id field serves here as the new icon timestamp and, further down, as the
                    // icon id passed to unregisterPackageIconId.
                    values.put("icon_timestamp", id)
                    val packageProvider = MyRulesPackageDataProvider.getInstance()
                    // The in-memory package cache is updated only when the database update reports
                    // more than zero changed rows, so cache and table change together.
                    if (LocalDao.updateMyRulesPackage(item, values) > 0L) {
                        MyRulesPackageDataProvider.updateCache(item, values)
                    }
                    val iconCache = MyRulesPackageStore.getInstance()
                    if (!StringUtil.isBlank(fileName)) {
                        // The removal holds a lock on the primary SimpleCache while it runs; a
                        // blank fileName skips eviction but still lets the unregister step run.
                        synchronized(iconCache.primary as SimpleCache<String, *>) {
                            (iconCache.primary as SimpleCache<String, *>).remove(fileName)
                        }
                    }
                    val context = SdkEnvironment.sdkState.context
                    val packageUuid = item.packageUuid
                    // Uses the SDK context rather than the SyncTask, together with the item's
                    // package UUID.
                    MyRulesDownloadManager.unregisterPackageIconId(context, id, packageUuid)
                }
            }
        }
        return
    }
}
