/*
 * Top-level helpers for a process workspace kept on disk, plus contact conversion,
 * operational-status lookups, device-info formatting and argument and state checks. Each
 * attachment helper builds a path under a process, template or preview folder and rejects names
 * that resolve outside it through isWithinFolder. Only then does it read, write, copy or delete
 * through SecureFile, SecureFileStorage and FileUtils. Most failures are logged and turned into a
 * null or false result rather than thrown. The check functions are the exception: they throw as
 * soon as a condition fails.
 */
@file:JvmName("Preconditions")

package app.util6

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Build
import android.text.SpannableString
import android.text.TextUtils
import android.util.Pair
import app.data.entity.PhoneWithContact
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.StringUtil
import app.mybusiness.helper.MyBusinessFileStorage as BitmapUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRadioChannel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.di.PreferenceStore

// Equal as is, or after stripping one pair of parentheses that encloses the whole string.
fun String.equalsUnwrapped(other: String?): Boolean {
    // For example, "(abc)" against "abc": the strings differ, the first char is '(', and the only
    // ')' brings the depth to zero at the last index. The inner text "abc" then matches. Only the
    // receiver is unwrapped and trimmed; other is compared as given.
    if (this == other) return true
    if (this.isEmpty()) return false
    var lfound = 0
    for ((i, char) in this.withIndex()) {
        // The opening parenthesis must be the first character, or the string cannot be wrapped as
        // a whole.
        if (i == 0 && char != '(') return false
        // Depth reaching zero before the end means the first group closes early, as in "(a)(b)",
        // so the outer pair does not wrap everything.
        if (char == '(') lfound++
        else if (char == ')' && --lfound == 0 && i != this.lastIndex) return false
    }
    // A nonzero depth means the parentheses are unbalanced, as in "((a)".
    if (lfound != 0) return false
    return this.substring(1, this.lastIndex).trim() == other
}

/**
 * The flags limit the match to system-installed activities that accept the default category. The
 * result is null when none handles the action.
 */
fun Context.resolveGooglePhotoPicker(): ResolveInfo? =
    this.packageManager.resolveActivity(
        Intent("com.google.android.gms.provider.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

fun Context.resolveAndroidxPhotoPicker(): ResolveInfo? =
    this.packageManager.resolveActivity(
        Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY
    )

/**
 * && binds tighter than ||, so this reads as SDK 33 or higher, or SDK 30 or higher with extension
 * level 2 or more. Short-circuiting means getExtensionVersion is only called once SDK_INT is at
 * least R.
 */
fun isPhotoPickerAvailable(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && android.os.ext.SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
}

/**
 * Looks for fileName under the process folder in the order attachment, draft, draft-attachment. It
 * returns the first path that exists with true. If none exists, it returns the draft-attachment
 * path with false. It returns null for blank input or a name that leaves the attachment folder.
 */
fun getAttachmentFilePath(
    processUUID: String?,
    fileName: String?
): Pair<String, Boolean>? {
    var filePathExist: Boolean
    if (StringUtil.isBlank(processUUID) || StringUtil.isBlank(fileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePath"),
            "MY_BUSINESS",
            "processUUID and/or fileName are empty!"
        )
        return null
    }

    val attachmentFolderPath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "attachment"
    var filePath = attachmentFolderPath + File.separatorChar + fileName
    // A name such as "../x" resolves to the process folder itself, so it is refused here before
    // any existence check.
    if (!isWithinFolder(attachmentFolderPath, filePath)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePath"),
            "MY_BUSINESS",
            "fileName does not resolve inside the attachment folder!"
        )
        return null
    }
    filePathExist = FileUtilImpl.isExist(filePath)
    if (!filePathExist) {
        filePath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft" + File.separatorChar + fileName
        filePathExist = FileUtilImpl.isExist(filePath)
    }

    if (!filePathExist) {
        filePath = AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft-attachment" + File.separatorChar + fileName
        filePathExist = FileUtilImpl.isExist(filePath)
    }

    return Pair(filePath, filePathExist)
}

/**
 * Canonical paths resolve ".." and symlinks before the prefix test. The appended separator stops a
 * sibling such as "attachment2" from passing as inside "attachment". The folder itself does not
 * count as inside it. An IOException during resolution is treated as outside.
 */
private fun isWithinFolder(folderPath: String, filePath: String): Boolean {
    return try {
        val folder = File(folderPath).canonicalPath
        File(filePath).canonicalPath.startsWith(folder + File.separator)
    } catch (e: IOException) {
        false
    }
}

fun PhoneWithContact.toSingleContact(context: Context): STWSingleContact {
    val phoneEntity = this.phonesEntity
    val contactEntity = this.contactEntity
    return contactEntity?.let {
        // The phone type is tested first, so a phone of type 5 always yields 5 whatever the
        // contact flags are. Otherwise typeMgm 1 gives 1, isGuest 1 gives 2, and anything else
        // gives 3.
        val contactType = when {
            phoneEntity.type == 5L -> 5
            contactEntity.typeMgm == 1L -> 1
            contactEntity.isGuest == 1L -> 2
            else -> 3
        }
        val singleContact: STWSingleContact = when (contactType) {
            1 -> STWSubscriber(context, contactEntity, phoneEntity)
            2, 3 -> STWExternalContact(context, contactEntity, phoneEntity)
            5 -> STWRadioChannel(context, contactEntity, phoneEntity)
            else -> STWSubscriber(context, contactEntity, phoneEntity)
        }
        singleContact.sortKey = contactEntity.sortKey
        singleContact.type = contactType
        // Without a contact entity the fallback contact is built from the phone alone, and neither
        // sortKey nor type is set on it.
        singleContact
    } ?: STWExternalContact(phoneEntity)
}

/**
 * The store is looked up again on every access, using the context held by the SDK state.
 */
val preferences: PreferenceStore
    get() = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)

suspend fun getOperationalStatusByServerId(serverId: Long): Any? {
    Logger.d(
        Pair("OperationalStatusProvider", "getOperationalStatusByServerId"),
        "OPERATIONAL_STATUS",
        "get operational status by server id => $serverId"
    )
    // The log call above runs on the caller's dispatcher. Only the database query is moved to the
    // IO dispatcher, and the caller suspends until it returns.
    return withContext(Dispatchers.IO) {
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao().getOperationalStatusByServerId(serverId)
    }
}

fun formatDeviceInfo(info: String?): String {
    var deviceInfo = info
    // Only null or empty input is replaced by the built block; a non-empty blank string is kept as
    // it is.
    if (deviceInfo == null || deviceInfo.length == 0) {
        val osVersion = System.getProperty("os.version")
        val version: String = Build.VERSION.INCREMENTAL
        val api = Build.VERSION.SDK_INT
        val release: String = Build.VERSION.RELEASE
        val codename: String = Build.VERSION.CODENAME
        val device: String = Build.DEVICE
        val model: String = Build.MODEL
        val product: String = Build.PRODUCT
        val fingerprint: String = Build.FINGERPRINT
        deviceInfo = " -- DEVICE INFO --\n OS Version: " + osVersion + "(" + version +
                ")\n OS API Level: " + api +
                "\n (" + release + " | " + codename +
                ")\n Device: " + device +
                "\n Model (and Product): " + model + " (" + product +
                ")\n Device Fingerprint : " + fingerprint + "\n"
    }
    // The info is framed between two fixed lines of box-drawing characters, each followed by a
    // newline.
    return "\n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n" +
            deviceInfo +
            "\n\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n"
}

/**
 * The receiver is the process UUID. The bitmap is stored as a PNG at <process>/draft/newFileName.
 * The method returns that path on success, or null on bad input, a path outside the draft folder,
 * a folder that cannot be created, or a failed write.
 */
fun String?.saveAttachmentBitmap(bitmap: Bitmap?, newFileName: String?): String? {
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName) || bitmap == null) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "saveAttachment"), "MY_BUSINESS",
            "processUUID, newFileName or bitmap are empty!"
        )
        return null
    }
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS",
            "processUUID, newFileName, attachmentFile or bitmap are null!"
        )
        return null
    }
    val draftAttachmentPath =
        AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft" + File.separatorChar + newFileName
    if (!isWithinFolder(AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft", draftAttachmentPath)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS",
            "newFileName does not resolve inside the draft folder!"
        )
        return null
    }
    // The parent of the target file is the draft folder, which is created here with any missing
    // ancestors.
    val draftAttachmentFile = SecureFile.createSecureFile(draftAttachmentPath)
    val outFileFolder: File? = draftAttachmentFile.parentFile
    if (!(outFileFolder!!.exists() || outFileFolder.mkdirs())) {
        return null
    }
    val byteArrayOutputStream = ByteArrayOutputStream()
    var fileCreated = false
    var fos: java.io.BufferedOutputStream? = null
    try {
        fos = java.io.BufferedOutputStream(byteArrayOutputStream)
        // The PNG is fully encoded into memory before anything is written to the draft file. PNG
        // is lossless, so the quality value has no effect. The flush hands the buffered tail to
        // the byte array before it is read.
        val compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        SecureFileStorage().write(
            byteArrayOutputStream.toByteArray(),
            draftAttachmentFile.path,
            false
        )
        // fileCreated is set only when compress reported success and the secure write did not
        // throw, so null is returned otherwise.
        if (compressed) {
            fileCreated = true
        }
    } catch (ex: IOException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
    } catch (ex: GeneralSecurityException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
    } finally {
        // Both streams are closed on every path, including after a caught exception.
        if (fos != null) {
            FileUtils.closeQuietly(fos)
        }
        FileUtils.closeQuietly(byteArrayOutputStream)
    }
    return if (fileCreated) draftAttachmentPath else null
}

/**
 * The receiver is the process UUID. The source file is read through SecureFileStorage and written
 * to <process>/draft/newFileName, which is returned. A null source stream, a path outside the
 * draft folder, or a read or write error yields null.
 */
fun String?.saveAttachmentFile(newFileName: String?, attachmentFile: File?): String? {
    if (StringUtil.isBlank(this) || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "saveAttachment"), "MY_BUSINESS",
            "processUUID and/or newFileName are empty!"
        )
        return null
    }
    if (StringUtil.isBlank(this) || attachmentFile == null || StringUtil.isBlank(newFileName)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS|FILE_STORAGE",
            "processUUID, newFileName and/or attachmentFile are null!"
        )
        return null
    }
    val draftAttachmentPath =
        AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft" + File.separatorChar + newFileName
    if (!isWithinFolder(AppStorage.getProcessFolderPath(this) + File.separatorChar + "draft", draftAttachmentPath)) {
        Logger.w(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), "MY_BUSINESS|FILE_STORAGE",
            "newFileName does not resolve inside the draft folder!"
        )
        return null
    }
    val draftAttachmentFile = SecureFile.createSecureFile(draftAttachmentPath)

    val outFileFolder: File? = draftAttachmentFile.parentFile
    if (!(outFileFolder!!.exists() || outFileFolder.mkdirs())) {
        return null
    }
    try {
        val inputStream = SecureFileStorage().read(attachmentFile.path) ?: return null
        // use closes the source stream once the write finishes or throws.
        inputStream.use { SecureFileStorage().write(it, draftAttachmentPath, false) }
    } catch (ex: IOException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
        return null
    } catch (ex: GeneralSecurityException) {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "saveAttachmentFile"), ex, "MY_BUSINESS",
            "File copy failed"
        )
        return null
    }
    return draftAttachmentPath
}

/**
 * printStackTrace writes the throwable's trace to the PrintWriter. After the flush, the trace is
 * taken from the StringWriter as one string. A null receiver gives an empty string.
 */
fun Throwable?.getStackTraceString(): String {
    if (this == null) {
        return ""
    }
    val result: String
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    this.printStackTrace(pw)
    pw.flush()
    result = sw.toString()
    return result
}

// A null part is appended as the text "null", as StringBuilder.append does.
fun joinPaths(first: String?, second: String?, third: String?): StringBuilder =
    StringBuilder().append(first).append(second).append(third)

/**
 * Copies the contents of version folder "d<n>" (versionOnly) or "v<n>" (otherwise) into the
 * process's draft folder. For example, versionNumber 3 with versionOnly false copies <process>/v3.
 * Version 0 stops right after logging, and copy errors are logged, not thrown.
 */
fun copyVersionToDraft(versionNumber: Int, processUUID: String?, versionOnly: Boolean) {
    if (StringUtil.isBlank(processUUID)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "copyLastProcessVersionDataToDraft"), "MY_BUSINESS",
            "processUUID is null!"
        )
        return
    }

    Logger.d(
        Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"),
        "MY_BUSINESS", "MyBusinessFileStorage::copyLastProcessVersionDataToDraft $processUUID $versionOnly $versionNumber"
    )

    if (versionNumber == 0) {
        return
    }

    // The copy target is the process's draft folder, the same <process>/draft the draft
    // attachment paths above use.
    val draftFile = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "draft")
    val draftFolder: File? = draftFile.parentFile
    if (!(draftFolder!!.exists() || draftFolder.mkdirs())) {
        return
    }

    val versionFolder: File = if (versionOnly) {
        SecureFile.createSecureFile(
            AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "d" + versionNumber
        )
    } else {
        SecureFile.createSecureFile(
            AppStorage.getProcessFolderPath(processUUID) + File.separatorChar + "v" + versionNumber
        )
    }
    // A missing version folder leaves the draft as it is and is only logged as an error.
    if (versionFolder.exists()) {
        try {
            FileUtils.copyDirectory(versionFolder, draftFile, null)
        } catch (ex: IOException) {
            Logger.e(
                Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"), ex,
                "MY_BUSINESS", "Error occurred when trying to copy directory"
            )
        }
    } else {
        Logger.e(
            Pair.create("MyBusinessFileStorage", "copyLastProcessVersionDataToDraft"),
            "MY_BUSINESS", "versionFolder does not exist: ${versionFolder.path}"
        )
    }
}

/**
 * Building a SpannableString and calling toString returns its plain characters. A null receiver
 * stays null.
 */
fun String?.toPlainString(): String? {
    if (this != null) {
        return SpannableString(this).toString()
    }
    return null
}

/**
 * Integer division rounds down. For example, 157,286,400 bytes in use gives 150.
 */
val usedMemoryMb: Long
    get() = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)

/**
 * Resolves fileName under <my-business dir>/process-temp/process-qrcode-<uuid>/attachment and
 * reports whether it exists. There is no fallback folder, so a missing file still returns its path
 * with false.
 */
fun getPreviewAttachmentPath(
    processUUID: String?,
    fileName: String?
): Pair<String, Boolean>? {

    if (StringUtil.isBlank(processUUID) || StringUtil.isBlank(fileName)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePathPreviewProcess"),
            "MY_BUSINESS",
            "processUUID and/or fileName are empty!"
        )

        return null
    }

    val attachmentFolderPath = (AppStorage.getMyBusinessDir()
            + File.separatorChar + "process-temp"
            + File.separatorChar + "process-qrcode-" + processUUID
            + File.separatorChar + "attachment")
    val filePathItem = (attachmentFolderPath
            + File.separatorChar + fileName)
    if (!isWithinFolder(attachmentFolderPath, filePathItem)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getAttachmentFilePathPreviewProcess"),
            "MY_BUSINESS",
            "fileName does not resolve inside the attachment folder!"
        )

        return null
    }
    val exist = FileUtilImpl.isExist(filePathItem)
    return Pair(filePathItem, exist)
}

val isOperationalStatusAllowed: Boolean
    get() {
        Logger.d(
            Pair("OperationalStatusProvider", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS", "is operational status allowed or not from prefs"
        )
        Logger.d(
            Pair.create("OperationalStatusPrefHelper", "isOperationalStatusAllowed"),
            "OPERATIONAL_STATUS", "is operational status allowed or not from prefs"
        )
        // The flag defaults to false when it has never been stored.
        return preferences.getBoolean("AllowOperationalStatus", false)
    }

/**
 * The receiver is trimmed first, so a string of only whitespace counts as blank, as does null.
 */
fun String?.isNullOrBlank(): Boolean {
    return this == null || TextUtils.isEmpty(this.trim())
}

/**
 * Mode 1 selects "small", mode 2 selects "small-disabled", and any other value selects "big", all
 * under the template icons path. A null iconUUID is concatenated as the text "null".
 */
fun getImageSizeDirectory(imageSizeMode: Int, iconUUID: String?): String {
    val value: String
    if (1 == imageSizeMode) {
        value =
            (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                    + "small" + File.separatorChar + iconUUID)
    } else if (2 == imageSizeMode) {
        value =
            (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                    + "small-disabled" + File.separatorChar + iconUUID)
    } else value =
        (BitmapUtils.getTemplateIconsPath() + File.separatorChar
                + "big" + File.separatorChar + iconUUID)
    return value
}

/**
 * The receiver is the template UUID. The method returns the content of <templates
 * folder>/template/template.json. It returns null for a blank UUID, a missing file, or an
 * IOException during the read.
 */
fun String?.readTemplateData(): String? {
    if (StringUtil.isBlank(this)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "getTemplateData"), "MY_BUSINESS",
            "templateUUID is null!"
        )
        return null
    }
    Logger.d(
        Pair.create("MyBusinessFileStorage", "getTemplateData"), "MY_BUSINESS",
        "MyBusinessFileStorage::getTemplateData $this"
    )
    val templateDataPath =
        (BitmapUtils.getTemplatesFolderPath(this)
                + File.separatorChar + "template"
                + File.separatorChar + "template.json")
    val jsonString: String?
    if (FileUtilImpl.isExist(templateDataPath)) {
        jsonString = try {
            SecureFileStorage().readContent(
                BitmapUtils.getTemplatesFolderPath(
                    this
                ) + File.separatorChar + "template"
                        + File.separatorChar + "template.json"
            )
        } catch (e: IOException) {
            Logger.e(
                Pair.create("MyBusinessFileStorage", "getTemplateData"), e, "MY_BUSINESS",
                "Error when read the template file!"
            )
            null
        }
    } else {
        jsonString = null
    }
    return jsonString
}

/**
 * Gives the same answer as isOperationalStatusAllowed, with one extra debug log first.
 */
val isOperationalStatusAvailable: Boolean
    get() {
        Logger.d(
            Pair("OperationalStatusProvider", "isOperationalStatusAvailable"),
            "OPERATIONAL_STATUS", "init checking if operational status available"
        )
        return isOperationalStatusAllowed
    }

/**
 * toString turns a null message into the text "null" in the exception.
 */
fun checkArgumentWithMessage(errorMessage: String?, expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

fun checkArgument(expression: Boolean) {
    if (!expression) {
        throw IllegalArgumentException()
    }
}

/**
 * Both bounds are inclusive, and the lower one is tested first. For example, value 11 with [0, 10]
 * and name "x" throws "x is out of range of [0, 10] (too high)".
 */
fun checkInRange(value: Int, lower: Int, upper: Int, valueName: String?) {
    if (value < lower) {
        throw IllegalArgumentException(
            String.format(
                Locale.US, "%s is out of range of [%s, %s] (too low)", valueName, lower, upper
            )
        )
    } else if (value > upper) {
        throw IllegalArgumentException(
            String.format(
                Locale.US, "%s is out of range of [%s, %s] (too high)", valueName, lower, upper
            )
        )
    }
}

/**
 * Zero passes; only negative values throw.
 */
fun checkNonNegative(value: Int) {
    if (value < 0) {
        throw IllegalArgumentException()
    }
}

/**
 * A null message becomes the text "null"; the exception type is NullPointerException, not
 * IllegalArgumentException.
 */
fun checkNotNull(reference: Any?, errorMessage: String?) {
    if (reference == null) {
        throw NullPointerException(errorMessage.toString())
    }
}

/**
 * Unlike the argument checks, the message is passed as is, so a null message leaves the exception
 * without one.
 */
fun checkStateWithMessage(errorMessage: String?, expression: Boolean) {
    if (!expression) {
        throw IllegalStateException(errorMessage)
    }
}

/**
 * The receiver is the process UUID. Each direct entry of the process folder named "draft",
 * "draft-attachment", or "d" followed by a positive integer is deleted recursively. Other entries,
 * such as "v" folders, are left in place.
 */
fun String?.removeDraftContent() {
    if (StringUtil.isBlank(this)) {
        Logger.w(
            Pair.create("MBWorkspaceImpl", "removeDraftContent"), "MY_BUSINESS",
            "processUUID is null!"
        )

        return
    }
    Logger.d(
        Pair.create("MyBusinessFileStorage", "removeDraftContent"), "MY_BUSINESS",
        "MyBusinessFileStorage::removeDraftContent $this"
    )

    // The anchors and [1-9] mean "d12" matches but "d0", "d01" and "d12a" do not.
    val versionPattern = Pattern.compile("^d[1-9][0-9]*$")

    // listFiles gives null when the process folder is missing or not a directory, and then nothing
    // is deleted.
    val processFolder: Array<File>? = SecureFile.createSecureFile(AppStorage.getProcessFolderPath(this)).listFiles()
    if (processFolder != null) {
        for (file in processFolder) {
            val fileName = file.name

            if (versionPattern.matcher(fileName)
                    .find() || "draft" == fileName
                || "draft-attachment" == fileName
            ) {
                FileUtils.deleteRecursively(file, arrayListOf())
            }
        }
    }
}

/** The same check as checkStateWithMessage, under the names its callers use. */
fun checkState(message: String?, condition: Boolean) = checkStateWithMessage(message, condition)

/**
 * Another name for the same state check, throwing IllegalStateException when condition is false.
 */
fun check(message: String?, condition: Boolean) = checkStateWithMessage(message, condition)
