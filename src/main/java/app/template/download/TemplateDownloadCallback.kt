/*
 * Handles the outcome of a template download operation. On success it logs and launches a
 * TemplateDownloadTask in the application coroutine scope, passing along this callback, the
 * context, the save path, the UUID and the version. On error it logs and removes the template's
 * entry from the registry's map, but only when the stored version equals this download's version.
 * Progress and cancellation events are ignored.
 */
package app.template.download

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.launch
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationStatusDelegate
import net.gotev.uploadservice.ServerResponse

class TemplateDownloadCallback(@JvmField val registry: TaskExecutor,
                               private val templateUuid: String?,
                               private val templateVersion: Int,
                               private val context: Context?,
                               private val savePath: String) : OperationStatusDelegate {
    override fun onCompleted(operationInfo: OperationInfo?, response: ServerResponse?) {
        Logger.d(
            Pair.create("TemplateDownloadManager", "downloadTemplate"),
            "MY_BUSINESS|TEMPLATE", "Template [templateUUID: $templateUuid, version: $templateVersion] successfully downloaded"
        )

        SdkEnvironment.mApplicationCoroutineScope.launch {
            TemplateDownloadTask(this@TemplateDownloadCallback, context, savePath, templateUuid, templateVersion).invoke()
        }
    }

    override fun onError(operationInfo: OperationInfo?, exception: Exception?) {
        Logger.e(
            Pair.create("TemplateDownloadManager", "downloadTemplate"), exception,
            "MY_BUSINESS|TEMPLATE", "Template [templateUUID: $templateUuid, version: $templateVersion] download failed"
        )
        (registry.target as LinkedHashMap<String?, Int>).let {
            // For example, if the map holds uuid→3, a failing download for version 2 leaves the
            // entry in place, while a failing download for version 3 removes it.
            if (it[templateUuid] == templateVersion)
                it.remove(templateUuid)
        }
    }

    override fun onProgress(operationInfo: OperationInfo?) {

    }

    override fun onCancelled(operationInfo: OperationInfo?) {

    }
}
