package app.mybusiness.process

import android.util.Pair
import app.data.entity.ProcessEntity
import app.media.FileUtils
import app.mybusiness.helper.MyBusinessFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * The folder holding the process's files (its template, values, versions, drafts and
 * attachments), <MyBusiness>/<processUuid>: what DuplicateProcess copies and reads the values from.
 */
val ProcessEntity.attachmentPath: String
    get() = AppStorage.getProcessFolderPath(processUuid)

/**
 * The file steps of a process duplication (DuplicateProcess), the same steps the SDK's
 * duplicateProcessAction takes on its own process schema: copy the old process's folder under the
 * new UUID, read the old process's values and rebuild them for the new process from its template.
 */
object MyBusinessManagerKt {

    private const val TAG = "MyBusinessManagerKt"

    private val versionFolderPattern = Regex("^v[1-9][0-9]*$")

    /**
     * Copies the old process's folder ([attachmentPath]: template, values, versions, drafts and
     * attachments) to the new process's folder, so the copy opens with the same template and files.
     * A failed copy is only logged: the new row stays, as with the SDK's copyProcessFolder.
     */
    @JvmStatic
    fun copyAttachments(attachmentPath: String?, oldProcessUUID: String?, newProcessUUID: String?) {
        if (attachmentPath.isNullOrEmpty() || newProcessUUID.isNullOrEmpty()) {
            Logger.w(Pair.create(TAG, "copyAttachments"), "MY_BUSINESS", "attachmentPath and/or newProcessUUID are empty!")
            return
        }
        val sourceFolder = SecureFile.createSecureFile(attachmentPath)
        val targetFolder = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(newProcessUUID))
        Logger.d(Pair.create(TAG, "copyAttachments"), "MY_BUSINESS", "copy process folder [$oldProcessUUID] => [$newProcessUUID]")
        try {
            FileUtils.copyDirectory(sourceFolder, targetFolder, null)
        } catch (e: IOException) {
            Logger.e(Pair.create(TAG, "copyAttachments"), e, "MY_BUSINESS", "Error occurred when trying to copy directory")
        }
    }

    /**
     * The values (form data JSON) of the old process: its local draft when it has one, else the
     * values of its newest version folder ("v<N>") under [attachmentPath]; null when none can be read.
     */
    @JvmStatic
    fun readProcessValues(processUUID: String?, attachmentPath: String?): JSONObject? {
        var valuesStr = MyBusinessFileStorage.readDraftValues(processUUID)
        if (valuesStr.isNullOrEmpty() && !attachmentPath.isNullOrEmpty()) {
            val newestVersion = SecureFile.createSecureFile(attachmentPath).listFiles()
                ?.filter { it.isDirectory && versionFolderPattern.matches(it.name) }
                ?.maxOfOrNull { it.name.substring(1).toInt() }
            if (newestVersion != null) {
                valuesStr = MyBusinessFileStorage.readProcessValues(processUUID, newestVersion)
            }
        }
        if (valuesStr.isNullOrEmpty()) {
            Logger.w(Pair.create(TAG, "readProcessValues"), "MY_BUSINESS_PROCESS", "process values data could not be retrieved")
            return null
        }
        return try {
            JSONObject(valuesStr)
        } catch (e: JSONException) {
            Logger.w(Pair.create(TAG, "readProcessValues"), "MY_BUSINESS_PROCESS", "cannot read values json", e)
            null
        }
    }

    /**
     * The values of the new process as the JSON stored for its draft: the old values of the fields
     * the template declares (blocks -> fields -> uuid); null when there are no values.
     */
    @JvmStatic
    fun writeProcessValues(processUUID: String?, values: JSONObject?, templateJson: JSONObject): String? {
        if (values == null) {
            Logger.w(Pair.create(TAG, "writeProcessValues"), "MY_BUSINESS_PROCESS", "values is null for process $processUUID")
            return null
        }
        val newValues = JSONObject()
        val blocks = templateJson.optJSONArray("blocks") ?: return newValues.toString()
        for (i in 0 until blocks.length()) {
            val fields = blocks.optJSONObject(i)?.optJSONArray("fields") ?: continue
            for (f in 0 until fields.length()) {
                val uuid = fields.optJSONObject(f)?.optString("uuid")
                if (!uuid.isNullOrEmpty() && values.has(uuid)) {
                    try {
                        newValues.put(uuid, values.get(uuid))
                    } catch (e: JSONException) {
                        Logger.w(Pair.create(TAG, "writeProcessValues"), "MY_BUSINESS_PROCESS", "cannot copy value of field $uuid", e)
                    }
                }
            }
        }
        return newValues.toString()
    }
}
