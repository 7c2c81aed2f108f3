/*
 * Gathers static helpers in the companion of an abstract base whose subclasses supply an Intent
 * and a label. The largest helper turns a matched content URI code into a FileModel. It reads
 * attachment, contact or process rows from the Room database, or joins a URI segment to an app
 * storage folder, checking folder containment and plain names first. The phone helpers share one
 * parse path, which takes the region from cached preferences or the SIM, and they use it for
 * validation and E.164 formatting. deleteMessagesAndSync deletes message rows with one SQL
 * statement, rebuilds the affected thread summaries through caller-supplied lookups and callbacks,
 * then batch-writes the results.
 */
package app.util9

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.telephony.TelephonyManager
import android.util.Pair
import android.webkit.MimeTypeMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import account.AccountManager
import app.accountinfo.CoroutineContextKt
import app.async.FileModel
import app.category.RoomCoroutineHelper
import com.dormeren.smartms.lib.core.data.db.room.dao.ThreadDao
import app.dao.DaoBatchCallable
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao
import app.data.entity.AttachmentEntity
import app.data.entity.ContactEntity
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.MimeTypes
import app.media.StringUtil
import app.util6.ActivityHelper
import app.util6.getImageSizeDirectory
import app.mybusiness.MyBusinessManager
import app.prefs.PreferenceStoreFactory
import app.process.ProcessManager
import app.provider.ContentProviderHelper
import app.room.LocalDatabase
import core.SdkEnvironment
import app.storage2.AppStorage
import media.UriUtils
import app.util.StringUtils
import app.mybusiness.helper.MyBusinessFileStorage
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureString
import config.SecuredMemoryPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * Subclasses provide the Intent and its label. None of the companion helpers below read either
 * member, so they can be called without an instance.
 */
abstract class ChannelMenuBuilder {
    abstract fun buildIntent(): Intent

    abstract val label: String

    companion object {

        /**
         * Only reads the class of System.err and discards it. The method has no other effect.
         */
        @JvmStatic
        fun warmUp() {
            System.err.javaClass
        }

        /**
         * Builds its DAO exactly as getMessageResendDao does: the database instance for the SDK
         * environment's context, then messageDao().
         */
        @JvmStatic
        fun getDatabaseDao(): MessageDao {
            return DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).messageDao()
        }

        // Resolves a content URI matched by ContentProviderHelper to the file it exposes.
        @JvmStatic
        fun getFileModelFromUri(context: Context?, uri: Uri): FileModel? {
            // The match code alone picks the branch below. Codes with no branch, and branches
            // whose checks fail, fall through to the final null.
            val code = ContentProviderHelper.matchUri(uri)
            Logger.d(Pair.create("FileProviderHelper", "getFileModel"), "FILE", "code : $code")
            // The code is logged before this check, so a null context still produces the log line
            // and then returns null.
            context ?: return null

            when(code) {
                1 -> {
                    // The last segment must be a decimal integer. Integer.parseInt throws
                    // NumberFormatException otherwise, and nothing in this method catches it.
                    val messageStringId = uri.lastPathSegment
                    if (messageStringId != null) {
                        val dao = DatabaseProvider.getInstance(context).attachmentDao()
                        val chatEntity: AttachmentEntity? = dao.findAttachmentById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            var fileName = ""
                            var extra = chatEntity.extra
                            if(extra != null) {
                                // Type 3 attachments may store extra either as JSON holding
                                // fileName or as a plain string. In both forms the name is the
                                // text before the first '@'. For example, "report.pdf@17" gives
                                // "report.pdf", and {"fileName":"a@b"} gives "a". JSON without
                                // fileName gives an empty name.
                                if(chatEntity.type == 3L) {
                                    val isJSONValid = try {
                                        JSONObject(extra)
                                        true
                                    } catch (e: JSONException) {
                                        false
                                    }
                                    if(isJSONValid){
                                        val JSONObjectExtra = JSONObject(extra)
                                        extra = JSONObjectExtra.optString("fileName")
                                    }
                                    fileName = extra!!.split("@").first()
                                } else {
                                    val json = JSONObject(extra)
                                    fileName = json.optString("fileName")
                                }
                            }
                            val mimeType = chatEntity.attachmentMimeType
                            // Size comes from the stored attachmentSize column and the path is
                            // originalPath, so the file on disk is never measured in this branch.
                            val fileSize = chatEntity.attachmentSize
                            val filePath = chatEntity.originalPath
                            return FileModel(fileSize, fileName, mimeType, filePath)
                        }
                    }
                }

                2 -> {
                    val messageStringId = uri.lastPathSegment
                    if (messageStringId != null) {
                        val dao = DatabaseProvider.getInstance(context).attachmentDao()
                        val chatEntity: AttachmentEntity? = dao.findAttachmentById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            var fileName = ""
                            val extra = chatEntity.extra
                            if(extra != null) {
                                val json = JSONObject(extra)
                                fileName = json.optString("fileName")
                            }
                            val mimeType = chatEntity.attachmentMimeType
                            // Code 2 serves the thumbnail: size is measured on disk at
                            // thumbnailPath, while the MIME type stays the attachment's own.
                            val fileSize = FileUtils.getStoredFileSize(chatEntity.thumbnailPath)
                            val filePath = chatEntity.thumbnailPath
                            return FileModel(fileSize, fileName, mimeType, filePath)
                        }
                    }
                }

                3 -> {
                    val messageStringId = uri.lastPathSegment
                    if (messageStringId != null) {
                        val dao = DatabaseProvider.getInstance(context).attachmentDao()
                        val chatEntity: AttachmentEntity? = dao.findAttachmentById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            val fileName: String
                            val audioBigThumbnailPath: String
                            val extra = chatEntity.extra
                            // With no extra, both the name and the big thumbnail path are empty
                            // strings, and the size is taken for that empty path.
                            if(extra != null) {
                                fileName = JSONObject(extra).optString("fileName")
                                audioBigThumbnailPath = JSONObject(extra).optString("big_thumabnail_path")
                            }else{
                                fileName = ""
                                audioBigThumbnailPath = ""
                            }
                            val mimeType = chatEntity.attachmentMimeType
                            val fileSize = FileUtils.getStoredFileSize(audioBigThumbnailPath)
                            return FileModel(fileSize, fileName, mimeType, audioBigThumbnailPath)
                        }
                    }
                }

                4 -> {
                    val userString = uri.lastPathSegment
                    if (userString != null) {
                        val dao = DatabaseProvider.getInstance(context).contactDao()
                        // The contact id must parse as a Long. toLong throws NumberFormatException
                        // for anything else.
                        val user: ContactEntity? = dao.getContactById(userString.toLong())
                        if(user != null) {
                            // These defaults survive only when photoUri is null or a file path.
                            // For a content URI, the MIME type is replaced by the resolver's
                            // answer and may end up null.
                            var mimeType: String? = "image/jpeg"
                            var fileSize: Long = 0
                            if(user.photoUri != null) {
                                val urlString = user.photoUri
                                // For a non-file URI, the MIME type comes from the
                                // ContentResolver, then from the URL's extension through
                                // MimeTypes. The size is the SIZE column of the first row the
                                // provider returns, and stays 0 when there is no row or no cursor.
                                if (!UriUtils.isFilePath(urlString)) {
                                    val cR: ContentResolver = context.contentResolver
                                    mimeType = cR.getType(Uri.parse(urlString))
                                    if (mimeType == null || mimeType.isEmpty()) {
                                        val extension = MimeTypeMap.getFileExtensionFromUrl(urlString)
                                        if (extension != null && !extension.isEmpty()) {
                                            mimeType = MimeTypes.fromExtension(extension)
                                        }
                                    }
                                    // Get file length from URI
                                    val returnCursor: Cursor? = context.contentResolver.query(Uri.parse(urlString), arrayOf(OpenableColumns.SIZE), null, null, null)
                                    if(returnCursor != null) {
                                        if (returnCursor.moveToNext()) {
                                            fileSize = returnCursor.getLong(0)
                                        }
                                        returnCursor.close()
                                    }
                                }else{
                                    // For a plain file path the size is read from storage instead
                                    // of from a provider query.
                                    fileSize = FileUtils.getStoredFileSize(urlString)
                                }
                            }
                            // The contact's display name serves as the file name, and the returned
                            // path is the photo URI string as stored.
                            val fileName = user.displayName
                            return FileModel(fileSize, fileName, mimeType, user.photoUri)
                        }
                    }
                }

                5 -> {
                    val userString = uri.lastPathSegment
                    if (userString != null) {
                        // The segment is appended to the geotag folder and then checked by
                        // canonical path. For example, a segment of "../x" resolves outside the
                        // folder and returns null.
                        val geoTagPath = StringUtils.concat(AppStorage.getGeoTagFolderPath(), File.separator, userString)
                        if (!isInFolder(AppStorage.getGeoTagFolderPath(), geoTagPath)) return null
                        // The size is read before the existence check. A missing file falls
                        // through to null, and the MIME type is fixed to "text/json".
                        val fileSize = FileUtils.getStoredFileSize(geoTagPath)
                        if(FileUtilImpl.isExist(geoTagPath)){
                            return FileModel(fileSize, userString,"text/json", geoTagPath)
                        }
                    }
                }

                6 -> {
                    var fileName = ""
                    var fileUrl = ""
                    val messageStringId = uri.lastPathSegment
                    if (messageStringId != null) {
                        val dao = DatabaseProvider.getInstance(context).attachmentDao()
                        val chatEntity: AttachmentEntity? = dao.findAttachmentById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            // Only attachments of type 5 are served here. Any other type returns
                            // null at once instead of falling through.
                            if (chatEntity.type != 5L) return null
                            val extra = chatEntity.extra
                            if(extra != null) {
                                // Both the photo URI and the contact name come from extra. Without
                                // extra, the path and name stay empty and the size is taken for
                                // "".
                                fileUrl = JSONObject(extra).optString("contactPhotoUri")
                                fileName = JSONObject(extra).optString("contactName")
                            }
                            val fileSize = FileUtils.getStoredFileSize(fileUrl)
                            return FileModel(fileSize, fileName, "image/jpeg", fileUrl)
                        }
                    }
                }

                7 -> {
                    // Code 7 needs exactly four path segments, and the template UUID is the third.
                    // For example, /a/b/u1/doc.pdf gives template "u1" and name "doc.pdf".
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 4) {
                        val templateUUID = uri.pathSegments[2]
                        // A display_name query parameter, when present, overrides the last segment
                        // as the file name.
                        val fileName =
                            uri.getQueryParameter("display_name")
                                ?: uri.lastPathSegment
                        if (fileName != null && fileName.isNotEmpty()
                            && templateUUID != null && templateUUID.isNotEmpty()
                        ) {
                            // check if process attachment row exists in database
                            val attachment = DatabaseProvider.getInstance(context)
                                .processAttachmentDao().getByTemplateUuid(templateUUID)
                            // A file is served only when a process attachment row exists for the
                            // template UUID.
                            if (attachment != null) {
                                // check if file exists
                                if (!isPlainFileName(fileName)) return null
                                ProcessManager.getInstance()
                                val filePath = ProcessManager.getAttachmentFilePath(templateUUID, fileName)
                                // The path returned by ProcessManager can be null. Both null and a
                                // missing file fall through to the final null.
                                if (filePath != null && FileUtilImpl.isExist(filePath)) {
                                    val fileModelMimeType = FileUtils.getMimeType(filePath)
                                    val fileModelSize = FileUtils.getStoredFileSize(filePath)
                                    return FileModel(fileModelSize, fileName, fileModelMimeType, filePath)
                                }
                            }
                        }
                    }
                }

                8 -> {
                    // Code 8 needs exactly three segments. The last one names the avatar file and
                    // is also returned as the display name.
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        val externalAccount = uri.lastPathSegment ?: return null
                        MyBusinessManager.getInstance()
                        val filePath = StringUtils.concat(WorkspacePaths.getAvatarFolderPath(), File.separator, externalAccount)
                        // The avatar path must resolve inside the avatar folder and exist. If
                        // either check fails, the method returns null instead of falling through.
                        if (!isInFolder(WorkspacePaths.getAvatarFolderPath(), filePath)) return null
                        if (!FileUtilImpl.isExist(filePath)) return null
                        val fileModelMimeType = FileUtils.getMimeType(filePath)
                        val fileModelSize = FileUtils.getStoredFileSize(filePath)
                        return FileModel(fileModelSize, externalAccount, fileModelMimeType, filePath)
                    }
                }

                9 -> {
                    // Codes 9 through 14 share one pattern. The last segment is joined to a fixed
                    // storage folder, must resolve inside it and must exist, and is returned as
                    // the display name.
                    val hashString = uri.lastPathSegment ?: return null
                    val filePath = StringUtils.concat(AppStorage.getGeoTagFolderPath(), File.separator, hashString)
                    if (!isInFolder(AppStorage.getGeoTagFolderPath(), filePath)) return null
                    if (!FileUtilImpl.isExist(filePath)) return null
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, hashString, mimeType, filePath)
                }

                10 -> {
                    val activationCode = uri.lastPathSegment ?: return null
                    val filePath = StringUtils.concat(AppStorage.getTempFolderPath(), File.separator, activationCode)
                    if (!isInFolder(AppStorage.getTempFolderPath(), filePath)) return null
                    if (!FileUtilImpl.isExist(filePath)) return null
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, activationCode, mimeType, filePath)
                }

                11 -> {
                    val filterUUID = uri.lastPathSegment ?: return null
                    val filePath = StringUtils.concat(AppStorage.getArchivesDir(), File.separator, filterUUID)
                    if (!isInFolder(AppStorage.getArchivesDir(), filePath)) return null
                    if (!FileUtilImpl.isExist(filePath)) return null
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    // Archives always report "application/zip" rather than asking FileUtils for a
                    // MIME type.
                    return FileModel(fileSize, filterUUID, "application/zip", filePath)
                }

                12 -> {
                    val filterImportUUID = uri.lastPathSegment ?: return null
                    val filePath = StringUtils.concat(AppStorage.getImportFolderPath(), File.separator, filterImportUUID)
                    if (!isInFolder(AppStorage.getImportFolderPath(), filePath)) return null
                    if (!FileUtilImpl.isExist(filePath)) return null
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, filterImportUUID, mimeType, filePath)
                }

                // Codes 13 and 14 both read from the export folder, so they serve identical
                // results for the same segment.
                13,
                14 -> {
                    val filterUUID = uri.lastPathSegment ?: return null
                    val filePath = StringUtils.concat(AppStorage.getExportFolderPath(), File.separator, filterUUID)
                    if (!isInFolder(AppStorage.getExportFolderPath(), filePath)) return null
                    if (!FileUtilImpl.isExist(filePath)) return null
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, filterUUID, mimeType, filePath)
                }

                15 -> {
                    // Code 15 needs exactly three segments: the icon name is the second and the
                    // template id is the last.
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        val iconName = uri.pathSegments[1] ?: return null
                        val templateId = uri.lastPathSegment ?: return null
                        if (!isPlainFileName(iconName)) return null
                        // ".png" is appended only for the lookup, so the returned name stays bare.
                        // For example, segments x/logo/42 look up getImageSizeDirectory(42,
                        // "logo.png") and report "logo".
                        val iconFileName = iconName + ".png"
                        // The template id must be a decimal integer. Integer.parseInt throws
                        // otherwise.
                        val iconPath = getImageSizeDirectory(Integer.parseInt(templateId), iconFileName)
                        if (!FileUtilImpl.isExist(iconPath)) return null
                        val fileModelMimeType = FileUtils.getMimeType(iconPath)
                        val fileModelSize = FileUtils.getStoredFileSize(iconPath)
                        return FileModel(fileModelSize, iconName, fileModelMimeType, iconPath)
                    }
                    return null
                }

                16 -> {
                    // Codes 16, 17 and 19 follow one pattern. An AccountManager feature check
                    // comes first, then a preference flag that must be true before the type and
                    // source are read.
                    if (!AccountManager.isTermOfUseEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getPreferences(context)
                    // The type defaults to -1 when unset. A false flag, or a type of 0, makes the
                    // branch return null.
                    val termOfUseType = if (!configPreferences.getBoolean("apk_config_term_of_use", false)) null
                        else configPreferences.getInt(-1, "apk_config_term_of_use_type")
                    if (termOfUseType == null || termOfUseType == 0) return null
                    val termOfUseSource = (if (!configPreferences.getBoolean("apk_config_term_of_use", false)) null
                        else configPreferences.getString("apk_config_term_of_use_source", null)) ?: return null
                    // The file name here comes from stored configuration rather than from the URI,
                    // and it is placed under the legal documents folder.
                    val termOfUsePath = StringUtils.concat(AppStorage.getLegalDocumentsFolderPath(), File.separator, termOfUseSource)
                    val mimeType = FileUtils.getMimeType(termOfUsePath)
                    val fileSize = FileUtils.getStoredFileSize(termOfUsePath)
                    return FileModel(fileSize, termOfUseSource, mimeType, termOfUsePath)
                }

                17 -> {
                    if (!AccountManager.isPrivacyPolicyEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getPreferences(context)
                    // Same gating as the terms-of-use branch, using the privacy policy flag, type
                    // and source keys.
                    val privacyPolicySourceType = if (!configPreferences.getBoolean("apk_config_privacy_policy", false)) null
                        else configPreferences.getInt(-1, "apk_config_privacy_policy_type")
                    if (privacyPolicySourceType == null || privacyPolicySourceType == 0) return null
                    val privacyPolicySource =
                        (if (!configPreferences.getBoolean("apk_config_privacy_policy", false)) null
                        else configPreferences.getString("apk_config_privacy_policy_source", null)) ?: return null
                    val privacyPolicyPath = StringUtils.concat(AppStorage.getLegalDocumentsFolderPath(), File.separator, privacyPolicySource)
                    val mimeType = FileUtils.getMimeType(privacyPolicyPath)
                    val fileSize = FileUtils.getStoredFileSize(privacyPolicyPath)
                    return FileModel(fileSize, privacyPolicySource, mimeType, privacyPolicyPath)
                }

                18 -> {
                    val fileName = uri.lastPathSegment ?: return null
                    // The last segment is mapped through getAccountInfoFileName. A null mapping
                    // returns null, and the mapped name, not the segment, becomes the display
                    // name.
                    val filePath = CoroutineContextKt.getAccountInfoFileName(fileName) ?: return null
                    val fullFilePath = StringUtils.concat(AppStorage.getAccountInfoFolderPath(), File.separator, filePath)
                    val mimeType = FileUtils.getMimeType(fullFilePath)
                    val fileSize = FileUtils.getStoredFileSize(fullFilePath)
                    return FileModel(fileSize, filePath, mimeType, fullFilePath)
                }
                19 -> {
                    if (!AccountManager.isOnlineHelpEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getPreferences(context)
                    // Same gating as the terms-of-use branch, using the online help flag, type and
                    // source keys.
                    val onlineHelpType = if (!configPreferences.getBoolean("apk_config_online_help", false)) null
                        else configPreferences.getInt(-1, "apk_config_online_help_type")
                    if (onlineHelpType == null || onlineHelpType == 0) return null
                    val onlineHelpSource = (if (!configPreferences.getBoolean("apk_config_online_help", false)) null
                        else configPreferences.getString("apk_config_online_help_source", null))
                        ?: return null
                    val onlineHelPath = StringUtils.concat(AppStorage.getLegalDocumentsFolderPath(), File.separator, onlineHelpSource)
                    val fileModelMimeType = FileUtils.getMimeType(onlineHelPath)
                    val fileModelSize = FileUtils.getStoredFileSize(onlineHelPath)
                    return FileModel(fileModelSize, onlineHelpSource, fileModelMimeType, onlineHelPath)
                }
                20 -> {
                    val fileName = uri.lastPathSegment ?: return null
                    // Indexing assumes at least three segments, and fewer throws
                    // IndexOutOfBoundsException. With exactly three, the folder segment and the
                    // returned file name are the same string.
                    val activationCode = uri.pathSegments[1]
                    val folder = uri.pathSegments[2]
                    // Both segments become directory names in the path, so each must be a single
                    // plain name.
                    if (!isPlainFileName(activationCode) || !isPlainFileName(folder)) return null
                    // Builds
                    // <MyBusinessDir>/process-temp/process-qrcode-<code>/attachment/<folder>. For
                    // example, code "A1" and folder "f.pdf" give
                    // .../process-qrcode-A1/attachment/f.pdf.
                    val filePath = AppStorage.getMyBusinessDir() +
                            File.separatorChar +
                            "process-temp" +
                            File.separatorChar +
                            "process-qrcode-" + activationCode +
                            File.separatorChar +
                            "attachment" +
                            File.separatorChar +
                            folder
                    // This branch does no existence check, so the MIME type and size come from
                    // FileUtils for whatever the path holds.
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, fileName, mimeType, filePath)
                }

                21 -> {
                    // Code 21 needs exactly three segments, with the template UUID second. The
                    // file name again prefers the display_name query parameter.
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        val templateUUID = uri.pathSegments[1]
                        val fileName =
                            uri.getQueryParameter("display_name")
                                ?: uri.lastPathSegment
                        if (fileName != null && fileName.isNotEmpty() && templateUUID != null && templateUUID.isNotEmpty()) {
                            ProcessManager.getInstance()
                            val pair: Pair<String, Boolean>? =
                                if (!StringUtil.isEmpty(templateUUID) && !StringUtil.isEmpty(fileName)) {
                                    // Builds <templates folder for uuid>/attachment/<fileName>.
                                    // The existence flag is stored in the pair, but only the path
                                    // is read afterwards.
                                    val attachmentPath = StringUtils.concat(
                                        StringBuilder().append(MyBusinessFileStorage.getTemplatesFolderPath(templateUUID)),
                                        File.separatorChar,
                                        "attachment",
                                        File.separatorChar,
                                        fileName
                                    )
                                    Pair(attachmentPath, FileUtilImpl.isExist(attachmentPath))
                                } else {
                                    Logger.w(
                                        Pair.create("MBWorkspaceImpl", "getAttachmentFilePathFromTemplate"),
                                        "MY_BUSINESS",
                                        "templateUUID and/or fileName are empty!"
                                    )
                                    null
                                }
                            val filePath = pair?.first
                            filePath ?: return null
                            // The UUID must be a plain name, and the joined path must resolve
                            // inside that template's attachment folder. For example, a
                            // display_name of "../x" is rejected here.
                            if (!isPlainFileName(templateUUID)
                                || !isInFolder(MyBusinessFileStorage.getTemplatesFolderPath(templateUUID) + File.separator + "attachment", filePath)
                            ) return null
                            if (FileUtilImpl.isExist(filePath)){
                                val fileModelMimeType = FileUtils.getMimeType(filePath)
                                val fileModelSize = FileUtils.getStoredFileSize(filePath)
                                return FileModel(fileModelSize, fileName, fileModelMimeType, filePath)
                            }
                        }
                    }
                    return null
                }
            }
            return null
        }

        private fun isInFolder(folderPath: String?, filePath: String): Boolean {
            // Compares canonical paths, which resolve ".." and symbolic links. If the platform
            // cannot resolve a path it throws IOException, and the check then returns false.
            return try {
                // A null folder becomes just the separator, which is the filesystem root, so any
                // path under the root passes.
                val folder = File(folderPath.orEmpty() + File.separator).canonicalPath
                // The trailing separator keeps sibling folders from matching. For example, folder
                // /data/geo gives prefix /data/geo/, which /data/geo2/x does not start with.
                val prefix = if (folder.endsWith(File.separator)) folder else folder + File.separator
                File(filePath).canonicalPath.startsWith(prefix)
            } catch (e: IOException) {
                false
            }
        }

        private fun isPlainFileName(name: String?): Boolean {
            // True only for a non-empty name that is neither "." nor ".." and has no separator.
            // "a/b" fails because File("a/b").name is "b".
            return !name.isNullOrEmpty() && name != "." && name != ".." && File(name).name == name
        }

        @JvmStatic
        fun formatPhoneNumberE164(context: Context, number: String?): String? {
            // Null, empty, or digit-free input returns null before any parsing.
            if (number.isNullOrEmpty()) return null
            if (StringUtils.extractDigits(number).isNullOrEmpty())
                return null

            val phoneUtil = PhoneNumberUtil.getInstance()
            val numberProto = parsePhoneNumber(context, number)
            // A parse failure or an invalid number returns the input unchanged rather than null. A
            // valid number comes back in E.164 form, such as a leading '+' followed by digits
            // only.
            return if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
                phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                number
            }

        }

        @JvmStatic
        fun getPackagePath(packageName: String): String {
            // The path ends in the value produced by createSecureString, giving
            // <MyRulesDir>/packages/<that value>.
            val dottedAppId = SecureString.createSecureString(packageName)
            return AppStorage.getMyRulesDir() +
                    File.separator +
                    "packages" +
                    File.separator +
                    dottedAppId
        }

        @JvmStatic
        fun concatToBuilder(adJson_preRoll: String, osAdjson_preRoll: String): StringBuilder {
            // Returns a new builder holding the first string followed by the second.
            return StringBuilder().append(adJson_preRoll).append(osAdjson_preRoll)
        }

        @JvmStatic
        fun launchOnLifecycle(lifecycleOwner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) {
            // The outer coroutine belongs to lifecycleScope. repeatOnLifecycle starts block each
            // time the owner reaches STARTED, cancels it when the owner drops below STARTED, and
            // finishes once the owner is destroyed.
            lifecycleOwner.lifecycleScope.launch {
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
            }
        }

        @JvmStatic
        fun getStoredItemById(messageId: Int): ThreadEntity? {
            // Reads through getCacheDao, which is the thread DAO, so the result is a ThreadEntity
            // looked up by the given id, or null.
            val cacheDao = getCacheDao()
            val item: ThreadEntity? = cacheDao.findById(messageId)
            return item
        }

        @JvmStatic
        fun normalizeInternationalNumber(context: Context, number: String?): String? {
            if (number.isNullOrEmpty()) return null
            // The number is tried as given first. If that parses as valid under the local region,
            // it is formatted to E.164 directly.
            val isValidMainNumber = isValidPhoneNumber(context, number)
            Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidMainNumber")
            if(isValidMainNumber)
                return formatPhoneNumberE164(context, number)
            // The "+"-prefixed form is built and checked even for input that already starts with
            // '+'. Its result is used only when the input lacks a leading '+'.
            val number2 = "+" + number
            val isValidPhoneNumber2 = isValidPhoneNumber(context, number2)
            Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidPhoneNumber2")
            // Input without '+' gets the prefixed E.164 form when that is valid, and comes back
            // unchanged otherwise. Input that already starts with '+' but is invalid is returned
            // as is.
            return if (!number.startsWith("+")) {
                if(isValidPhoneNumber2) {
                    formatPhoneNumberE164(context, number2)
                }else{
                    number
                }
            } else {
                number
            }
        }

        @JvmStatic
        fun getPackageIconPath(packageName: String): String {
            val dottedAppId = SecureString.createSecureString(packageName)
            // Same derived name as getPackagePath, placed under packageicons with a ".png" suffix.
            return AppStorage.getMyRulesDir() + File.separatorChar +
                    "packageicons" + File.separator + dottedAppId + ".png"
        }

        @JvmStatic
        fun parsePhoneNumber(context: Context, number: String): Phonenumber.PhoneNumber? {
            val numberProto: Phonenumber.PhoneNumber?
            try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                val configurationObj = SecuredMemoryPreferences.getInstance(context)
                // The region comes from the "local_country_iso" entry first. Only when that is
                // empty is the SIM country used, upper-cased, and a non-empty result is stored
                // back for later calls.
                var localCountryIso = configurationObj.getString("local_country_iso", "")
                if(localCountryIso.isNullOrEmpty()){
                    // The SIM country can be empty, for example with no SIM. The parse then runs
                    // with an empty region, so only numbers written with a leading '+' and country
                    // code can parse.
                    localCountryIso = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase(Locale.ROOT)
                    if(localCountryIso.isNotEmpty()){
                        SecuredMemoryPreferences.getInstance(context).putString("local_country_iso", localCountryIso)
                    }
                }

                // NumberParseException from parse is turned into a null result. Other exceptions,
                // such as a failed cast of the telephony service, are not caught here.
                numberProto = phoneUtil.parse(number, localCountryIso)
                return numberProto
            } catch (e: NumberParseException) {
                return null
            }
        }

        @JvmStatic
        val accountPhoneNumber2: String
            get() = AccountManager.getUserName(SdkEnvironment.sdkState.context)

        @JvmStatic
        fun <T> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
            // A null handler gives null without creating anything.
            if (handler == null) {
                return null
            }
            // java.lang.reflect.Proxy accepts only interfaces, so a class type makes
            // newProxyInstance throw. The proxy uses this class's loader and implements only the
            // given type.
            return type.cast(
                Proxy.newProxyInstance(ChannelMenuBuilder::class.java.classLoader, arrayOf<Class<*>>(type), handler)
            )
        }

        @JvmStatic
        fun isValidPhoneNumber(context: Context, phoneNumber: String?): Boolean {
            // Null or empty input is invalid without parsing.
            if (phoneNumber.isNullOrEmpty())  return false
            var phoneNumberProto: Phonenumber.PhoneNumber? = null
            var isValid = false
            try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                // parsePhoneNumber may return null. Any exception thrown while parsing or
                // validating is logged and leaves the result false.
                phoneNumberProto = parsePhoneNumber(context, phoneNumber)
                isValid = phoneUtil.isValidNumber(phoneNumberProto)
            } catch (e: Exception) {
                Logger.d(Pair.create("PhoneNumberUtils", "isValidPhoneNumber"), "PHONE", "Invalid phone number format ${e.message}")
            }

            return isValid
        }

        @JvmStatic
        fun getCacheDao(): ThreadDao {
            return DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).threadDao()
        }

        /** The DAO through which messages are saved and queued for resend. */
        @JvmStatic
        fun getMessageResendDao(): MessageDao {
            return DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).messageDao()
        }

        @JvmStatic
        fun getMessagingPreferences(context: Context): SharedPreferences {
            // Falls back to the given context when applicationContext is null, and opens the named
            // preferences file in private mode.
            return (context.applicationContext ?: context).getSharedPreferences(
                "com.google.firebase.messaging",
                Context.MODE_PRIVATE
            )
        }

        // Deletes the given messages, refreshes or removes their threads and reports each step to the callbacks.
        @JvmStatic
        suspend fun deleteMessagesAndSync(
            messageDao: MessageDao,
            messages: Set<MessageEntity>,
            onTextMessagesDeleted: (List<String?>) -> Unit,
            onThreadMessagesDeleted: (List<String>) -> Unit,
            onAttachmentsDeleted: (List<String>) -> Unit,
            onMessagesDeleted: (List<String>) -> Unit,
            getLastMessageId: (String) -> String?,
            getPreviousMessageId: (String) -> String?,
            mustMarkRead: (String) -> Boolean,
            getThreadStatus: (String) -> Int,
            onThreadsUpdated: (List<String>) -> Unit,
            deleteEmptyThreads: suspend (List<String>) -> Unit
        ): Int {
            // Each message's retryCount value is collected as an _id for the DELETE, and messages
            // whose value is null are skipped.
            val ids = ArrayList<Int?>()
            for (item in messages) {
                val msgId = item.retryCount
                if (msgId != null) {
                    ids.add(msgId)
                }
            }

            // The DAO's database must be a LocalDatabase. Any other type throws ClassCastException
            // before anything is deleted.
            val db = messageDao.db as LocalDatabase

            // One placeholder is appended per collected id. For example, three ids give "DELETE
            // FROM messages WHERE _id IN (?, ?, ?)" in form, once the closing parenthesis is
            // added.
            val queryBuilder = StringUtils.newQueryBuilder(db, "DELETE FROM messages WHERE _id IN (")
            ActivityHelper.appendPlaceholders(ids.size, queryBuilder)
            val statement = db.compileStatement(queryBuilder.append(")").toString())

            // SQLite bind positions start at 1, so the first id is bound at index 1.
            var index = 1
            for (id in ids) {
                if (id == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindLong(index, id.toLong())
                }
                index++
            }

            // The update counts only if setTransactionSuccessful ran. An exception from
            // executeUpdateDelete rolls it back. The nested finally closes the statement even when
            // endTransaction throws.
            db.beginTransaction()
            val numDeletions: Int
            try {
                numDeletions = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                try {
                    db.endTransaction()
                } finally {
                    statement.close()
                }
            }

            // When no row was deleted, the method returns before any callback runs or any thread
            // is touched.
            if (numDeletions <= 0) {
                return numDeletions
            }

            // Messages are grouped by refThreadId, and those without a thread are left out of
            // every per-thread step.
            val filteredItems = mutableListOf<MessageEntity>()
            for (item in messages) {
                if (item.refThreadId != null) {
                    filteredItems.add(item)
                }
            }

            val threadMap = mutableMapOf<Int?, MutableList<MessageEntity>>()
            for (item in filteredItems) {
                val threadId = item.refThreadId
                val group = threadMap.getOrPut(threadId) { mutableListOf() }
                group.add(item)
            }

            // Referenced attachment ids are de-duplicated into a set, so two messages sharing an
            // attachment report it once.
            val refAttachmentIds = mutableListOf<Int>()
            for (item in messages) {
                val attachmentId = item.refAttachmentId
                if (attachmentId != null) {
                    refAttachmentIds.add(attachmentId)
                }
            }

            val conversationIds = refAttachmentIds.toSet()

            // One string per message, including those skipped from the DELETE. A null retryCount
            // becomes the text "null".
            val retryCountsStrings = messages.map { it.retryCount.toString() }

            val callItems = mutableListOf<MessageEntity>()
            for (item in messages) {
                // Messages of type 15 are gathered here, and their retryCount values,
                // de-duplicated, feed the third batch write.
                if (item.messageType == 15L) {
                    callItems.add(item)
                }
            }

            val callIds = mutableListOf<Int>()
            for (item in callItems) {
                val retryCount = item.retryCount
                if (retryCount != null) {
                    callIds.add(retryCount)
                }
            }

            val deletedIds = callIds.toSet()

            // removedThreadKeys holds threads left with no last message. deletedThreadKeys holds
            // every thread touched, whether removed or refreshed. threadEntities holds the
            // refreshed rows to write.
            val removedThreadKeys = mutableListOf<String>()
            val deletedThreadKeys = mutableListOf<String>()
            val threadEntities = mutableListOf<ThreadEntity>()

            for ((key, group) in threadMap) {
                if (key == null) continue

                val messageIds = group.map { it.retryCount.toString() }
                // The per-thread callback fires before the thread row is looked up, so it runs
                // even for threads that are then skipped.
                onThreadMessagesDeleted(messageIds)

                // A thread with no conversation row is skipped entirely: it is not refreshed,
                // removed or reported to onThreadsUpdated.
                val item = messageDao.getConversation(key)
                if (item == null) continue

                val threadSecondId = getLastMessageId(key.toString())
                // A null or empty last message id means the thread is now empty. It is queued for
                // deleteEmptyThreads and still reported as updated.
                if (threadSecondId.isNullOrEmpty()) {
                    removedThreadKeys.add(key.toString())
                    deletedThreadKeys.add(key.toString())
                    continue
                }

                val threadMainId = getPreviousMessageId(key.toString())
                // Both ids are parsed with toInt, which throws NumberFormatException on
                // non-numeric values returned by the callbacks.
                val userEntity = messageDao.getMessage(threadSecondId.toInt())
                val threadEntity = threadMainId?.let { messageDao.getMessage(it.toInt()) }
                item.lastMessageId = threadSecondId.toLong()
                // With no previous message, previousMessageId becomes -1 and previousMessageDate
                // becomes 0. Otherwise the stored date is kept as it is.
                item.previousMessageId = threadMainId?.toLong() ?: -1L

                item.previousMessageDate = if (threadMainId == null) 0L else item.previousMessageDate

                // A last message that cannot be loaded leaves empty content rather than null.
                val nameValue = userEntity?.content ?: ""
                item.lastMessageContent = nameValue

                item.previousMessageContent = threadEntity?.content
                // Read state and status come from the caller's callbacks. The status is then
                // forced to 1 when the message loaded for threadMainId has category 5.
                item.mustMarkRead = if (mustMarkRead(key.toString())) 1L else 0L
                item.status = getThreadStatus(key.toString()).toLong()

                if (threadEntity?.category == 5L) {
                    item.status = 1L
                }

                threadEntities.add(item)
                deletedThreadKeys.add(key.toString())
            }

            val uuids = mutableListOf<String?>()
            for (item in messages) {
                // Only messages of type 2 contribute their uuid, which may be null, to
                // onTextMessagesDeleted.
                if (item.messageType == 2L) {
                    uuids.add(item.uuid)
                }
            }

            // Callbacks run in this order: text uuids, then the suspending deletion of empty
            // threads, then updated threads, attachments and messages. The batch writes below
            // start only after all of them return.
            onTextMessagesDeleted(uuids)
            deleteEmptyThreads(removedThreadKeys)
            onThreadsUpdated(deletedThreadKeys)

            val deletedIdIntStrings = conversationIds.map { it.toString() }
            onAttachmentsDeleted(deletedIdIntStrings)
            onMessagesDeleted(retryCountsStrings)

            // Each batch runs in its own transaction through DaoBatchCallable: first the refreshed
            // thread rows, then the attachment ids, then the type 15 message ids. Each one gets
            // its own mode argument.
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, threadEntities, 2))

            val removedIdsStrings = conversationIds.toList()
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, removedIdsStrings, 0))

            val deletedIdsStrings = deletedIds.toList()
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, deletedIdsStrings, 1))

            // Returns the row count from the DELETE alone. The later batch writes do not change
            // it.
            return numDeletions
        }

    }
}
