package app.callback

import android.util.Pair
import app.giphy.util.ContactsUpdater
import app.media.StringUtil
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.logger.Logger
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * The download URL of a process attachment (the CallbackUrlSource role of the R8-merged
 * ListenerHolder, split out for its creator, DownloadServiceListener's BinaryDownloadRequest).
 * Action 5 builds an export download URL; every other action a process download URL, with the
 * version appended when it is the one after, or the same as, the locally downloaded version.
 * Either form is null without a base URL.
 */
class ProcessDownloadUrlSource(private val attachmentItem: ProcessAttachmentItem) : CallbackUrlSource {

    override fun getURL(): String? {
        val action = attachmentItem.action
        var downloadUrl: String? = null
        if (action == 5) {
            val netId = attachmentItem.netId
            val bufferURL = ContactsUpdater.getBaseUrl()
            if (bufferURL != null) {
                downloadUrl = bufferURL.append("/process_export_download").append("/").append(netId).toString()
            }
        } else {
            var versionToDownload: String? = null
            // A version is appended only for actions other than 1, versions from 1, and a locally
            // known process whose downloaded version is the requested one or the one before: for
            // version 3, downloaded 2 or 3 gives ".../3", while 1 gives none.
            if (attachmentItem.action != 1) {
                val version = attachmentItem.version
                if (version >= 1) {
                    val process = NotificationHelper.getInstance().getProcessByUuid(attachmentItem.processUUID)
                    if (process != null) {
                        val downloadedVersion = process.downloadedVersion
                        if (downloadedVersion == version - 1 || downloadedVersion == version) {
                            versionToDownload = version.toString()
                        }
                    }
                }
            }
            Logger.d(
                Pair.create("MyBusinessDownloadService", "downloadProcess"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                "versionToDownload : $versionToDownload"
            )
            val netId = attachmentItem.netId
            val bufferURL = ContactsUpdater.getBaseUrl()
            if (bufferURL != null) {
                bufferURL.append("/process_download")
                bufferURL.append("/")
                bufferURL.append(netId)
                if (!StringUtil.isBlank(versionToDownload)) {
                    bufferURL.append("/")
                    bufferURL.append(versionToDownload)
                }
                downloadUrl = bufferURL.toString()
            }
        }
        return downloadUrl
    }
}
