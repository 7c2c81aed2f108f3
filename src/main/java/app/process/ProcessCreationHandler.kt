package app.process

import android.util.Pair
import app.media.FileUtils
import app.mybusiness.helper.MyBusinessFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import java.io.IOException

/**
 * What follows the insertion of a newly created process (CreateProcessCoroutine).
 */
object ProcessCreationHandler {

    /**
     * Gives the new process its form: the template package (the folder holding
     * "template/template.json") is copied into the process's folder, where
     * MyBusinessFileStorage.readProcessTemplate reads the process's template from then on. A
     * missing template package copies nothing; a failed copy is logged, and the process row stays.
     */
    @JvmStatic
    fun onProcessCreated(templateUuid: String?, processUuid: String?) {
        val templateFolder = File(MyBusinessFileStorage.getTemplatesFolderPath(templateUuid))
        val processFolder = File(AppStorage.getProcessFolderPath(processUuid))
        try {
            FileUtils.copyDirectory(templateFolder, processFolder, null)
        } catch (e: IOException) {
            Logger.e(
                Pair.create("ProcessCreationHandler", "onProcessCreated"), e, "MY_BUSINESS_PROCESS",
                "Error when copying the template $templateUuid into the process $processUuid"
            )
        }
    }
}
