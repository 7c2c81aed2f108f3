package app.util9

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.telephony.TelephonyManager
import android.util.Pair
import android.view.View
import android.webkit.MimeTypeMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import account.AccountManager
import app.accountinfo.CoroutineContextKt
import app.async.FileModel
import app.category.RoomCoroutineHelper
import app.channels.BufferedChannel
import app.channels.ChannelDefaults
import app.channels.ConflatedChannel
import app.channels.OverflowPolicy
import app.color.MathUtils
import app.message.db.ConversationDao
import app.dao.DaoBatchCallable
import app.message.db.ProcessTabBinding
import database.DatabaseProvider
import app.drawable.DrawableProperties
import app.drawable.TransformCallback
import app.drawable.TransformableDrawable
import app.data.entity.AttachmentEntity
import app.data.entity.ContactEntity
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import app.media.FileUtilImpl
import app.media.FileUtils
import app.media.MimeTypes
import app.media.StringUtil
import app.util6.ActivityHelper
import app.helpers.TemplatePaths
import app.mybusiness.MyBusinessManager
import app.os.HandlerApi28
import app.phone.PhoneNumberChecks
import app.prefs.PreferenceStoreFactory
import app.process.ProcessManager
import app.provider.ContentProviderHelper
import app.room.LocalDatabase
import core.SdkEnvironment
import app.storage2.AppStorage
import media.UriUtils
import app.resources.ColorResolver
import app.util.StringUtils
import app.giphy.util.DialogHelper
import app.workspace.WorkspacePaths
import com.facebook.react.bridge.ReadableMap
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
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.Locale

abstract class ChannelMenuBuilder {
    abstract fun buildIntent(): Intent

    abstract val label: String

    companion object {

        @JvmStatic
        fun isLightColor(color: Int): Boolean {
            // Only the all-zero value is treated as transparent; alpha is otherwise ignored, so
            // 0x00FFFFFF is judged as white and returns true.
            if (color == Color.TRANSPARENT) return false
            // Reuses the array held in MathUtils.xyzBuffer and stores a new 3-element one when
            // none is there; the size check rejects a stored array of any other length.
            val xyz = MathUtils.xyzBuffer.get() ?: DoubleArray(3).also { MathUtils.xyzBuffer.set(it) }
            if (xyz.size != 3) {
                throw IllegalArgumentException("outXyz must have a length of 3.")
            }
            // Each channel is scaled to 0..1 and linearised with the sRGB curve: values under
            // 0.04045 are divided by 12.92, the rest become ((c + 0.055) / 1.055)^2.4.
            val ongNorm = Color.red(color) / 255.0
            val red = if (ongNorm < 0.04045) ongNorm / 12.92 else Math.pow((ongNorm + 0.055) / 1.055, 2.4)
            val green = Color.green(color) / 255.0
            val green1 = if (green < 0.04045) green / 12.92 else Math.pow((green + 0.055) / 1.055, 2.4)
            val blue = Color.blue(color) / 255.0
            var blue1 = if (blue < 0.04045) blue / 12.92 else Math.pow((blue + 0.055) / 1.055, 2.4)
            // These rows are the standard linear sRGB to CIE XYZ (D65) matrix. Only the middle row
            // affects the return value.
            xyz[0] = (0.4124 * red + 0.3576 * green1 + 0.1805 * blue1) * 100.0
            xyz[1] = (0.2126 * red + 0.7152 * green1 + 0.0722 * blue1) * 100.0
            xyz[2] = (0.0193 * red + 0.1192 * green1 + 0.9505 * blue1) * 100.0
            // Only Y, the relative luminance scaled to 0..100, decides the result. White gives Y =
            // 100 and true; mid grey 0xFF808080 linearises to about 0.216 per channel, so Y is
            // about 21.6 and it counts as dark.
            return (xyz[1] / 100.0) > 0.5
        }

        @JvmStatic
        fun overlayWithAlpha(modulateAlpha: Int, alpha: Float, color: Int): Int {
            // The color's own alpha is multiplied by alpha (0..1) and rounded before compositing
            // with modulateAlpha; an alpha of 200 at 0.5 becomes 100.
            return MathUtils.compositeColors(
                MathUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha)),
                modulateAlpha
            )
        }

        @JvmStatic
        fun modulateColorAlpha(color: Int, alpha: Int): Int {
            // alpha is 0..255. Adding alpha shr 7 turns 255 into 256, so shr 8 acts as division by
            // 256: a color alpha of 255 with alpha 128 gives 255 * 129 shr 8 = 128. ushr keeps the
            // source alpha unsigned, 255 returns the color unchanged and 0 keeps RGB with alpha 0.
            return when (alpha) {
                255 -> color
                0 -> color and 0x00FFFFFF
                else -> (color and 0x00FFFFFF) or ((color ushr 24) * (alpha + (alpha shr 7)) shr 8 shl 24)
            }
        }

        @JvmStatic
        fun warmUp() {
            System.err.javaClass
        }

        @JvmStatic
        fun getIntOrDefault(defaultValue: Int, key: String, map: ReadableMap?): Int {
            // A key that is present but holds null also yields defaultValue instead of reaching
            // getInt.
            return if (map != null && map.hasKey(key) && !map.isNull(key)) map.getInt(key) else defaultValue
        }

        @JvmStatic
        fun setCallbacks(drawable: Drawable?, callback: Drawable.Callback?, transformCallback: TransformCallback?) {
            // Null callbacks are passed through as well, which detaches them. The transform
            // callback applies only to a TransformableDrawable.
            if (drawable != null) {
                drawable.callback = callback
                if (drawable is TransformableDrawable) {
                    drawable.setTransformCallback(transformCallback)
                }
            }
        }

        @JvmStatic
        fun applyDrawableProperties(drawable: Drawable?, properties: DrawableProperties?) {
            if (drawable != null && properties != null) {
                val alpha = properties.alpha
                // -1 means alpha was never set. The color filter is applied whenever
                // isColorFilterSet is true, whatever its value.
                if (alpha != -1) {
                    drawable.setAlpha(alpha)
                }
                if (properties.isColorFilterSet) {
                    drawable.setColorFilter(properties.colorFilter)
                }
                // -1 leaves the drawable's own dither / filter setting untouched
                val dither = properties.dither
                if (dither != -1) {
                    // 0 turns dithering off and any other value turns it on; filterBitmap below
                    // follows the same rule.
                    drawable.setDither(dither != 0)
                }
                val filterBitmap = properties.filterBitmap
                if (filterBitmap != -1) {
                    drawable.setFilterBitmap(filterBitmap != 0)
                }
            }
        }

        // Reports a null argument passed to a @NotNull parameter of the type checker callbacks.
        @JvmStatic
        fun reportNullArgument(argumentIndex: Int) {
            val args = arrayOfNulls<Any>(3)
            // The index picks the parameter name here and the method name below independently. 0
            // and 3 both give 'a', and 3 pairs 'a' with assertEqualTypeConstructors.
            when (argumentIndex) {
                1, 4 -> args[0] = "b"
                2, 7 -> args[0] = "typeCheckingProcedure"
                5, 10 -> args[0] = "subtype"
                6, 11 -> args[0] = "supertype"
                8 -> args[0] = "type"
                9 -> args[0] = "typeProjection"
                else -> args[0] = "a"
            }
            args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl"
            when (argumentIndex) {
                3, 4 -> args[2] = "assertEqualTypeConstructors"
                5, 6, 7 -> args[2] = "assertSubtype"
                8, 9 -> args[2] = "capture"
                10, 11 -> args[2] = "noCorrespondingSupertype"
                else -> args[2] = "assertEqualTypes"
            }
            // For example, index 5 gives "Argument for @NotNull parameter 'subtype' of
            // kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl.assertSubtype
            // must not be null". The method always throws.
            val message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", *args)
            throw IllegalArgumentException(message)
        }

        // Bit 1 of defaultsMask replaces the capacity with 0, bit 2 replaces the overflow policy with SUSPEND.
        @JvmStatic
        fun createChannel(capacity: Int, defaultsMask: Int, onBufferOverflow: OverflowPolicy?): BufferedChannel {
            var requestedCapacity = capacity
            var overflow = onBufferOverflow
            // The mask is applied before the capacity dispatch, so bit 1 overrides any capacity,
            // including -1 and Int.MAX_VALUE.
            if ((defaultsMask and 1) != 0) {
                requestedCapacity = 0
            }
            if ((defaultsMask and 2) != 0) {
                overflow = OverflowPolicy.SUSPEND
            }
            // A null policy that bit 2 did not replace is unequal to SUSPEND, so it takes the
            // non-suspending branches and fails the -1 check.
            return when (requestedCapacity) {
                -2 -> if (overflow == OverflowPolicy.SUSPEND) {
                    // -2 with SUSPEND takes its capacity from ChannelDefaults; with any other
                    // policy it becomes a one-slot channel applying that policy.
                    BufferedChannel(ChannelDefaults.defaultCapacity, null)
                } else {
                    ConflatedChannel(1, overflow, null)
                }
                -1 -> {
                    // -1 only accepts SUSPEND and always yields a one-slot channel that drops the
                    // oldest element.
                    require(overflow == OverflowPolicy.SUSPEND) {
                        "CONFLATED capacity cannot be used with non-default onBufferOverflow"
                    }
                    ConflatedChannel(1, OverflowPolicy.DROP_OLDEST, null)
                }
                // 0 with SUSPEND is a zero-capacity BufferedChannel; any other policy gets a
                // one-slot channel instead.
                0 -> if (overflow == OverflowPolicy.SUSPEND) {
                    BufferedChannel(0, null)
                } else {
                    ConflatedChannel(1, overflow, null)
                }
                // Int.MAX_VALUE ignores the overflow policy.
                Int.MAX_VALUE -> BufferedChannel(Int.MAX_VALUE, null)
                else -> if (overflow == OverflowPolicy.SUSPEND) {
                    // Every other capacity is kept as given, including negative values other than
                    // -1 and -2.
                    BufferedChannel(requestedCapacity, null)
                } else {
                    ConflatedChannel(requestedCapacity, overflow, null)
                }
            }
        }

        @JvmStatic
        fun getDatabaseDao(): ProcessTabBinding {
            return DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).messageDao()
        }

        // Resolves a content URI matched by ContentProviderHelper to the file it exposes.
        @JvmStatic
        fun getFileModelFromUri(context: Context?, uri: Uri): FileModel? {
            val code = ContentProviderHelper.matchUri(uri)
            // This is logged before the null-context check, so the match code is recorded even
            // when nothing can be resolved.
            Logger.d(Pair.create("FileProviderHelper", "getFileModel"), "FILE", "code : $code")
            context ?: return null

            // Unknown codes fall through to the final return null. A non-numeric id segment makes
            // Integer.parseInt or toLong throw NumberFormatException, and malformed JSON extras
            // throw JSONException; neither is caught here.
            when(code) {
                1 -> {
                    val messageStringId = uri.lastPathSegment
                    if (messageStringId != null) {
                        val dao = DatabaseProvider.getInstance(context).attachmentDao()
                        val chatEntity: AttachmentEntity? = dao.getById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            var fileName = ""
                            var extra = chatEntity.extra
                            if(extra != null) {
                                // Type 3 extras are either JSON carrying fileName or a plain
                                // string. In both cases only the part before the first '@' is
                                // kept, so "report.pdf@17" gives "report.pdf".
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
                            // The size comes from the stored record, not the file. The other
                            // attachment branches measure the file on disk.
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
                        val chatEntity: AttachmentEntity? = dao.getById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            var fileName = ""
                            val extra = chatEntity.extra
                            if(extra != null) {
                                val json = JSONObject(extra)
                                fileName = json.optString("fileName")
                            }
                            val mimeType = chatEntity.attachmentMimeType
                            // This branch serves the thumbnail file, so its size is measured on
                            // disk rather than taken from attachmentSize.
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
                        val chatEntity: AttachmentEntity? = dao.getById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            val fileName: String
                            val audioBigThumbnailPath: String
                            val extra = chatEntity.extra
                            if(extra != null) {
                                fileName = JSONObject(extra).optString("fileName")
                                // With no extras the path is empty, and a model with that empty
                                // path is still returned.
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
                        val user: ContactEntity? = dao.getById(userString.toLong())
                        if(user != null) {
                            // image/jpeg remains the type for photos stored as file paths and for
                            // contacts with no photo. For a content URI it is replaced by the
                            // resolver's type, then by an extension lookup, and may end up null.
                            var mimeType: String? = "image/jpeg"
                            var fileSize: Long = 0
                            if(user.photoUri != null) {
                                val urlString = user.photoUri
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
                                    // The size stays 0 when the provider returns no cursor or no
                                    // row.
                                    if(returnCursor != null) {
                                        if (returnCursor.moveToNext()) {
                                            fileSize = returnCursor.getLong(0)
                                        }
                                        returnCursor.close()
                                    }
                                }else{
                                    fileSize = FileUtils.getStoredFileSize(urlString)
                                }
                            }
                            val fileName = user.displayName
                            return FileModel(fileSize, fileName, mimeType, user.photoUri)
                        }
                    }
                }

                5 -> {
                    val userString = uri.lastPathSegment
                    if (userString != null) {
                        val geoTagPath = StringUtils.concat(AppStorage.getGeoTagFolderPath(), File.separator, userString)
                        // The segment is joined to the folder unchecked, so this canonical-path
                        // test rejects any value such as ".." that resolves outside the geo-tag
                        // folder. The folder branches below use the same test.
                        if (!isInFolder(AppStorage.getGeoTagFolderPath(), geoTagPath)) return null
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
                        val chatEntity: AttachmentEntity? = dao.getById(Integer.parseInt(messageStringId))
                        if(chatEntity != null) {
                            // Only attachments of type 5 carry contact photo extras. Any other
                            // type returns null immediately instead of falling through.
                            if (chatEntity.type != 5L) return null
                            val extra = chatEntity.extra
                            if(extra != null) {
                                fileUrl = JSONObject(extra).optString("contactPhotoUri")
                                fileName = JSONObject(extra).optString("contactName")
                            }
                            val fileSize = FileUtils.getStoredFileSize(fileUrl)
                            return FileModel(fileSize, fileName, "image/jpeg", fileUrl)
                        }
                    }
                }

                7 -> {
                    // Exactly four segments are accepted, and the template UUID is the third. The
                    // display_name query parameter, when present, takes precedence over the last
                    // segment as the file name.
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 4) {
                        val templateUUID = uri.pathSegments[2]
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
                            // template.
                            if (attachment != null) {
                                // check if file exists
                                if (!isPlainFileName(fileName)) return null
                                ProcessManager.getInstance()
                                val filePath = ProcessManager.getAttachmentFilePath(templateUUID, fileName)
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
                    // Exactly three segments are accepted; the last one is the avatar file name.
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        val externalAccount = uri.lastPathSegment ?: return null
                        MyBusinessManager.getInstance()
                        val filePath = StringUtils.concat(WorkspacePaths.getAvatarFolderPath(), File.separator, externalAccount)
                        if (!isInFolder(WorkspacePaths.getAvatarFolderPath(), filePath)) return null
                        if (!FileUtilImpl.isExist(filePath)) return null
                        val fileModelMimeType = FileUtils.getMimeType(filePath)
                        val fileModelSize = FileUtils.getStoredFileSize(filePath)
                        return FileModel(fileModelSize, externalAccount, fileModelMimeType, filePath)
                    }
                }

                9 -> {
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
                    // Archives are always reported as application/zip without inspecting the file.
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
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        val iconName = uri.pathSegments[1] ?: return null
                        val templateId = uri.lastPathSegment ?: return null
                        if (!isPlainFileName(iconName)) return null
                        val iconFileName = iconName + ".png"
                        // The icon name is the second segment with ".png" appended. The template
                        // id must be numeric, or Integer.parseInt throws.
                        val iconPath = TemplatePaths.getTemplateIconPath(Integer.parseInt(templateId), iconFileName)
                        if (!FileUtilImpl.isExist(iconPath)) return null
                        val fileModelMimeType = FileUtils.getMimeType(iconPath)
                        val fileModelSize = FileUtils.getStoredFileSize(iconPath)
                        return FileModel(fileModelSize, iconName, fileModelMimeType, iconPath)
                    }
                    return null
                }

                16 -> {
                    // A file is served only when the feature is enabled, the
                    // apk_config_term_of_use flag is set, its type is non-zero and a source name
                    // is stored. The file is named by that stored source.
                    if (!AccountManager.isTermOfUseEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getConfigSharedPreferences(context)
                    val termOfUseType = if (!configPreferences.getBoolean("apk_config_term_of_use", false)) null
                        else configPreferences.getInt(-1, "apk_config_term_of_use_type")
                    if (termOfUseType == null || termOfUseType == 0) return null
                    val termOfUseSource = (if (!configPreferences.getBoolean("apk_config_term_of_use", false)) null
                        else configPreferences.getString("apk_config_term_of_use_source", null)) ?: return null
                    val termOfUsePath = StringUtils.concat(AppStorage.getLegalDocumentsFolderPath(), File.separator, termOfUseSource)
                    val mimeType = FileUtils.getMimeType(termOfUsePath)
                    val fileSize = FileUtils.getStoredFileSize(termOfUsePath)
                    return FileModel(fileSize, termOfUseSource, mimeType, termOfUsePath)
                }

                17 -> {
                    // Gated the same way as the terms-of-use branch, using the
                    // apk_config_privacy_policy keys.
                    if (!AccountManager.isPrivacyPolicyEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getConfigSharedPreferences(context)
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
                    // Only names that getAccountInfoFileName maps are served, and the mapped name
                    // rather than the segment is joined to the folder.
                    val filePath = CoroutineContextKt.getAccountInfoFileName(fileName) ?: return null
                    val fullFilePath = StringUtils.concat(AppStorage.getAccountInfoFolderPath(), File.separator, filePath)
                    val mimeType = FileUtils.getMimeType(fullFilePath)
                    val fileSize = FileUtils.getStoredFileSize(fullFilePath)
                    return FileModel(fileSize, filePath, mimeType, fullFilePath)
                }
                19 -> {
                    // Gated the same way as the terms-of-use branch, using the
                    // apk_config_online_help keys.
                    if (!AccountManager.isOnlineHelpEnabled(context, false)) return null
                    val configPreferences = PreferenceStoreFactory.getConfigSharedPreferences(context)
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
                    // At least three segments are needed: index 1 is the activation code and index
                    // 2 the folder name. Fewer throws IndexOutOfBoundsException. The last segment
                    // only supplies the reported name.
                    val activationCode = uri.pathSegments[1]
                    val folder = uri.pathSegments[2]
                    if (!isPlainFileName(activationCode) || !isPlainFileName(folder)) return null
                    // The resulting path is <process
                    // folder>/process-temp/process-qrcode-<code>/attachment/<folder>.
                    val filePath = AppStorage.getMyBusinessDir() +
                            File.separatorChar +
                            "process-temp" +
                            File.separatorChar +
                            "process-qrcode-" + activationCode +
                            File.separatorChar +
                            "attachment" +
                            File.separatorChar +
                            folder
                    val mimeType = FileUtils.getMimeType(filePath)
                    val fileSize = FileUtils.getStoredFileSize(filePath)
                    return FileModel(fileSize, fileName, mimeType, filePath)
                }

                21 -> {
                    if (uri.pathSegments != null && uri.pathSegments.isNotEmpty() && uri.pathSegments.size == 3) {
                        // Three segments with the template UUID second; display_name again takes
                        // precedence over the last segment.
                        val templateUUID = uri.pathSegments[1]
                        val fileName =
                            uri.getQueryParameter("display_name")
                                ?: uri.lastPathSegment
                        if (fileName != null && fileName.isNotEmpty() && templateUUID != null && templateUUID.isNotEmpty()) {
                            ProcessManager.getInstance()
                            val pair: Pair<String, Boolean>? =
                                if (!StringUtil.isEmpty(templateUUID) && !StringUtil.isEmpty(fileName)) {
                                    val attachmentPath = DialogHelper.appendPath(
                                        StringBuilder().append(WorkspacePaths.getTemplateFolderPath(templateUUID)),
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
                            // The joined path must stay inside the template's attachment folder,
                            // so a file name that resolves elsewhere is rejected.
                            if (!isPlainFileName(templateUUID)
                                || !isInFolder(WorkspacePaths.getTemplateFolderPath(templateUUID) + File.separator + "attachment", filePath)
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

        /**
         * Canonical paths are compared, so ".." and symbolic links are resolved first. The
         * trailing separator stops /data/geo from matching /data/geo2/x. An IOException during
         * resolution counts as outside.
         */
        private fun isInFolder(folderPath: String?, filePath: String): Boolean {
            return try {
                val folder = File(folderPath.orEmpty() + File.separator).canonicalPath
                val prefix = if (folder.endsWith(File.separator)) folder else folder + File.separator
                File(filePath).canonicalPath.startsWith(prefix)
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Only a single path component is accepted. Null, empty, ".", ".." and anything containing
         * a separator are rejected; for "a/b" the File name is "b", which differs from the input.
         */
        private fun isPlainFileName(name: String?): Boolean {
            return !name.isNullOrEmpty() && name != "." && name != ".." && File(name).name == name
        }

        @JvmStatic
        fun formatPhoneNumberE164(context: Context, number: String?): String? {
            // Null, empty or digit-free input gives null. A number that fails to parse or validate
            // is returned as given, not as null. With region US, "(650) 253-0000" becomes
            // "+16502530000".
            if (number.isNullOrEmpty()) return null
            if (PhoneNumberChecks.countDigits(number) == 0)
                return null

            val phoneUtil = PhoneNumberUtil.getInstance()
            val numberProto = parsePhoneNumber(context, number)
            return if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
                phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                number
            }

        }

        @JvmStatic
        fun getPackagePath(packageName: String): String {
            val dottedAppId = SecureString.createSecureString(packageName)
            // The layout is <packages root>/packages/<secure id>. The icon path below uses
            // <packages root>/packageicons/<secure id>.png.
            return AppStorage.getPackagesRootPath() +
                    File.separator +
                    "packages" +
                    File.separator +
                    dottedAppId
        }

        @JvmStatic
        fun concatToBuilder(adJson_preRoll: String, osAdjson_preRoll: String): StringBuilder {
            return StringBuilder().append(adJson_preRoll).append(osAdjson_preRoll)
        }

        @JvmStatic
        fun launchOnLifecycle(lifecycleOwner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) {
            // block starts each time the owner reaches STARTED and is cancelled when it drops
            // below. The outer coroutine ends when the owner is destroyed.
            lifecycleOwner.lifecycleScope.launch {
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
            }
        }

        @JvmStatic
        fun getStoredItemById(messageId: Int): ThreadEntity? {
            val cacheDao = getCacheDao()
            val item: ThreadEntity? = cacheDao.getById(messageId)
            return item
        }

        @JvmStatic
        fun normalizeInternationalNumber(context: Context, number: String?): String? {
            if (number.isNullOrEmpty()) return null
            val isValidMainNumber = isValidPhoneNumber(context, number)
            Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidMainNumber")
            if(isValidMainNumber)
                return formatPhoneNumberE164(context, number)
            val number2 = "+" + number
            val isValidPhoneNumber2 = isValidPhoneNumber(context, number2)
            Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidPhoneNumber2")
            // Only input without a leading '+' is retried with one, so digits such as 33612345678
            // that fail as dialled can pass as +33612345678. Input that already starts with '+'
            // and is invalid is returned unchanged.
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
            return AppStorage.getPackagesRootPath() + File.separatorChar +
                    "packageicons" + File.separator + dottedAppId + ".png"
        }

        @JvmStatic
        fun parsePhoneNumber(context: Context, number: String): Phonenumber.PhoneNumber? {
            val numberProto: Phonenumber.PhoneNumber?
            try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                val configurationObj = SecuredMemoryPreferences.getInstance(context)
                // The region comes from local_country_iso first. When that is empty, the SIM
                // country code is used in upper case and stored only if non-empty, so the SIM is
                // queried again next time.
                var localCountryIso = configurationObj.getString("local_country_iso", "")
                if(localCountryIso.isNullOrEmpty()){
                    localCountryIso = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase(Locale.getDefault())
                    if(localCountryIso.isNotEmpty()){
                        SecuredMemoryPreferences.getInstance(context).putString("local_country_iso", localCountryIso)
                    }
                }

                // With an empty region only numbers in '+' international form parse. Others raise
                // NumberParseException, which yields null.
                numberProto = phoneUtil.parse(number, localCountryIso)
                return numberProto
            } catch (e: NumberParseException) {
                return null
            }
        }

        @JvmStatic
        val accountPhoneNumber2: String
            get() = AccountManager.getAccountPhoneNumber(SdkEnvironment.sdkState.context)

        @JvmStatic
        fun <T> createProxy(type: Class<T>, handler: InvocationHandler?): T? {
            // A null handler yields null instead of a proxy.
            if (handler == null) {
                return null
            }
            // The proxy is defined in this class's loader, and type must be an interface or
            // Proxy.newProxyInstance throws IllegalArgumentException.
            return type.cast(
                Proxy.newProxyInstance(ChannelMenuBuilder::class.java.classLoader, arrayOf<Class<*>>(type), handler)
            )
        }

        @JvmStatic
        fun scaleAlpha(color: Int, alpha: Int): Int {
            // Integer arithmetic truncates: a color alpha of 200 scaled by 128 gives 25600 / 255 =
            // 100. alpha is expected in 0..255, and 255 keeps the color's alpha.
            return MathUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255)
        }

        @JvmStatic
        fun copyProperties(to: Drawable?, from: Drawable?) {
            // Copying a drawable onto itself is skipped. Visibility is copied with restart false,
            // so a running animation is not restarted.
            if (from != null && to != null && to !== from) {
                to.setBounds(from.bounds)
                to.setChangingConfigurations(from.changingConfigurations)
                to.setLevel(from.level)
                to.setVisible(from.isVisible, false)
                to.setState(from.state)
            }
        }

        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            // From API 28 HandlerApi28 creates the handler. Below that, the three-argument
            // constructor is called with async true, so its messages are not held back by sync
            // barriers.
            if (Build.VERSION.SDK_INT >= 28) {
                return HandlerApi28.createAsync(looper)
            }
            try {
                // Handler(Looper, Handler.Callback, boolean async) looked up reflectively
                return Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                    .newInstance(looper, null, true)
            } catch (e: IllegalAccessException) {
                // If the constructor cannot be found or invoked, an ordinary synchronous Handler
                // is returned.
                return Handler(looper)
            } catch (e: InstantiationException) {
                return Handler(looper)
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            } catch (e: InvocationTargetException) {
                // An exception thrown by the constructor itself is rethrown unwrapped when
                // unchecked, and wrapped in RuntimeException otherwise.
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                if (cause is Error) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
        }

        @JvmStatic
        fun isValidPhoneNumber(context: Context, phoneNumber: String?): Boolean {
            if (phoneNumber.isNullOrEmpty())  return false
            var phoneNumberProto: Phonenumber.PhoneNumber? = null
            var isValid = false
            // Any exception raised while parsing or validating is logged and reported as false.
            try {
                val phoneUtil = PhoneNumberUtil.getInstance()
                phoneNumberProto = parsePhoneNumber(context, phoneNumber)
                isValid = phoneUtil.isValidNumber(phoneNumberProto)
            } catch (e: Exception) {
                Logger.d(Pair.create("PhoneNumberUtils", "isValidPhoneNumber"), "PHONE", "Invalid phone number format ${e.message}")
            }

            return isValid
        }

        @JvmStatic
        fun getCacheDao(): ConversationDao {
            return DatabaseProvider.getInstance(
                SdkEnvironment.sdkState.context
            ).conversationDao()
        }

        @JvmStatic
        fun resolveColorAttr(attrResId: Int, view: View): Int {
            val context = view.context
            val typedValue = DialogHelper.resolveAttributeOrThrow(view.context, attrResId, view.javaClass.canonicalName)
            val resId = typedValue.resourceId
            // A non-zero resourceId means the attribute points at a color resource, which is
            // resolved through ColorResolver. Otherwise the inline color in data is used.
            return if (resId != 0) ColorResolver.getColor(context, resId) else typedValue.data
        }

        @JvmStatic
        fun resolveColorAttrOrDefault(context: Context, attrResId: Int, defValue: Int): Int {
            val typedValue = DialogHelper.resolveAttribute(attrResId, context)
            val argb =
                if (typedValue != null) {
                val resId = typedValue.resourceId
                if (resId != 0) ColorResolver.getColor(context, resId) else typedValue.data
            } else {
                null
            }

            // defValue is used only when the attribute does not resolve.
            return argb ?: defValue
        }

        @JvmStatic
        fun resolveColorAttrByName(context: Context, attrResId: Int, innerView: String): Int {
            val typedValue = DialogHelper.resolveAttributeOrThrow(context, attrResId, innerView)
            return if (typedValue.resourceId != 0)
                ColorResolver.getColor(context, typedValue.resourceId)
            else
                typedValue.data
        }

        @JvmStatic
        fun getMessagingPreferences(context: Context): SharedPreferences {
            // The application context is preferred so the preferences do not hold an Activity. The
            // file name must stay unchanged to read the same store.
            return (context.applicationContext ?: context).getSharedPreferences(
                "com.google.firebase.messaging",
                Context.MODE_PRIVATE
            )
        }

        // Deletes the given messages, refreshes or removes their threads and reports each step to the callbacks.
        @JvmStatic
        suspend fun deleteMessagesAndSync(
            messageDao: ProcessTabBinding,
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
            // retryCount is the value matched against messages._id here. Messages without one are
            // left out of the DELETE.
            val ids = ArrayList<Int?>()
            for (item in messages) {
                val msgId = item.retryCount
                if (msgId != null) {
                    ids.add(msgId)
                }
            }

            val db = messageDao.db as LocalDatabase

            // One placeholder is added per id, and they are bound below from index 1 in the same
            // order.
            val queryBuilder = StringUtils.newQueryBuilder(db, "DELETE FROM messages WHERE _id IN (")
            ActivityHelper.appendPlaceholders(ids.size, queryBuilder)
            val statement = db.compileStatement(queryBuilder.append(")").toString())

            var index = 1
            for (id in ids) {
                if (id == null) {
                    statement.bindNull(index)
                } else {
                    statement.bindLong(index, id.toLong())
                }
                index++
            }

            // The DELETE commits in its own transaction before any callback runs. The batch writes
            // at the end are separate transactions and are not rolled back with it.
            db.beginTransaction()
            val numDeletions: Int
            try {
                numDeletions = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }

            // When no row was deleted, no callback runs and no thread is touched.
            if (numDeletions <= 0) {
                return numDeletions
            }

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

            val refAttachmentIds = mutableListOf<Int>()
            for (item in messages) {
                val attachmentId = item.refAttachmentId
                if (attachmentId != null) {
                    refAttachmentIds.add(attachmentId)
                }
            }

            val conversationIds = refAttachmentIds.toSet()

            // Every message is reported here, including those without retryCount, which appear as
            // "null".
            val retryCountsStrings = messages.map { it.retryCount.toString() }

            val callItems = mutableListOf<MessageEntity>()
            for (item in messages) {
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

            val removedThreadKeys = mutableListOf<String>()
            val deletedThreadKeys = mutableListOf<String>()
            val threadEntities = mutableListOf<ThreadEntity>()

            for ((key, group) in threadMap) {
                if (key == null) continue

                val messageIds = group.map { it.retryCount.toString() }
                // This is called before the conversation lookup, so it fires even for a thread
                // whose conversation row is missing.
                onThreadMessagesDeleted(messageIds)

                val item = messageDao.getConversation(key)
                if (item == null) continue

                val threadSecondId = getLastMessageId(key.toString())
                // No remaining last message means the thread is empty. Its key goes to both
                // deleteEmptyThreads and onThreadsUpdated.
                if (threadSecondId.isNullOrEmpty()) {
                    removedThreadKeys.add(key.toString())
                    deletedThreadKeys.add(key.toString())
                    continue
                }

                val threadMainId = getPreviousMessageId(key.toString())
                // Ids returned by the callbacks must be numeric strings; otherwise toInt throws
                // NumberFormatException.
                val userEntity = messageDao.getMessage(threadSecondId.toInt())
                val threadEntity = threadMainId?.let { messageDao.getMessage(it.toInt()) }
                item.lastMessageId = threadSecondId.toLong()
                // With no previous message the id becomes -1, and the line below resets its date
                // to 0.
                item.previousMessageId = threadMainId?.toLong() ?: -1L

                item.previousMessageDate = if (threadMainId == null) 0L else item.previousMessageDate

                val nameValue = userEntity?.content ?: ""
                item.lastMessageContent = nameValue

                item.previousMessageContent = threadEntity?.content
                item.mustMarkRead = if (mustMarkRead(key.toString())) 1L else 0L
                item.status = getThreadStatus(key.toString()).toLong()

                // A previous message of category 5 forces status 1, overriding the value from
                // getThreadStatus.
                if (threadEntity?.category == 5L) {
                    item.status = 1L
                }

                threadEntities.add(item)
                deletedThreadKeys.add(key.toString())
            }

            val uuids = mutableListOf<String?>()
            for (item in messages) {
                // Only type 2 messages pass their uuid to onTextMessagesDeleted, and that uuid may
                // be null.
                if (item.messageType == 2L) {
                    uuids.add(item.uuid)
                }
            }

            // The callbacks run in this order, with deleteEmptyThreads suspending between them,
            // and all of them before the three batch writes.
            onTextMessagesDeleted(uuids)
            deleteEmptyThreads(removedThreadKeys)
            onThreadsUpdated(deletedThreadKeys)

            val deletedIdIntStrings = conversationIds.map { it.toString() }
            onAttachmentsDeleted(deletedIdIntStrings)
            onMessagesDeleted(retryCountsStrings)

            // Each batch runs in its own transaction: the updated threads with mode 2, the
            // distinct attachment ids with mode 0, then the type 15 message ids with mode 1.
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, threadEntities, 2))

            val removedIdsStrings = conversationIds.toList()
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, removedIdsStrings, 0))

            val deletedIdsStrings = deletedIds.toList()
            RoomCoroutineHelper.executeInTransaction(db, DaoBatchCallable(messageDao, deletedIdsStrings, 1))

            // Returns the number of rows removed from messages, not the number of threads or
            // attachments changed.
            return numDeletions
        }

    }
}
