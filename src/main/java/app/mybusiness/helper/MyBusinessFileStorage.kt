package app.mybusiness.helper

import android.util.Pair
import app.media.CommonUtil
import app.media.FileUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureString
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * The MyBusiness file storage (log tag "MyBusinessFileStorage"; R8 merged it into the several
 * BitmapUtils classes its callers import). The files of a process stand in its folder
 * (AppStorage.getProcessFolderPath): "draft" (the local draft, draft/values.json as
 * MyBusinessManager.saveProcessDraftData writes it, and the draft attachments), "v<N>" (the
 * versions) and "d<N>" (the draft versions), each with values.json and metadata.json
 * (MyBusinessAsyncTask copies the draft there and writes the metadata with its "Version"), and
 * the process's template as the process package brings it (template/template.json, the layout
 * of a template package).
 */
object MyBusinessFileStorage {

    private const val TAG = "MyBusinessFileStorage"

    private val versionFolderPattern = Regex("^d[1-9][0-9]*$")

    /** The templates' root folder in the MyBusiness folder: the template packages and the icon pack. */
    @JvmStatic
    fun getTemplatesDirectory(): String = AppStorage.getMyBusinessDir() + File.separatorChar + "templates"

    /** The folder of one template's package (its template/template.json). */
    @JvmStatic
    fun getTemplatesFolderPath(templateUUID: String?): String =
        getTemplatesDirectory() + File.separatorChar + templateUUID

    /** The folder of the unzipped template icon pack (subfolders big, small and small-disabled). */
    @JvmStatic
    fun getTemplateIconsPath(): String = getTemplatesDirectory() + File.separatorChar + "icons"

    @JvmStatic
    fun getDraftDirectoryPath(processUUID: String?): String =
        AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft"

    /** The folder of a version ("v" + version), or of a draft version ("d" + version). */
    private fun getVersionDirectoryPath(processUUID: String?, version: Int, isDraft: Boolean): String =
        AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + (if (isDraft) "d" else "v") + version

    /** The file's content, or null when it does not exist or cannot be read. */
    private fun readFile(path: String, method: String): String? {
        if (!FileUtils.exists(path)) {
            Logger.d(Pair.create(TAG, method), "MY_BUSINESS|FILE_STORAGE", "file does not exist: $path")
            return null
        }
        return try {
            SecureFileStorage().readContent(path)
        } catch (e: IOException) {
            Logger.e(Pair.create(TAG, method), e, "MY_BUSINESS|FILE_STORAGE", "Error when read file!")
            null
        }
    }

    /** The process's template JSON, as its package brought it. */
    @JvmStatic
    fun readProcessTemplate(processUUID: String?): String? =
        readFile(AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "template" +
                File.separatorChar + "template.json", "getProcessTemplateData")

    /** The values (form data JSON) of the local draft. */
    @JvmStatic
    fun readDraftValues(processUUID: String?): String? =
        readFile(getDraftDirectoryPath(processUUID) + File.separatorChar + "values.json", "getDraftValues")

    /** The values (form data JSON) of the given version. */
    @JvmStatic
    fun readProcessValues(processUUID: String?, version: Int): String? =
        readFile(getVersionDirectoryPath(processUUID, version, false) + File.separatorChar + "values.json", "getProcessValues")

    /** The metadata of the given version, or of the given draft version when isDraft is set. */
    @JvmStatic
    fun readProcessMetaData(version: Int, processUUID: String?, isDraft: Boolean): String? =
        readFile(getVersionDirectoryPath(processUUID, version, isDraft) + File.separatorChar + "metadata.json", "getProcessMetaData")

    /** The metadata files of the process's draft versions ("d<N>/metadata.json"), in draft version order. */
    @JvmStatic
    fun listProcessMetadataFiles(processUUID: String?): List<File>? {
        val folders = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)).listFiles() ?: return null
        return folders.filter { it.isDirectory && versionFolderPattern.matches(it.name) }
            .sortedBy { it.name.substring(1).toInt() }
            .map { SecureFile.createSecureFile(it.absolutePath + File.separatorChar + "metadata.json") }
            .filter { it.exists() }
    }

    /** The "Version" a metadata file was written for, with its JSON; null when it cannot be read. */
    @JvmStatic
    fun readVersionMetadata(metadataFile: File): Pair<Int, JSONObject>? {
        val content = readFile(metadataFile.absolutePath, "readVersionMetadata") ?: return null
        return try {
            val json = JSONObject(content)
            Pair.create(json.optInt("Version"), json)
        } catch (e: JSONException) {
            Logger.w(Pair.create(TAG, "readVersionMetadata"), "MY_BUSINESS|FILE_STORAGE", "cannot read metadata json", e)
            null
        }
    }

    /** Deletes the draft copy of an attachment (draft/<fileName>). */
    @JvmStatic
    fun deleteDraftAttachment(processUUID: String?, fileName: String?) {
        val file = SecureFile.createSecureFile(getDraftDirectoryPath(processUUID) + File.separatorChar + fileName)
        if (file.exists() && !file.delete()) {
            Logger.w(Pair.create(TAG, "deleteAttachmentFromDraftFolder"), "MY_BUSINESS", "draft attachment could not be deleted")
        }
    }

    /** The MyBusiness cache folder (process-temp in the process temp folder): the forward zips and PDFs. */
    @JvmStatic
    fun getCacheDir(): String = AppStorage.getProcessTempDirectoryPath() + File.separatorChar + "process-temp"

    /** Deletes the folder of the given draft version ("d<N>") with its files. */
    @JvmStatic
    fun clearDraftVersion(draftVersion: Int, processUUID: String?) {
        FileUtils.deleteRecursively(SecureFile.createSecureFile(getVersionDirectoryPath(processUUID, draftVersion, true)), null)
    }

    /** Deletes every draft version folder ("d<N>") of the process, as when its ownership changes. */
    @JvmStatic
    fun clearDrafts(processUUID: String?) {
        SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)).listFiles()
            ?.filter { it.isDirectory && it.name.matches(Regex("^d[0-9]+$")) }
            ?.forEach { FileUtils.deleteRecursively(it, null) }
    }

    /**
     * The metadata of the process's versions ("v<N>/metadata.json", each as a map of its keys:
     * "Version", "ServerDate" ...), newest version first; null when the process has no version.
     */
    @JvmStatic
    fun getProcessHistory(processUUID: String?): List<Map<String, Any?>>? {
        val folders = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)).listFiles() ?: return null
        val history = folders.filter { it.isDirectory && it.name.matches(Regex("^v[1-9][0-9]*$")) }
            .sortedByDescending { it.name.substring(1).toInt() }
            .mapNotNull { readFile(it.absolutePath + File.separatorChar + "metadata.json", "getProcessHistory") }
            .mapNotNull { content ->
                try {
                    val json = JSONObject(content)
                    json.keys().asSequence().associateWith { json.opt(it) }
                } catch (e: JSONException) {
                    Logger.w(Pair.create(TAG, "getProcessHistory"), "MY_BUSINESS|FILE_STORAGE", "cannot read metadata json", e)
                    null
                }
            }
        return history.ifEmpty { null }
    }

    /** The values of the process downloaded to duplicate the template's values (its temp folder's values.json). */
    @JvmStatic
    fun getProcessValues(templateUUID: String?): String? =
        readFile(getCacheDir() + File.separatorChar + "duplicate-" + SecureString.createSecureString(templateUUID) +
                File.separatorChar + "values.json", "getProcessValues")

    /**
     * Zips the files of the process's version (its values, metadata and attachment folder; the
     * latest version when version is -1, the draft version when isDraft is set) into
     * <cache>/<uploadUUID>.zip, the flat layout a downloaded process package unzips from; its
     * path, or null when it cannot be made.
     */
    @JvmStatic
    fun createForwardZipFile(version: Int, processUUID: String?, isDraft: Boolean, uploadUUID: String?): String? {
        val prefix = if (isDraft) "d" else "v"
        val zipVersion = if (version >= 0) version else
            (SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID)).listFiles() ?: emptyArray())
                .filter { it.isDirectory && it.name.matches(Regex("^$prefix[1-9][0-9]*$")) }
                .maxOfOrNull { it.name.substring(1).toInt() } ?: -1
        val folderPath = getVersionDirectoryPath(processUUID, zipVersion, isDraft)
        val files = SecureFile.createSecureFile(folderPath).listFiles()
        if (files.isNullOrEmpty()) {
            Logger.w(Pair.create(TAG, "createForwardZipFile"), "MY_BUSINESS|FILE_STORAGE", "nothing to zip in $folderPath")
            return null
        }
        val zipPath = getCacheDir() + File.separatorChar + uploadUUID + ".zip"
        return try {
            SecureFile.createSecureFile(getCacheDir()).mkdirs()
            CommonUtil.zipFilesToSecureFile(arrayOf(*files), SecureFile.createSecureFile(zipPath))
            zipPath
        } catch (e: IOException) {
            Logger.e(Pair.create(TAG, "createForwardZipFile"), e, "MY_BUSINESS|FILE_STORAGE", "could not create the forward zip")
            null
        }
    }
}
