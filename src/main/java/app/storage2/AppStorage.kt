/*
 * Hands out the app's storage locations as path strings. Fixed name-based fields are computed
 * once, when the object is first used. Each getter then resolves its folder under the private
 * directory from Context.getDir, or under filesDir for phone-layout attachments, and creates
 * missing folders before returning the path. Several getters pick their folder name or parent from
 * SdkEnvironment.sdkState.isTabletLayout, so the same call can yield different paths on tablet and
 * phone layouts. The Boolean checks never touch the disk: they compare path strings against the
 * data folder or filesDir, and some fall back to ContentProviderHelper match codes.
 */
package app.storage2

import android.content.Context.MODE_PRIVATE
import android.net.Uri
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import app.media.StringUtil
import app.provider.ContentProviderHelper
import java.io.File

/*  Storage paths.
    N.B. internal storage normally located in /data/user/0/ <package name>/ folders depending on the path used. */
object AppStorage {
    /**
     * Name given to Context.getDir, which creates the folder if needed and returns a private
     * folder with an "app_" prefix inside the app's data folder; most getters here start from it.
     */
    private const val SECURE_SMARTMS_DIR = "SecureSmartMS_V2"
    /**
     * String resource id read for the app name. Init strips accents and whitespace from it, while
     * getArchivesDir and getSupportDir only strip whitespace, so an accented name gives different
     * folder names in the two cases.
     */
    private const val APP_NAME_RES = 2132017247
    /**
     * Folder name used by both the phone and tablet branches of getAttachmentsDir.
     */
    private const val attachments = "Attachments"
    /**
     * Folder under filesDir of older versions whose files FileMigrationJob moves into the secure
     * storage (migration type 5). Named in the snake_case of the other old filesDir folders the
     * migration reads ("voip_sound", "settings_help", "debug_tools"); when no such folder exists the
     * migration skips it.
     */
    const val WILL_BE_REMOVED = "will_be_removed"
    /**
     * Compiled once for getArchivesDir and getSupportDir; init builds its own equal regex.
     */
    private val whitespaceRegex = "\\s+".toRegex()

    @JvmField val dottedAppId: String // app name prefixed with a dot
    @JvmField val appName: String // app name without accents and whitespace
    @JvmField val filesDirName: String // eg: "files"
    @JvmField val filesDirPath: String //eg "/data/user/0/<package name>/files"

    // relative to the app name
    @JvmField val supportDir: String
    @JvmField val logsDir: String
    @JvmField val voipLogsDir: String

    //region init
    init {
        // Runs on first access of the object, so SdkEnvironment.sdkState.context must already be
        // set; an exception here fails the object's initialisation, and later accesses fail as
        // well.
        val ctx = SdkEnvironment.sdkState.context

        // Splitting on runs of whitespace and joining with nothing drops every space, e.g. "My App
        // Pro" becomes "MyAppPro"; a leading space gives an empty first piece that adds nothing to
        // the join.
        appName = StringUtil.removeAccents(ctx.resources.getString(APP_NAME_RES))
            .split("\\s+".toRegex()).joinToString("")
        dottedAppId = ".$appName"

        // filesDirName feeds isLegacyPath, which looks for "/<filesDirName>/" segments inside
        // stored paths.
        filesDirName = ctx.filesDir.name
        filesDirPath = ctx.filesDir.absolutePath

        // These three are relative paths with no base folder, e.g. appName "MyApp" gives
        // "MyApp/support", "MyApp/support/logs" and "MyApp/support/voiplogs".
        supportDir = "$appName${File.separator}support"
        logsDir = "$supportDir${File.separator}logs"
        voipLogsDir = "$supportDir${File.separator}voiplogs"
    }
    //endregion

    //region public
    @JvmStatic
    fun getArchivesDir(): String {
        // The result is "<secure folder>/<app name without whitespace>/support/archives", the same
        // base that getSupportDir builds, with the archives folder made if missing.
        val builder = StringBuilder()
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (!secureTmsDir.exists()) secureTmsDir.mkdirs()
        builder
            .append(secureTmsDir.path)
            .append(File.separator)
            .append(SdkEnvironment.sdkState.context.getString(APP_NAME_RES)
                        .replace(whitespaceRegex, ""))
            .append(File.separator)
            .append("support")

        val archives = SecureFile.createSecureFile(builder.toString(), "archives")
        if (! archives.exists()) archives.mkdirs()

        return "${archives.path}"
    }

    /**
     * Builds the path of the given file inside the remote settings folder.
     */
    @JvmStatic
    fun getRemoteSettingsPath(fileName: String): String {
        // Only the RemoteSettings folder is made. fileName is appended as given and the file
        // itself is not created, e.g. "a.json" gives "<secure folder>/RemoteSettings/a.json".
        val builder = StringBuilder()
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        val remoteSettings = SecureFile.createSecureFile(secureTmsDir.path, "RemoteSettings")
        if (! remoteSettings.exists()) {
            remoteSettings.mkdirs()
        }

        builder
            .append(remoteSettings.path)
            .append(File.separatorChar)
            .append(fileName)

        return builder.toString()
    }

    /**
     * Tests whether the given Uri lies in the app's data folder or matches a local content provider.
     */
    // The callers reach some folders under these names too.

    @JvmStatic fun getDottedAppId(): String = dottedAppId

    @JvmStatic fun isLocalUri(uri: Uri): Boolean {
        if (!uri.toString().contains("${SdkEnvironment.sdkState.context.applicationInfo.dataDir}${File.separator}")) {
            // Outside the data folder, only ContentProviderHelper match codes 1 through 21 count
            // as local; any other code gives false.
            return when (ContentProviderHelper.matchUri(uri)) {
                in 1..21 -> true
                else -> false
            }
        }
       return true
    }

    /**
     * On phone layouts the result is "<filesDir>/.<appName>/Attachments"; on tablet layouts it is
     * "<secure folder>/Attachments". The dotted folder under filesDir is made in both cases,
     * before the tablet branch replaces the choice.
     */
    @JvmStatic fun getAttachmentsDir(): String {
        val isTablet = SdkEnvironment.sdkState.isTabletLayout
        val archives = SecureFile.createSecureFile(
            "${SdkEnvironment.sdkState.context.filesDir.absolutePath}${File.separator}$dottedAppId")
        if (archives != null && !archives.exists()) {
            archives.mkdirs()
        }
        var attachmentDir = SecureFile.createSecureFile(archives?.path, attachments)

        if (isTablet) {
            val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
            if (! secureTmsDir.exists()) {
                secureTmsDir.mkdirs()
            }
            attachmentDir =
                SecureFile.createSecureFile(secureTmsDir.path, attachments)
        }
        // Only the chosen Attachments folder is made here.
        if (!attachmentDir.exists()) {
            attachmentDir.mkdirs()
        }
        return attachmentDir.path
    }

    /**
     * Tests whether the given path lies in the app's data folder or matches a local content provider.
     */
    @JvmStatic fun isLocalPath(filePath: String): Boolean {
        // Empty input returns false before any string or provider check.
        if (StringUtil.isEmpty(filePath)) return false
        if (!filePath.contains("${SdkEnvironment.sdkState.context.applicationInfo.dataDir}${File.separator}")) {
            // A plain path is parsed as a Uri with no scheme before matching, so the same 1
            // through 21 range decides.
            return when (ContentProviderHelper.matchUri(Uri.parse(filePath))) {
                in 1..21 -> true
                else -> false
            }
        }
        return true
    }

    /**
     * Tests whether the given path lies under the app's own data folder.
     */
    /**
     * Whether a stored path lies in the legacy folders the file migration moves to secure storage:
     * "<filesDir>/<app name>/..." or "<filesDir>/.<app name>/...".
     */
    @JvmStatic fun isLegacyPath(path: String?): Boolean {
        if (path == null) return false
        // root is "/<filesDirName>/", e.g. "/files/". With appName "MyApp", a path matches when it
        // contains "/files/MyApp/" or "/files/.MyApp/", so a bare folder path ending in
        // "/files/MyApp" with no trailing separator does not match.
        val root = File.separator + filesDirName + File.separator
        return path.contains(root + appName + File.separator) || path.contains(root + dottedAppId + File.separator)
    }

    /**
     * Unlike isLocalPath, only the data-folder string test decides here; content provider Uris are
     * not matched.
     */
    @JvmStatic fun isInAppStorage(path: String?): Boolean {
        if (path == null || StringUtil.isEmpty(path)) return false
        return path.contains("${SdkEnvironment.sdkState.context.applicationInfo.dataDir}${File.separator}")
    }

    /**
     * Sits under the Configuration folder and is separate from getAttachmentsDir; only
     * Configuration is made, not this folder.
     */
    @JvmStatic fun getAttachmentDir(): String =
        "${getConfigurationDir()}${File.separatorChar}attachment"

    /**
     * Path only; neither the attachment nor the icons folder is made here.
     */
    @JvmStatic fun getIconsDir(): String =
        "${getAttachmentDir()}${File.separatorChar}icons"

    /**
     * Path of the JSON file inside Configuration; the file is neither read nor made here.
     */
    @JvmStatic fun getConfigurationFile(): String =
        "${getConfigurationDir()}${File.separatorChar}configuration.json"

    @JvmStatic fun getConfigurationDir(): String {
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        val configuration = SecureFile.createSecureFile(secureTmsDir.path, "Configuration")

        if (! configuration.exists()) {
            configuration.mkdirs()
        }

        return configuration.path
    }

    @JvmStatic fun getDebugToolsDir(): String {
        // Tablet and phone layouts use different folder names, so files written under one layout
        // are not found under the other.
        val folder =
            if (SdkEnvironment.sdkState.isTabletLayout) "DebugTools" else "debug_tools"

        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }

        val debugTools = SecureFile.createSecureFile(secureTmsDir.path, folder)
        if (! debugTools.exists()) {
            debugTools.mkdirs()
        }

        return debugTools.path
    }

    @JvmStatic fun getGeolocationDir(): String {
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        val geolocation = SecureFile.createSecureFile(secureTmsDir.path, "Geolocation")
        if (! geolocation.exists()) {
            geolocation.mkdirs()
        }

        return geolocation.path
    }

    // Folders of the files the content provider serves (ChannelMenuBuilder): geolocation tags,
    // activation temp files, imported and exported filters, legal documents and account info.
    @JvmStatic fun getGeoTagFolderPath(): String = getSecureSubDir("GeoTag")

    /**
     * Like GeoTag, the Temp, Import, Export, LegalDocuments and AccountInfo folders are direct
     * children of the secure folder, made on demand by getSecureSubDir.
     */
    @JvmStatic fun getTempFolderPath(): String = getSecureSubDir("Temp")

    @JvmStatic fun getImportFolderPath(): String = getSecureSubDir("Import")

    @JvmStatic fun getExportFolderPath(): String = getSecureSubDir("Export")

    @JvmStatic fun getLegalDocumentsFolderPath(): String = getSecureSubDir("LegalDocuments")

    @JvmStatic fun getAccountInfoFolderPath(): String = getSecureSubDir("AccountInfo")

    /** The named folder inside the secure folder, made (with its parent) when missing. */
    private fun getSecureSubDir(name: String): String {
        // Makes the secure folder first, then the named child inside it.
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        val folder = SecureFile.createSecureFile(secureTmsDir.path, name)
        if (! folder.exists()) {
            folder.mkdirs()
        }
        return folder.path
    }

    @JvmStatic fun getIMessagesAttachmentDir(): String {
        // Follows getAttachmentsDir, so its parent changes with the tablet layout. Unlike most
        // getters here, the returned path ends with a separator so that a file name can be
        // appended directly.
        val imessagesattachment = SecureFile.createSecureFile(getAttachmentsDir(), "IMessagesAttachment")
        if (! imessagesattachment.exists()) {
            imessagesattachment.mkdirs()
        }

        return "${imessagesattachment.path}${File.separatorChar}"
    }

    @JvmStatic fun getInstantReplayRecordingDir(): String {
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        val instantReplayRecording = SecureFile.createSecureFile(secureTmsDir.path, "InstantReplayRecording")
        if (! instantReplayRecording.exists()) {
            instantReplayRecording.mkdirs()
        }

        // Also returned with a trailing separator, e.g. "<secure folder>/InstantReplayRecording/".
        return "${instantReplayRecording.path}${File.separatorChar}"
    }

    @JvmStatic fun getMyBusinessDir(): String {
        // Tablet layouts use "MyBusiness" and others "mybusiness"; the process folder getters
        // below all resolve to this folder.
        val folder =
            when {
                SdkEnvironment.sdkState.isTabletLayout -> "MyBusiness"
                else -> "mybusiness"
            }

        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }

        val mybusiness = SecureFile.createSecureFile(secureTmsDir.path, folder)
        if (! mybusiness.exists()) {
            mybusiness.mkdirs()
        }

        return mybusiness.path
    }

    /**
     * The folder of the processes' files (attachments, drafts, versions, the process-temp
     * previews): the MyBusiness folder, where process attachments are recognised.
     */
    @JvmStatic fun getProcessFolderPath(): String = getMyBusinessDir()

    /** The folder of one process's files, e.g. "<MyBusiness folder>/<processUUID>". */
    @JvmStatic fun getProcessFolderPath(processUUID: String?): String =
        "${getMyBusinessDir()}${File.separatorChar}$processUUID"

    /** The MyBusiness file storage's base, where process-temp lives (its callers' other names). */
    @JvmStatic fun getStoragePath(): String = getProcessFolderPath()

    /**
     * Returns the MyBusiness folder itself; no separate process-temp subfolder is made here.
     */
    @JvmStatic fun getProcessTempDirectoryPath(): String = getProcessFolderPath()

    @JvmStatic fun getRootDirectory(): String = getProcessFolderPath()

    @JvmStatic fun getMyRulesDir(): String {
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (!secureTmsDir.exists()) secureTmsDir.mkdirs()

        val myRules = SecureFile.createSecureFile(secureTmsDir.path, "MyRules")
        if (!myRules.exists()) myRules.mkdirs()

        return myRules.path
    }

    @JvmStatic fun getReportsDir(): String {
        // Built on getSupportDir, giving "<secure folder>/<app name without
        // whitespace>/support/reports".
        val reports = SecureFile.createSecureFile(getSupportDir(), "reports")
        if (!reports.exists()) reports.mkdirs()

        return reports.path
    }

    @JvmStatic fun getRoomEventDir(): String {
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (!secureTmsDir.exists()) secureTmsDir.mkdirs()

        // The only folder here built with java.io.File rather than SecureFile.
        val archives = File(secureTmsDir.path, "RoomEvent")
        if (!archives.exists()) archives.mkdirs()

        return archives.path
    }

    /**
     * Same base as getArchivesDir. Here the app name keeps its accents and only loses whitespace,
     * so it can differ from the relative supportDir field.
     */
    @JvmStatic fun getSupportDir(): String {
        val builder = StringBuilder()
        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }
        builder
            .append(secureTmsDir.path)
            .append(File.separator)
            .append(SdkEnvironment.sdkState.context.getString(APP_NAME_RES).replace(whitespaceRegex, ""))

        val support = SecureFile.createSecureFile(builder.toString(), "support")
        if (! support.exists()) {
            support.mkdirs()
        }

        return support.path
    }

    @JvmStatic fun getSyncDir(): String {
        // The folder name depends on the layout, as in getMyBusinessDir; both choices sit directly
        // in the secure folder.
        val folder =
            when {
                SdkEnvironment.sdkState.isTabletLayout -> "AppSync"
                else -> "com_smartms_dormeren_sync"
            }

        val secureTmsDir = SdkEnvironment.sdkState.context.getDir(SECURE_SMARTMS_DIR, MODE_PRIVATE)
        if (! secureTmsDir.exists()) {
            secureTmsDir.mkdirs()
        }

        val mybusiness = SecureFile.createSecureFile(secureTmsDir.path, folder)
        if (! mybusiness.exists()) {
            mybusiness.mkdirs()
        }

        return mybusiness.path
    }

    @JvmStatic fun getThumbnailsDir(): String {
        // Follows getAttachmentsDir, so thumbnails move with the phone or tablet attachment
        // location.
        val thumbnails = SecureFile.createSecureFile(getAttachmentsDir(), "Thumbnails")
        if (!thumbnails.exists()) thumbnails.mkdirs()

        return thumbnails.path
    }
    //endregion
}
