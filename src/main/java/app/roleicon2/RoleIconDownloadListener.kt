/*
 * Receives transfer events for one role icon picture. Its work happens in onTransferStarted, which
 * logs success and, on the IO dispatcher, updates the stored picture timestamp, evicts the icon's
 * URI from MultiTaskHandler's cache, and then clears attachment bitmaps on Main. The other
 * callbacks only log or do nothing.
 */
package app.roleicon2

import android.util.Pair
import app.upload.CloudTransferCallback
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.engine.MultiTaskHandler
import app.sync.suspend.RoleIconDbHelper
import kotlinx.coroutines.withContext

/**
 * roleIconType and roleId select the row whose picture timestamp is updated, and iconUri is the
 * cache key that is evicted.
 */
class RoleIconDownloadListener(
    private val roleIconType: Int,
    private val iconUri: String,
    private val roleId: Long
) : CloudTransferCallback {
    override fun onTransferStarted(totalSize: Long, requestUUID: String) {
        Logger.d(
            Pair.create("RoleIconPictureDownloadSync", "downloadRoleIconPicture"),
            "ROLE_ICON|PICTURE_DOWNLOAD",
            "onCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]"
        )
        Logger.d(
            Pair.create("RoleIconPictureDownloadSync", "downloadRoleIconPicture"),
            "ROLE_ICON|PICTURE_DOWNLOAD",
            "RoleIcon picture download success"
        )
        // The work runs in the application scope, so the callback returns at once and the work can
        // outlive this listener.
        SdkEnvironment.mApplicationCoroutineScope.launch(context = Dispatchers.IO) {
            RoleIconDbHelper.updateRoleIconPictureTimeStamp(roleIconType, roleId)
            val multiTaskHandler = MultiTaskHandler.instance
            multiTaskHandler.removeRoleIconFromCache(iconUri)
            // Clearing bitmaps on Main starts only after the timestamp update and the URI eviction
            // have finished on IO.
            withContext(Dispatchers.Main) {
                MultiTaskHandler.instance.clearAttachmentBitmapsFromCache(
                    cacheLevel = MemoryCache.CacheLevel.INFINITE
                )
            }
        }
    }

    override fun onTransferProgress(
        progress: Long,
        total: Long, requestUUID: String
    ) {
        // do nothing
    }

    /**
     * Nothing is updated or retried here, and statusCode is not logged.
     */
    override fun onTransferFinished(
        statusCode: Int,
        requestUUID: String,
        networkError: Boolean,
        responseBody: String?
    ) {
        Logger.w(
            Pair.create("RoleIconPictureDownloadSync", "getOperationListenerCallback"),
            "SERVICE",
            "onError with [requestUUID : $requestUUID, responseBody : $responseBody, isInfected : $networkError]"
        )
    }

    override fun onStatusChanged(requestUUID: String, waiting: Boolean) {
        Logger.d(
            Pair.create("RoleIconPictureDownloadSync", "getOperationListenerCallback"),
            "ROLE_ICON|PICTURE_DOWNLOAD",
            "onStarted with [requestUUID : $requestUUID, waiting : $waiting]"
        )
    }
}
