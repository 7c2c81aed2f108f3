/*
 * Moves app files out of older storage folders and rewrites the database paths that point at them,
 * or moves plain preferences, depending on the jobType given to the constructor. performJob
 * dispatches on jobType: type 0 rewrites stored paths in the sync, attachment, contact,
 * process-attachment and upload tables, then moves files from the legacy folders through
 * migrateFile; type 1 copies each plain preference into PreferenceStore and removes it from the
 * plain store; any other type copies the secure directory tree into its _V2 counterpart through
 * copyFileToSecureStore. needsMigration gates type 0 and the other types, and for the latter it
 * also creates the _V2 directory before any copy runs. The recursive helpers share one rule: a
 * source file is deleted only after its copy returned without an exception, and folders left empty
 * are removed upward.
 */
package app.migration

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.item.AudioAttachment
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.FileAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.LinkAttachment
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.SettingAttachment
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.item.VoiceMailAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.SyncItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import config.UnsecuredPreferences
import core.SdkEnvironment
import app.contacts.LocalContactDao
import app.contacts.LocalDao
import database.DatabaseProvider
import app.ui.SecureFileStrategy
import app.process.ProcessManagerHolder
import app.storage.SecureFileStorage
import app.di.PreferenceStore
import preferences.AppModule
import app.storage2.AppStorage
import app.media.CommonUtil
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.StringUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.Arrays
import java.util.Comparator
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A unit of migration work: jobType selects the branch taken in performJob and needsMigration,
 * while priority and uuid give ordering and identity when jobs are kept in sorted or hashed
 * collections.
 */
class FileMigrationJob(val jobType: Int) : Comparator<Any> {

    /**
     * Random for each instance, so two jobs built with the same jobType are still unequal under
     * equals and can both sit in one set.
     */
    @JvmField
    val uuid = UUID.randomUUID().toString()

    @JvmField
    var note: String? = null

    /**
     * Default priority; compare orders larger values first, so a job raised above 3 is placed
     * ahead of default ones in a collection sorted with this comparator.
     */
    @JvmField
    var priority = 3

    companion object {

        /**
         * Moves one file, or a whole folder recursively, into the storage layout chosen by
         * folderType. For a file, the relative part is found by stripping the old root from its
         * absolute path, a target is prepared under the new root, the bytes go through
         * SecureFileStorage.writeStream, and then the source and any parents it leaves empty are
         * deleted. For a folder, each child is migrated in turn; a folder with no children, or one
         * that cannot be listed, is deleted directly. A null or missing file is ignored.
         */
        @JvmStatic
        fun migrateFile(file: File?, folderType: Int) {
            file?.let {
                if (!file.exists()) return

                var newFilePath: String? = null
                // The context comes from the shared SdkEnvironment state, and every folderType
                // case builds its target directory from it.
                val context = SdkEnvironment.sdkState.context
                if (file.isFile) {
                    if (file.exists()) {
                        when (folderType) {
                            1 -> {
                                // Case 1 removes the files-directory path and then every
                                // occurrence of the dotted app id and of the app name, wherever
                                // they appear in the string, not only as a leading segment.
                                // Example: with filesDirPath "/d/files" and app name "N",
                                // "/d/files/N/img/a.jpg" leaves "//img/a.jpg", which is then
                                // placed under the private secure directory.
                                val oldPath= file.getAbsolutePath().replace(AppStorage.filesDirPath, "")
                                    .replace(AppStorage.dottedAppId, "").replace(AppStorage.appName, "");
                                // The secure directory comes from getDir with MODE_PRIVATE, which
                                // Android creates on demand and names with an "app_" prefix.
                                val fice=   SecureFile.createSecureFile(
                                    context.getDir(
                                        "SecureSmartMS",
                                        Context.MODE_PRIVATE
                                    ).absolutePath,
                                    oldPath
                                )

                                // In each case the target path is passed to createFileIfNotExist
                                // before writeStream below opens it.
                                FileUtils.createFileIfNotExist(fice.absolutePath)
                                newFilePath=fice.absolutePath
                            }

                            2 -> {
                                // Case 2 strips the absolute path of the sync directory returned
                                // by getDir and rebuilds the remainder under
                                // AppStorage.getSyncDir(); a path without that prefix is passed
                                // whole as the child part.
                                val oldPath=file.absolutePath.replace(context.getDir("com_smartms_dormeren_sync", Context.MODE_PRIVATE).absolutePath,"")
                                val fice=  SecureFile.createSecureFile(AppStorage.getSyncDir(),oldPath)
                                FileUtils.createFileIfNotExist(fice.absolutePath)
                                newFilePath=fice.absolutePath
                            }

                            3 -> {
                                // Case 3 strips the old mybusiness folder under filesDir, so that
                                // folder name does not repeat under AppStorage.getMyBusinessDir().
                                val oldPath=file.absolutePath.replace(SecureFile.createSecureFile(context.filesDir.absolutePath, "mybusiness").absolutePath,"")
                                val fice=  SecureFile.createSecureFile(AppStorage.getMyBusinessDir(),oldPath)
                                FileUtils.createFileIfNotExist(fice.absolutePath)
                                newFilePath=fice.absolutePath

                            }

                            4 -> {
                                // Case 4 does the same for the old debug_tools folder, with
                                // AppStorage.getDebugToolsDir() as the target root.
                                val oldPath=file.absolutePath.replace(SecureFile.createSecureFile(context.filesDir.absolutePath, "debug_tools").absolutePath,"")
                                val fice=  SecureFile.createSecureFile(AppStorage.getDebugToolsDir(),oldPath)
                                FileUtils.createFileIfNotExist(fice.absolutePath)
                                newFilePath=fice.absolutePath

                            }

                            5 -> {
                                // Case 5 strips only the files-directory path, so the first folder
                                // name stays in the target: "/d/files/W/a" becomes "/W/a" under
                                // the secure directory.
                                val oldPath=file.absolutePath.replace(AppStorage.filesDirPath,"")
                                val fice=  SecureFile.createSecureFile(context.getDir("SecureSmartMS", Context.MODE_PRIVATE).absolutePath,oldPath)
                                FileUtils.createFileIfNotExist(fice.absolutePath)
                                newFilePath=fice.absolutePath
                            }
                        }
                    }
                    // newFilePath stays null when folderType is not 1 to 5, and then the file is
                    // left untouched.
                    if (StringUtil.isEmpty(newFilePath)) return
                    try {

                        // use closes the input stream even when the write throws; because deletion
                        // sits inside the block after writeStream returns, a failed write keeps
                        // the source for a later run.
                        FileInputStream(file).use { fis ->
                            SecureFileStorage()
                                .writeStream(context,fis,  newFilePath!!, false)
                            // Deleting the source can cascade: each parent that this leaves empty
                            // is deleted too, up to and including the legacy root.
                            deleteFileAndEmptyParents(file)
                        }

                    } catch (e: IOException) {
                        // the file stays where it is
                    } catch (e: GeneralSecurityException) {
                        // the file stays where it is
                    }
                } else {
                    // listFiles returns null for a folder that cannot be read; null and empty are
                    // handled alike, so such a folder is deleted rather than descended into.
                    val files = file.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        for (childFile in files) {
                            // Each child recurses with the same folderType, and stripping always
                            // works on the full absolute path, so nested folders keep their
                            // relative layout in the target.
                            migrateFile(childFile, folderType)
                        }
                    } else {
                        deleteFileAndEmptyParents(file)
                    }
                }
            }
        }


        @JvmStatic
        fun deleteFileAndEmptyParents(file: File?) {
            if (null != file && file.exists()) {
                FileUtils.deleteQuietly(file)
                val parent = file.parentFile
                if (parent != null && parent.exists()) {
                    // A parent that cannot be listed gives null and counts as empty, so it is
                    // deleted as well.
                    val files = parent.listFiles()
                    if (files == null || files.isEmpty()) {
                        deleteFileAndEmptyParents(parent)
                    }
                }
            }
        }

        @JvmStatic
        fun removeFileAndEmptyParents(file: File) {
            if (!file.exists()) return

            FileUtils.deleteQuietly(file)

            val parent = file.parentFile

            if (parent != null && parent.exists()) {
                val files = parent.listFiles()
                if (files == null || files.isEmpty()) {
                    removeFileAndEmptyParents(parent)
                }
            }
        }

        @JvmStatic
        fun copyFileToSecureStore(file: File) {


            Logger.d(
                Pair.create("SecureFileMigration", "copyFile"),
                "FILE_MIGRATION",
                "[copyFile] ${file.path}"
            )
            // A missing file or folder is skipped without error, so a rerun after a partial copy
            // only handles what is still left.
            if (!file.exists()) return
            if (file.isFile) {
                try {

                    // String.replace swaps every occurrence of the old name, including where it is
                    // part of a longer folder or file name.
                    val secureStorage = file.absolutePath.replace("SecureSmartMS", "SecureSmartMS_V2")

                    // The test matches "logs" anywhere in the destination path, including in file
                    // names, and "voiplogs" also contains it. The prefix check keeps a file that
                    // already carries the prefix from being renamed again; such a file falls
                    // through to the branches below. Example: ".../logs/a.txt" becomes
                    // ".../logs/debug_secure_a.txt".
                    if ((secureStorage.contains("voiplogs") || secureStorage.contains("logs")) && !file.name.startsWith("debug_secure_")) {
                        // replace acts on every occurrence of the file name in the path, so a
                        // folder sharing that exact name is renamed as well.
                        val newPath = secureStorage.replace(
                            file.name,
                            "debug_secure_" + file.name
                        )
                        // The source bytes are handed to SecureFileStorage.write as read straight
                        // from disk, without the strategy's read used in the last branch.
                        FileInputStream(file).use { fis ->
                            SecureFileStorage().write(fis, newPath, false)
                            removeFileAndEmptyParents(file)
                        }
                        // Log files end here and never reach the voipreports or strategy branches.
                        return
                    }

                    // This branch is taken when the direct parent folder of the file is named
                    // "voipreports". The bytes are copied as they are, then the source is
                    // removed so that the old root can empty.
                    if ("voipreports" == file.parentFile?.name
                    ) {

                        // FileOutputStream does not create missing folders, so the destination
                        // parents are made first; if that fails, opening the stream throws an
                        // IOException, which is logged below.
                        File(secureStorage).parentFile?.mkdirs()
                        FileInputStream(file).use { input ->
                            FileOutputStream(secureStorage).use { output -> FileUtils.copyStream(input, output) }
                        }
                        removeFileAndEmptyParents(file)
                        return

                    } else {

                        // The reader depends on the layout: SecureFileStrategy on tablet layouts,
                        // ProcessManagerHolder otherwise. performJob picks its scan root with the
                        // same test, so reading and scanning agree.
                        val secureFileStorage = (if (SdkEnvironment.sdkState.isTabletLayout()) SecureFileStrategy() else ProcessManagerHolder())

                        // read may return null; then the block is skipped, nothing is written and
                        // the source stays in place.
                        secureFileStorage.read(file.absolutePath)
                            ?.use { secureFileInputStream ->
                                SecureFileStorage().write(
                                    secureFileInputStream,
                                    secureStorage,
                                    false
                                )
                                removeFileAndEmptyParents(file)
                            }
                    }

                } catch (ie: IOException) {
                    // Exceptions are logged and swallowed, so one failed file does not stop its
                    // siblings in the recursion.
                    Logger.e(
                        Pair.create("SecureFileMigration", "copyFile"),
                        "FILE_MIGRATION",
                        "IOException $ie"
                    )
                } catch (e: GeneralSecurityException) {
                    Logger.e(
                        Pair.create("SecureFileMigration", "copyFile"),
                        "FILE_MIGRATION",
                        "GeneralSecurityException $e"
                    )
                }

                // Returning here keeps a file from reaching the folder handling below.
                return
            }
            // A folder recurses into each child; an empty or unlistable folder is removed with its
            // emptied parents without any copy.
            val files = file.listFiles()
            if (files != null && files.isNotEmpty()) {
                for (f in files) {
                    copyFileToSecureStore(f)
                }
            } else {
                // just delete
                removeFileAndEmptyParents(file)
            }
        }
    }

    // Higher priority first
    override fun compare(o1: Any, o2: Any): Int {
        // Subtracts o1's priority from o2's: priority 5 against 3 gives 3 - 5 = -2, placing the
        // first job ahead. Both arguments are cast to FileMigrationJob, so any other type throws
        // ClassCastException.
        return (o2 as FileMigrationJob).priority - (o1 as FileMigrationJob).priority
    }

    /**
     * Identity rests on uuid alone: jobs of the same class are equal only when their uuids match,
     * so jobType and priority play no part.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (this === other) {
            result = true
        } else if (other != null && javaClass == other.javaClass) {
            result = uuid.equals((other as FileMigrationJob).uuid)
        }
        return result
    }

    override fun hashCode(): Int {
        // Hashing the uuid string keeps hashCode in step with equals, which compares only uuid.
        return CommonUtil.hashString(uuid)
    }

    @Throws(JSONException::class)
    fun performJob() {
        when (jobType) {
            0 -> {
                Logger.d(
                    Pair.create("FileMigrationJob", "performJob"),
                    "APPLICATION|MIGRATION",
                    "File migration job started"
                )
                // The database rewrite runs before any file move, and nothing here reverts those
                // updates if a later file move fails.
                if (needsMigration()) {
                    // These lists are created on the first row read and stay null when a query
                    // gives no row; CommonUtil.isNotEmpty then skips that step.
                    var syncItems: MutableList<SyncItem>? = null
                    var attachments: MutableList<BaseAttachment>? = null
                    var contacts: MutableList<ContactItem>? = null
                    var processlist: MutableList<ProcessAttachmentItem>? = null
                    var lastUploads: ArrayList<AttachmentUpload>? = null
                    // One environment snapshot is taken here; every new prefix built below derives
                    // from its context.
                    val sdkEnvironment = SdkEnvironment.sdkState

                    val context = sdkEnvironment.context

                    // Migrate sync records
                    val syncDatabase = DatabaseProvider.getDatabase()
                    // Reads each sync row that has a file path, lowest id first; updates below go
                    // through LocalDao.updateSyncItem one row at a time.
                    val syncQuery = SupportSQLiteQueryBuilder.builder("sync")
                        .columns(LocalDao.syncColumns)
                        .selection("sync_file_path is not null", null)
                        .orderBy("sync_id ASC ")
                        .create()
                    val syncCursor: Cursor? = syncDatabase.query(syncQuery)
                    // A null cursor is only logged; the sync step is then skipped and the job
                    // continues with attachments.
                    if (syncCursor == null) {
                        Logger.d(
                            Pair.create("LocalSyncDao", "queryAllSync"),
                            "SYNC",
                            "get all sync list, result is null"
                        )
                    } else {
                        while (syncCursor.moveToNext()) {
                            if (syncItems == null) {
                                syncItems = ArrayList()
                            }
                            syncItems.add(SyncItem(syncCursor))
                        }
                        syncCursor.close()
                    }

                    if (CommonUtil.isNotEmpty(syncItems)) {
                        syncItems?.forEach { syncItem ->
                            if (syncItem != null) {
                                val syncFilePath: String? = syncItem.getFilePath()
                                if (!StringUtil.isEmpty(syncFilePath)) {
                                    val syncValues = ContentValues()
                                    // The old and new directory names are matched with
                                    // File.separator on both sides. A stored path without that
                                    // delimiter around the name is written back unchanged.
                                    val pathSeparator = File.separator
                                    // getDir returns a folder whose name carries the "app_"
                                    // prefix, so the match is "/app_<sync>/" and the replacement
                                    // "/app_<secure>/AppSync/". Example:
                                    // "/data/x/app_<sync>/m/a.jpg" becomes
                                    // "/data/x/app_<secure>/AppSync/m/a.jpg".
                                    syncValues.put(
                                        "sync_file_path",
                                        syncFilePath!!.replace(
                                            pathSeparator + context.getDir(
                                                "com_smartms_dormeren_sync", Context.MODE_PRIVATE
                                            ).name + pathSeparator,
                                            pathSeparator + context.getDir(
                                                "SecureSmartMS", Context.MODE_PRIVATE
                                            ).name + pathSeparator + "AppSync" + pathSeparator
                                        )
                                    )
                                    // The whole SyncItem is passed along with the one changed
                                    // column.
                                    LocalDao.updateSyncItem(syncItem, syncValues)
                                }
                            }
                        }
                    }

                    // Migrate attachments
                    val attachmentDatabase = ProviderAccess.getProvider()
                    // Reads distinct attachment rows of the types handled by the when below; the
                    // selection lists exactly those twelve type values.
                    val attachmentQuery = SupportSQLiteQueryBuilder.builder("attachments")
                        .distinct()
                        .columns(LocalDao.attachmentColumns)
                        .selection(
                            "type = 1 OR type = 2 OR type = 3 OR type = 4 OR type = 5 OR type = 7 OR type = 9 OR type = 10 OR type = 12 OR type = 15 OR type = 16 OR type = 17",
                            null
                        )
                        .create()
                    val attachmentCursor: Cursor? = attachmentDatabase.query(attachmentQuery)
                    if (attachmentCursor != null) {
                        while (attachmentCursor.moveToNext()) {
                            // Each type value picks the attachment class built from the current
                            // cursor row; a value without a case yields null and the row is
                            // skipped.
                            val queriedAttachment: BaseAttachment? =
                                when (attachmentCursor.getInt(attachmentCursor.getColumnIndexOrThrow("type"))) {
                                    1 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_IMAGE "
                                        )
                                        ImageAttachment(attachmentCursor)
                                    }

                                    2 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_VIDEO "
                                        )
                                        VideoAttachment(attachmentCursor)
                                    }

                                    3 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_AUDIO "
                                        )
                                        AudioAttachment(attachmentCursor)
                                    }

                                    4 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_LOCATION "
                                        )
                                        LocationAttachment(attachmentCursor)
                                    }

                                    5 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_CONTACT "
                                        )
                                        VCardAttachment(attachmentCursor)
                                    }

                                    7 -> {
                                        val calendarAttachment = CalendarAttachment(attachmentCursor)
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_CALENDAR "
                                        )
                                        calendarAttachment
                                    }

                                    9 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_FILE "
                                        )
                                        FileAttachment(attachmentCursor)
                                    }

                                    10 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_GIF "
                                        )
                                        GifAttachment(attachmentCursor)
                                    }

                                    12 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_LINK "
                                        )
                                        LinkAttachment(attachmentCursor)
                                    }

                                    15 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_AUDIO_CLIP "
                                        )
                                        AudioClipAttachment(attachmentCursor)
                                    }

                                    16 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_SETTING"
                                        )
                                        SettingAttachment(attachmentCursor)
                                    }

                                    17 -> {
                                        Logger.d(
                                            Pair.create("LocalAttachmentDao", "queryAttachment"),
                                            "ATTACHMENT|ATTACHMENT_DB_OPERATION", "Get Attachment TYPE_VOICEMAIL "
                                        )
                                        VoiceMailAttachment(attachmentCursor)
                                    }

                                    else -> null
                                }
                            // attachments is created on the first row that maps to a class, so it
                            // stays null when none does.
                            if (queriedAttachment != null) {
                                if (attachments == null) {
                                    attachments = ArrayList()
                                }
                                attachments.add(queriedAttachment)
                            }
                        }
                        attachmentCursor.close()
                    }

                    if (CommonUtil.isNotEmpty(attachments)) {

                        attachments?.forEach { attachment ->

                            if (attachment != null) {

                                // Only original_path is gated on AppStorage.isLegacyPath;
                                // thumbnails and the paths inside extra are rewritten whenever
                                // they are non-empty.
                                var newPathLog: String? = attachment.getAttachmentPath()

                                val bigThumbnail: String?
                                val lowGifFramePath: String?
                                val vcardContactPhotoUri: String?

                                val thumbnail_Path: String? = attachment.getThumbnailPath()
                                val extra: String?

                                val cv = ContentValues()

                                val SecureSDPathSeparator = File.separator

                                // This is a literal substring: String.replace with a String
                                // argument does no pattern matching. regex is
                                // "/<filesDirName>/<appName>/" and sPathOld
                                // "/<filesDirName>/<dottedAppId>/", and both map to the same new
                                // prefix. Example: with filesDirName "files" and app name "N",
                                // "/d/files/N/img/a.jpg" becomes "/d/app_<secure>/img/a.jpg".
                                val regex: String =
                                    SecureSDPathSeparator +
                                            AppStorage.filesDirName +
                                            SecureSDPathSeparator +
                                            AppStorage.appName +
                                            SecureSDPathSeparator

                                val sPathOld = SecureSDPathSeparator +
                                        AppStorage.filesDirName +
                                        SecureSDPathSeparator +
                                        AppStorage.dottedAppId +
                                        SecureSDPathSeparator
                                // Only the folder name of the getDir result is used, not its full
                                // path, so everything in front of the old files segment is kept as
                                // it was.
                                val sdNewPathPrefix = SecureSDPathSeparator +
                                        context.getDir(
                                            "SecureSmartMS", Context.MODE_PRIVATE
                                        ).name + SecureSDPathSeparator

                                // The two replacements run in order on the same string; a legacy
                                // path holding neither segment is stored unchanged, which still
                                // marks the row for an update.
                                if (!StringUtil.isEmpty(newPathLog) && AppStorage.isLegacyPath(newPathLog)) {
                                    newPathLog = newPathLog!!.replace(regex, sdNewPathPrefix)
                                        .replace(sPathOld, sdNewPathPrefix)

                                    cv.put("original_path", newPathLog)
                                }

                                // The thumbnail path is put whether or not a segment matched, so
                                // each attachment with a thumbnail gets an update call.
                                if (!StringUtil.isEmpty(thumbnail_Path)) {
                                    cv.put(
                                        "thumbnail_path",
                                        thumbnail_Path!!.replace(regex, sdNewPathPrefix)
                                            .replace(sPathOld, sdNewPathPrefix)
                                    )
                                }

                                when {
                                    // Type 2 rows are built as VideoAttachment above, so this cast
                                    // holds for rows from this query. The key is written as
                                    // "big_thumabnail_path", and readers of extra must use that
                                    // same spelling.
                                    attachment.getAttachmentType() == 2 -> {

                                        bigThumbnail = (attachment as VideoAttachment).getBigThumbnail()
                                        extra = if (!StringUtil.isEmpty(bigThumbnail)) {

                                            val newBthumb = bigThumbnail!!.replace(
                                                regex, sdNewPathPrefix
                                            )
                                                .replace(sPathOld, sdNewPathPrefix)

                                            // Only the keys put here reach the column, because the
                                            // stored extra is replaced as a whole through cv.
                                            val extraObject = JSONObject()
                                            extraObject.put(
                                                "big_thumabnail_path",
                                                newBthumb
                                            )

                                            if (!StringUtil.isEmpty(attachment.getFileName())) {
                                                extraObject.put(
                                                    "fileName",
                                                    attachment.getFileName()
                                                )
                                            }
                                            extraObject.toString()
                                        } else {
                                            null
                                        }

                                    }

                                    // Type 10 rows are built as GifAttachment, so the cast holds;
                                    // the rewritten low-frame path goes into a fresh extra under
                                    // "lowGifFrameFile", with fileName added when present.
                                    attachment.getAttachmentType() == 10 -> {

                                        lowGifFramePath = (attachment as GifAttachment).getLowGifFramePath()
                                        extra = if (!StringUtil.isEmpty(lowGifFramePath)) {

                                            val sLowGifFramePath = lowGifFramePath!!.replace(
                                                regex, sdNewPathPrefix
                                            )
                                                .replace(sPathOld, sdNewPathPrefix)

                                            val extraObject = JSONObject()
                                            extraObject.put(
                                                "lowGifFrameFile",
                                                sLowGifFramePath
                                            )

                                            if (!StringUtil.isEmpty(attachment.getFileName())) {
                                                extraObject.put(
                                                    "fileName",
                                                    attachment.getFileName()
                                                )
                                            }
                                            extraObject.toString()
                                        } else {
                                            null
                                        }
                                    }

                                    // The vCard extra is rebuilt only when the contact photo URI
                                    // is a legacy path; otherwise extra stays null and the stored
                                    // column is left as it is.
                                    attachment.getAttachmentType() == 5 -> {

                                        //case VCARD TYPE
                                        vcardContactPhotoUri =
                                            (attachment as VCardAttachment).getContactPhotoUri()
                                        // The legacy test here uses the photo URI, not the
                                        // attachment path checked above.
                                        extra =
                                            if (!StringUtil.isEmpty(vcardContactPhotoUri) && AppStorage.isLegacyPath(
                                                    vcardContactPhotoUri
                                                )
                                            ) {

                                                val newContactPhoto = vcardContactPhotoUri!!.replace(
                                                    regex,
                                                    sdNewPathPrefix
                                                )
                                                    .replace(sPathOld, sdNewPathPrefix)

                                                val contactExtraObject = JSONObject()
                                                // JSONObject.put with a null value removes the key,
                                                // so contact fields that are null are simply absent
                                                // from the new extra.
                                                contactExtraObject.put(
                                                    "contactFirstName",
                                                    attachment.getFirstName()
                                                )
                                                contactExtraObject.put(
                                                    "contactLastName",
                                                    attachment.getLastName()
                                                )
                                                contactExtraObject.put(
                                                    "contactName",
                                                    attachment.getContactName()
                                                )
                                                contactExtraObject.put(
                                                    "contactPhotoUri",
                                                    newContactPhoto
                                                )
                                                contactExtraObject.put(
                                                    "contactJobTitle",
                                                    attachment.getContactJobTitle()
                                                )
                                                contactExtraObject.put(
                                                    "contactCompany",
                                                    attachment.getContactCompany()
                                                )
                                                // The number list is stored as a JSON array
                                                // serialized to a string, not as a nested array, so
                                                // readers must parse it a second time.
                                                if (attachment.getContactMobileNumberList() != null) {
                                                    contactExtraObject.put(
                                                        "contactMobileNumber",
                                                        JSONArray(attachment.getContactMobileNumberList()).toString()
                                                    )
                                                }
                                                contactExtraObject.put(
                                                    "contactEmail",
                                                    attachment.getContactEmail()
                                                )
                                                contactExtraObject.put(
                                                    "contactWebsite",
                                                    attachment.getContactWebsite()
                                                )

                                                contactExtraObject.toString()
                                            } else {
                                                null
                                            }
                                    }

                                    else -> {
                                        extra = null
                                    }
                                }

                                // An empty or null extra is never written, so types without a case
                                // keep their stored extra.
                                if (!StringUtil.isEmpty(extra)) {
                                    cv.put("extra", extra)
                                }

                                // Rows with no changed column are not written; otherwise
                                // AttachmentDataProvider applies cv to that attachment.
                                if (cv.size() != 0) {
                                    AttachmentDataProvider.getInstance().updateAttachment(
                                        context,
                                        attachment,
                                        cv
                                    )
                                }
                            }
                        }
                    }

                    // Migrate contact photos
                    Logger.d(
                        Pair.create("LocalContactDao", "queryAllContactsHasPhoto"),
                        "CONTACT|CONTACT_DB_OPERATION",
                        "Get all contacts has photo"
                    )
                    val contactDatabase = DatabaseProvider.getDatabase()
                    // Only non-group contacts that have a photo URI are read, with the columns
                    // given by LocalContactDao.
                    val contactQuery = SupportSQLiteQueryBuilder.builder("contacts")
                        .distinct()
                        .columns(LocalContactDao.getContactColumns(context))
                        .selection("is_group = 0 AND photo_uri is not null", null)
                        .create()
                    val contactCursor: Cursor? = contactDatabase.query(contactQuery)
                    if (contactCursor != null) {
                        while (contactCursor.moveToNext()) {
                            if (contacts == null) {
                                contacts = ArrayList()
                            }
                            contacts.add(ContactItem(contactCursor))
                        }
                        contactCursor.close()
                    }

                    if (CommonUtil.isNotEmpty(contacts)) {

                        contacts?.forEach { contact ->

                            if (contact != null && !StringUtil.isEmpty(contact.getPhotoUri())) {

                                val photoUri: String? = contact.getPhotoUri()

                                // Only legacy photo paths are rewritten, with the same prefixes as
                                // for attachments, so "/d/files/N/p.jpg" becomes
                                // "/d/app_<secure>/p.jpg".
                                if (AppStorage.isLegacyPath(photoUri)) {

                                    val sdPathSeparator = File.separator

                                    val regex2 =
                                        sdPathSeparator + AppStorage.filesDirName + sdPathSeparator +
                                                AppStorage.appName + sdPathSeparator

                                    val sPathOld2 =
                                        sdPathSeparator + AppStorage.filesDirName + sdPathSeparator +
                                                AppStorage.dottedAppId + sdPathSeparator

                                    val sdNewPathPrefix2 = sdPathSeparator +
                                            sdkEnvironment.context.getDir(
                                                "SecureSmartMS",
                                                Context.MODE_PRIVATE
                                            ).name+ sdPathSeparator

                                    val contentValues = ContentValues()

                                    // The app-name form is replaced first, then the dotted-id
                                    // form; the result is written even when neither matched.
                                    val photoUriNew: String = photoUri!!.replace(regex2, sdNewPathPrefix2)
                                        .replace(sPathOld2, sdNewPathPrefix2)
                                    contentValues.put("photo_uri", photoUriNew)

                                    ContactDataProvider.getInstance().updateContact(
                                        sdkEnvironment.context,
                                        contact,
                                        contentValues
                                    )

                                }

                            }

                        }

                    }

                    // Migrate process
                    Logger.d(
                        Pair.create("LocalProcessAttachmentDao", "queryAllAttachmentProcess"),
                        "MY_BUSINESSDB_OPERATION",
                        "Get all Attachment"
                    )
                    val processDatabase = DatabaseProvider.getDatabase()
                    // Reads process attachments that have a path, so rows without one keep their
                    // value untouched.
                    val processQuery = SupportSQLiteQueryBuilder.builder("process_attachments")
                        .distinct()
                        .columns(LocalDao.processAttachmentColumns)
                        .selection("attachment_path is not null ", null)
                        .create()
                    val processCursor: Cursor? = processDatabase.query(processQuery)
                    if (processCursor == null) {
                        Logger.d(
                            Pair.create("LocalProcessAttachmentDao", "queryAllAttachmentProcess"),
                            "MY_BUSINESSDB_OPERATION",
                            "Get all Attachment : result null"
                        )
                    } else {
                        while (processCursor.moveToNext()) {
                            val processItem = ProcessAttachmentItem(processCursor)
                            if (processlist == null) {
                                processlist = ArrayList()
                            }
                            processlist.add(processItem)
                        }
                        processCursor.close()
                    }

                    if (CommonUtil.isNotEmpty(processlist)) {

                        processlist?.forEach { process ->

                            if (null != process && !StringUtil.isEmpty(process.getAttachmentPath())) {

                                val path: String? = process.getAttachmentPath()

                                // There is no legacy check here: each non-empty path is written
                                // back, with "/<filesDirName>/mybusiness/" swapped for
                                // "/app_<secure>/MyBusiness/". Example:
                                // "/d/files/mybusiness/p/1.pdf" becomes
                                // "/d/app_<secure>/MyBusiness/p/1.pdf"; the folder name changes
                                // case as well.
                                val sdOldPath3 = File.separator + AppStorage.filesDirName + File.separator + "mybusiness" + File.separator

                                val sdNewPathPrefix3 = File.separator +
                                        SdkEnvironment.sdkState.context.getDir(
                                            "SecureSmartMS",
                                            Context.MODE_PRIVATE
                                        ).name + File.separator +
                                        "MyBusiness" + File.separator

                                val contentValues1 = ContentValues()
                                val processPathNew = path!!.replace(sdOldPath3, sdNewPathPrefix3)
                                contentValues1.put("attachment_path", processPathNew)
                                // One provider update per process row, carrying only the
                                // attachment_path column.
                                ProcessAttachmentDataProvider.getInstance().updateAttachment(process, contentValues1)

                            }

                        }

                    }

                    // Migrate AttachmentUpload
                    val uploadDatabase = DatabaseProvider.getDatabase()
                    // The upload columns are listed here directly rather than taken from LocalDao.
                    val uploadQuery = SupportSQLiteQueryBuilder.builder("attachment_upload")
                        .columns(
                            arrayOf(
                                "_id", "net_id", "file_path", "file_size", "uploaded_bytes", "status",
                                "request_id"
                            )
                        )
                        .selection("file_path is not null ", null)
                        .create()
                    val uploadCursor: Cursor? = uploadDatabase.query(uploadQuery)
                    if (uploadCursor != null) {
                        // lastUploads is created as soon as the cursor is non-null, so it is empty
                        // rather than null when no row matched.
                        lastUploads = ArrayList()
                        while (uploadCursor.moveToNext()) {
                            lastUploads.add(AttachmentUpload(uploadCursor))
                        }
                        uploadCursor.close()
                    }
                    if (CommonUtil.isNotEmpty(lastUploads)) {

                        lastUploads?.forEach { lastUpload ->

                            if (null != lastUpload && !StringUtil.isEmpty(lastUpload.getFilePath())) {

                                val uploadFilePath: String? = lastUpload.getFilePath()

                                val sdPathSeparator4 = File.separator

                                // The SDCARD segment is swapped for upload paths, together with
                                // the app-name folder when present. Example: "/S/N/x" becomes
                                // "/app_SecureSmartMS/x".
                                val regex4 = File.separator + AppStorage.filesDirName + sdPathSeparator4

                                val sdNewPathPrefix4 = File.separator +
                                        SdkEnvironment.sdkState.context.getDir(
                                            "SecureSmartMS",
                                            Context.MODE_PRIVATE
                                        ).name + File.separator

                                val contentValues2 = ContentValues()

                                // Replacements run from most specific to least: the app-name and
                                // dotted-id forms first, then the bare files segment. Running the
                                // bare form first would turn "/files/N/x" into "/app_<secure>/N/x"
                                // and leave the app-name folder in place.
                                val filePathNew: String = uploadFilePath!!.replace(regex4 + AppStorage.appName + sdPathSeparator4, sdNewPathPrefix4)
                                    .replace(regex4 + AppStorage.dottedAppId + sdPathSeparator4, sdNewPathPrefix4)
                                    .replace(regex4, sdNewPathPrefix4)
                                contentValues2.put("file_path", filePathNew)

                                // Each upload row is updated on its own with just the new
                                // file_path.
                                AttachmentUploadProvider.getInstance().updateAttachmentUpload(lastUpload, contentValues2)

                            }

                        }

                    }

                    // Migrate sync directory files
                    val syncRoot = SecureFile.createSecureFile(
                        SdkEnvironment.sdkState.context.getDir(
                            "com_smartms_dormeren_sync",
                            Context.MODE_PRIVATE
                        ).absolutePath
                    )


                    // getDir creates the sync directory when it is missing, so this folder is
                    // present here; each direct child is moved with folderType 2, which strips
                    // this same directory path.
                    if (null != syncRoot && syncRoot.exists()) {
                        val files = syncRoot.listFiles()
                        if (files != null) {
                            for (f in files) {
                                if (null != f && f.exists()) {
                                    migrateFile(
                                        f,
                                        2
                                    )
                                }
                            }
                        }
                    }

                    // Clear not used folders
                    val filesPath = SdkEnvironment.sdkState.context.filesDir.absolutePath
                    // These two folders are deleted outright, with no copy.
                    val voipSoundFolder = SecureFile.createSecureFile(filesPath, "voip_sound")
                    val settingsHelpFolder = SecureFile.createSecureFile(filesPath, "settings_help")
                    FileUtils.deleteQuietly(voipSoundFolder)
                    FileUtils.deleteQuietly(settingsHelpFolder)

                    val debugToolsFolder = SecureFile.createSecureFile(filesPath, "debug_tools")
                    // debug_tools children move with folderType 4; a missing folder is skipped.
                    if (debugToolsFolder.exists()) {
                        val debugToolsFiles = debugToolsFolder.listFiles()
                        if (debugToolsFiles != null) {
                            for (f in debugToolsFiles) {
                                if (null != f && f.exists()) {
                                    migrateFile(
                                        f,
                                        4
                                    )
                                }
                            }
                        }
                    }

                    val myBusinessFolder =
                        SecureFile.createSecureFile(SdkEnvironment.sdkState.context.filesDir.absolutePath, "mybusiness")
                    // mybusiness children go through folderType 3, which strips the old folder
                    // path so they land directly under AppStorage.getMyBusinessDir().
                    if (myBusinessFolder.exists()) {
                        val myGalneLia = myBusinessFolder.listFiles()
                        if (myGalneLia != null) {
                            for (f in myGalneLia) {
                                if (null != f && f.exists()) {
                                    migrateFile(
                                        f,
                                        3
                                    )
                                }
                            }
                        }
                    }

                    val willBeRemovedFolder = SecureFile.createSecureFile(
                        SdkEnvironment.sdkState.context.filesDir.absolutePath, AppStorage.WILL_BE_REMOVED
                    )
                    // Children of the WILL_BE_REMOVED folder use folderType 5, which keeps that
                    // folder name in the target path.
                    if (willBeRemovedFolder.exists()) {
                        val willBeRemovedFiles = willBeRemovedFolder.listFiles()
                        if (willBeRemovedFiles != null) {
                            for (f in willBeRemovedFiles) {
                                if (null != f && f.exists()) {
                                    migrateFile(
                                        f,
                                        5
                                    )
                                }
                            }
                        }
                    }

                    // Collect the files of the remaining public folders and move them to secure storage
                    var externalDirFiles: ArrayList<File>? = null

                    val externalFilesPath = SdkEnvironment.sdkState.context.filesDir.absolutePath
                    // Children of the dotted-id, app-name and Geolocation folders are gathered
                    // into one list. folderType 1 strips the dotted id and app name but not
                    // "Geolocation", so, with filesDirPath "/d/files",
                    // "/d/files/Geolocation/g.json" becomes "/Geolocation/g.json" under the secure
                    // directory.
                    val dottedDir = SecureFile.createSecureFile(externalFilesPath, AppStorage.dottedAppId)
                    if (dottedDir.exists()) {
                        val dottedDirFiles = dottedDir.listFiles()
                        if (dottedDirFiles != null && dottedDirFiles.isNotEmpty()) {
                            externalDirFiles = ArrayList(
                                Arrays.asList(
                                    *dottedDirFiles
                                )
                            )
                        }
                    }

                    val appNameDir = SecureFile.createSecureFile(externalFilesPath, AppStorage.appName)
                    if (appNameDir.exists()) {
                        val appNameDirFiles = appNameDir.listFiles()
                        if (appNameDirFiles != null && appNameDirFiles.isNotEmpty()) {
                            if (null == externalDirFiles) {
                                externalDirFiles = ArrayList<File>()
                            }
                            externalDirFiles.addAll(
                                Arrays.asList(
                                    *appNameDirFiles
                                )
                            )
                        }
                    }

                    val geoDir = SecureFile.createSecureFile(externalFilesPath, "Geolocation")
                    if (geoDir.exists()) {
                        val geoDirFiles = geoDir.listFiles()
                        if (geoDirFiles != null && geoDirFiles.isNotEmpty()) {
                            if (null == externalDirFiles) {
                                externalDirFiles = ArrayList<File>()
                            }
                            externalDirFiles.addAll(
                                Arrays.asList(
                                    *geoDirFiles
                                )
                            )
                        }
                    }

                    // The moves start only after all three folders have been listed, so folders
                    // emptied during the moves do not change the list.
                    if (externalDirFiles != null) {
                        for (file in externalDirFiles) {
                            if (null != file && file.exists()) {
                                migrateFile(file, 1)
                            }
                        }
                    }

                    Logger.d(
                        Pair.create("FileMigrationJob", "performJob"),
                        "APPLICATION|MIGRATION",
                        "File migration job finished"
                    )
                }
                return
            }
            1 -> {

                val sdkEnvironment = SdkEnvironment.sdkState

                // Nothing happens when the plain preferences hold no key at all.
                val keys = UnsecuredPreferences(sdkEnvironment.context).getAll().size

                if (keys > 0) {

                    val unsecuredPrefs = UnsecuredPreferences(sdkEnvironment.context)
                    val sharedPreferences = unsecuredPrefs.sharedPreferences

                    // The password entries are copied by name through getString, so they arrive in
                    // PreferenceStore as strings, and each is removed from the plain store once
                    // copied.
                    if (sharedPreferences.contains("encrypted_user_pwd")) {
                        val encryptedUserPwd = unsecuredPrefs.getString("encrypted_user_pwd", "")
                        PreferenceStore.getPreferences(sdkEnvironment.context).put(
                            "encrypted_user_pwd",
                            encryptedUserPwd
                        )
                        unsecuredPrefs.remove("encrypted_user_pwd")
                    }

                    if (sharedPreferences.contains("user_pwd")) {
                        val userPwd = unsecuredPrefs.getString("user_pwd", "")
                        PreferenceStore.getPreferences(sdkEnvironment.context).put(
                            "user_pwd",
                            userPwd
                        )
                        unsecuredPrefs.remove("user_pwd")
                    }

                    // Move every remaining plain preference to the secure store
                    val allPrefs = unsecuredPrefs.getAll()
                    if (allPrefs.size != 0) {
                        for ((key, value) in allPrefs) {
                            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                                .put(key as String, value)
                            unsecuredPrefs.remove(key)
                        }
                    }
                    // AppModule is constructed with the context once the move is done; the
                    // instance is not kept.
                    AppModule(SdkEnvironment.sdkState.context)
                    Logger.d(
                        Pair.create("PrefsMigrationJob", "performJob"),
                        "APPLICATION|MIGRATION",
                        "Prefs migration job finished"
                    )
                }
                return
            }
            else -> {

                // Copies the old secure tree into SecureSmartMS_V2 and then removes the old root
                // once it is empty.
                val startTime = System.currentTimeMillis()

                // For these job types needsMigration also creates the _V2 directory, so the copies
                // below have their root before they start.
                if (!needsMigration()) {
                    Logger.w(
                        Pair.create("SecureFileMigration", "performJob"),
                        "FILE_MIGRATION",
                        "migration is not required"
                    )
                } else {

                    val context = SdkEnvironment.sdkState
                    val secureFileStorageStrategy =
                        if (context.isTabletLayout()) SecureFileStrategy() else ProcessManagerHolder()
                    // The scan root comes from the same strategy choice that copyFileToSecureStore
                    // makes; a null root skips the scan, and only the timing is logged.
                    val secureStorage = secureFileStorageStrategy.getRootDirectoryPath(context.context)
                    val syncDirectory = if (null != secureStorage) {
                        File(secureStorage)
                    } else {
                        null
                    }

                    Logger.d(
                        Pair.create("SecureFileMigration", "performJob"),
                        "FILE_MIGRATION",
                        "scan ${syncDirectory?.path}"
                    )

                    if (syncDirectory != null && syncDirectory.exists()) {
                        val files = syncDirectory.listFiles()
                        if (files != null && files.isNotEmpty()) {
                            for (f in files) {
                                // A child can vanish between listing and processing; such entries
                                // are skipped.
                                if (!f.exists()) {
                                    continue
                                }
                                // Each child goes through copyFileToSecureStore, which recurses
                                // into folders and removes each source once it is copied.
                                copyFileToSecureStore(f)
                            }
                        }

                        Logger.d(
                            Pair.create("SecureFileMigration", "performJob"),
                            "FILE_MIGRATION",
                            "delete ${syncDirectory.path}"
                        )

                        // The root is removed only when no child is left in it after processing.
                        val remaining = syncDirectory.listFiles()
                        // A null listing does not count as empty here, unlike in the helpers; the
                        // removal itself also climbs to any ancestor it leaves empty.
                        if (remaining != null && remaining.isEmpty()) {
                            removeFileAndEmptyParents(syncDirectory)
                        }
                    }


                    val endTime = System.currentTimeMillis()

                    // The duration is truncated to whole seconds: 2500 ms logs as 2.
                    Logger.d(
                        Pair.create("SecureFileMigration", "performJob"),
                        "FILE_MIGRATION",
                        "file migration took ${TimeUnit.MILLISECONDS.toSeconds(endTime - startTime)}"
                    )
                }
                return
            }
        }
    }

    /**
     * Checks the path with FileUtilImpl.isExist and logs the absolute path only when it exists;
     * the File object serves only that log line.
     */
    private fun isFolderExist(fileName: String):Boolean {
        val file = File(fileName)

        val  isExists = FileUtilImpl.isExist(fileName)
        if(isExists){
            Logger.d(
                Pair.create("FileMigrationJob", "isFolderExist"),
                "APPLICATION|MIGRATION",
                "fileName: "+file.getAbsolutePath()
            )
        }
        return   isExists
    }

    /**
     * Reports whether the work for jobType has anything to do. Type 0 checks seven folders under
     * filesDir and stops at the first that exists; the dotted-id and WILL_BE_REMOVED folders are
     * not among them, so they alone do not start job 0. Every other type, including 1, takes the
     * else branch, which also creates the _V2 directory as a side effect.
     */
    fun needsMigration(): Boolean {
        var result = false
        when (jobType) {
            0 -> {

                val sdkEnvironment = SdkEnvironment.sdkState
                val context = sdkEnvironment.context

                var syncPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "com_smartms_dormeren_sync"
                )

                var voipSoundPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "voip_sound"
                )

                var settingsHelpPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "settings_help"
                )


                var debugToolsPicturesPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "debug_tools"
                )

                var myBusinessPicturesPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "mybusiness"
                )

                var appNamePath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, AppStorage.appName
                )
                var geoLocationPath = SecureFile.createSecureFile(
                    context.filesDir.absolutePath, "Geolocation"
                )

                // One existing folder is enough to return true; null entries are skipped.
                val listPaths = arrayOf(syncPath, voipSoundPath, settingsHelpPath,debugToolsPicturesPath,myBusinessPicturesPath,appNamePath,geoLocationPath)
                for (task in listPaths) {
                    if (null != task && isFolderExist(task.absolutePath)) {
                        result = true
                        break
                    }

                }
            }

            else -> {
                val context = SdkEnvironment.sdkState.context
                // When the old secure directory exists, its _V2 counterpart is created with mkdirs
                // if missing before true is returned, so callers get the destination root ready.
                val oldDir = context.getDir("SecureSmartMS", Context.MODE_PRIVATE)
                if (null != oldDir && oldDir.exists()) {
                    Logger.d(
                        Pair.create("SecureFileMigration", "isMigrationRequired"),
                        "FILE_MIGRATION",
                        "isMigrationRequired true"
                    )
                    val newDir = context.getDir("SecureSmartMS_V2", Context.MODE_PRIVATE)
                    if (!newDir.exists()) {
                        newDir.mkdirs()
                    }
                    result = true
                }
            }
        }
        return result
    }
}
