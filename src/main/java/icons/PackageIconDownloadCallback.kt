package icons

import android.content.ContentValues
import android.util.Pair
import app.contacts.LocalDao
import app.media.StringUtil
import app.upload.CloudTransferCallback
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.core.data.provider.MyRulesPackageDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import downloads.MyRulesDownloadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myrules.MyRulesPackageStore

/**
 * Callback of a My Rules package icon download (MyRulesDownloadManager.updatePackageIcon), kept
 * in AttachmentDownloadListener.pendingDownloads: a completed download (onTransferStarted) stores
 * the icon's timestamp on the package, off the main thread, as the icon-update kind of
 * app.galnelia.AttachmentSyncTask does; failures are only logged.
 */
class PackageIconDownloadCallback(
    @JvmField val manager: MyRulesDownloadManager?,
    @JvmField val packageItem: MyRulesPackageItem?,
    @JvmField val newTimestamp: Long,
    @JvmField val filePath: String?
) : CloudTransferCallback {

    override fun onTransferStarted(since: Long, attachmentUUID: String?) {
        Logger.d(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "onCompleted with [requestUUID : $attachmentUUID, totalSize : $since]")
        Logger.d(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "MyRules package icon download success")
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { saveIcon() }
    }

    override fun onTransferFinished(statusCode: Int, operationID: String?, success: Boolean, message: String?) {
        Logger.w(Pair.create("MyRulesDownloadManager", "onError"), "SERVICE", "onError with [requestUUID : $operationID, responseBody : $message, isInfected : $success]")
    }

    override fun onTransferProgress(progress: Long, fileSize: Long, attachmentUUID: String?) {
    }

    override fun onStatusChanged(uuid: String?, isOperationInitiated: Boolean) {
        Logger.d(Pair.create("MyRulesDownloadManager", "onStarted"), "MY_RULES", "onStarted with [requestUUID : $uuid, waiting : $isOperationInitiated]")
    }

    /**
     * The package row gets the new icon timestamp (the cached package only when a row changed),
     * the stale icon leaves the icon cache, and the package leaves the icon download queue even
     * when no row changed.
     */
    private fun saveIcon() {
        val item = packageItem ?: return
        val values = ContentValues()
        values.put("icon_timestamp", newTimestamp)
        if (LocalDao.updateMyRulesPackage(item, values) > 0) {
            MyRulesPackageDataProvider.updateCache(item, values)
        }
        val iconCache = MyRulesPackageStore.getInstance()
        val path = filePath
        if (path != null && !StringUtil.isBlank(path)) {
            @Suppress("UNCHECKED_CAST")
            val cache = iconCache.primary as SimpleCache<String, *>
            synchronized(cache) { cache.remove(path) }
        }
        MyRulesDownloadManager.unregisterPackageIconId(SdkEnvironment.sdkState.context, newTimestamp, item.packageUuid)
    }
}
