package com.dormeren.smartms.lib.core.service

import android.util.Pair
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.StringUtil
import app.upload.CloudTransferCallback
import app.util9.RulesPackagePaths
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.logger.Logger
import com.google.gson.Gson
import core.SdkEnvironment
import downloads.MyRulesDownloadManager
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callback of a My Rules package download (MyRulesDownloadManager.downloadPackage, kind 1), kept in
 * AttachmentDownloadListener.pendingDownloads under the package UUID. The listener reports a
 * completed download through onTransferStarted and a failed or cancelled one through
 * onTransferFinished. On completion the package zip is unpacked into the package folder and the
 * package is dropped from the pending-download list when this download is not older than the
 * registered one.
 */
class AttachmentDownloadCallback(
    @JvmField val manager: MyRulesDownloadManager?,
    @JvmField val timestamp: String?,
    @JvmField val kind: Int,
    @JvmField val packageItem: MyRulesPackageItem?
) : CloudTransferCallback {

    override fun onTransferStarted(since: Long, attachmentUUID: String?) {
        Logger.i(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "Download My Rules Package Completed")
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { installPackage(attachmentUUID) }
    }

    override fun onTransferFinished(statusCode: Int, operationID: String?, success: Boolean, message: String?) {
        Logger.w(Pair.create("MyRulesDownloadManager", "onError"), "MY_RULES", "An error occurred while downloading My Rules package")
    }

    override fun onTransferProgress(progress: Long, fileSize: Long, attachmentUUID: String?) {
    }

    override fun onStatusChanged(uuid: String?, isOperationInitiated: Boolean) {
        Logger.d(Pair.create("MyRulesDownloadManager", "onStarted"), "MY_RULES", "Download My Rules Package Started")
    }

    /** The download id is the package UUID (MyRulesDownloadManager uses it as the request id). */
    private fun installPackage(requestUUID: String?) {
        val packageUUID = packageItem?.packageUuid ?: requestUUID ?: return
        val packagePath = RulesPackagePaths.getPackagePath(packageUUID)
        val zipFile = packagePath + File.separator + "package.zip"
        Logger.d(Pair.create("MyRulesDownloadManager", "onCompleted"), "MY_RULES", "zipPath : $zipFile")
        // The archive is deleted only after the unzip succeeds, so a failed unzip leaves it in place.
        if (FileUtilImpl.isExist(zipFile)) {
            try {
                CommonUtil.unzipFile(zipFile, packagePath)
                FileUtils.deleteFileByPath(zipFile)
            } catch (e: IOException) {
                Logger.e(Pair.create("MyRulesDownloadManager", "onCompleted"), e, "MY_RULES", "Unzip Error")
                return
            }
        }
        unregisterPackage(packageUUID)
    }

    /**
     * Drops the package from "my_rules_packages_to_download" when it is missing there or this
     * download's time is not older than the stored one, so a newer pending download stays
     * registered. The time is parsed as a Double, as Gson reads the stored numbers.
     */
    private fun unregisterPackage(packageUUID: String) {
        val time = timestamp?.toDoubleOrNull()?.toLong() ?: return
        val context = SdkEnvironment.sdkState.context
        synchronized(AttachmentDownloadCallback::class.java) {
            val packageIdsJson = PreferenceStore.getPreferences(context).getString("my_rules_packages_to_download", "")
            if (StringUtil.isBlank(packageIdsJson)) {
                Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"), "MY_RULES", "unregister packageIdsJson is empty")
                return
            }
            val gson = Gson()
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(packageIdsJson, MutableMap::class.java) as MutableMap<String, Any?>
            val stored = (map[packageUUID] as Number?)?.toLong()
            if (stored == null || Math.max(time, stored) == time) {
                map.remove(packageUUID)
                val jsonResult = gson.toJson(map)
                PreferenceStore.getPreferences(context).putString("my_rules_packages_to_download", jsonResult)
                Logger.d(Pair.create("MyRulesDownloadManager", "unregisterPackageUUID"), "MY_RULES", "unregister jsonResult : $jsonResult")
            }
        }
    }
}
