/*
 * Groups the SDK's helper functions in one singleton: zipping and unzipping through secure
 * storage, JPEG compression and EXIF rotation, PEM export of TLS certificates, Base64, phone
 * number formatting and prefix stripping, group recipient strings, attachment building and
 * copying, alarms, permissions and device state. Most functions read the SDK context from
 * SdkEnvironment.sdkState and their settings from PreferenceStore. Media files are read through
 * SecureFileStorage and decrypted into cache temp files when a MediaMetadataRetriever or
 * ThumbnailUtils needs a plain path. Frames then pass through compressBitmap or compressThumbnail
 * and are written back through SecureFileStorage. The only shared mutable state is lock, which
 * serialises unzipping, and countryCode, which formatPhoneNumber fills once.
 */
package app.media

import account.AccountManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import android.media.ExifInterface
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.MemoryFile
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import app.async.tasks.SdkConfigurationManager
import vcardbuilder.VDataBuilder
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.service.GeolocationSettings
import app.dispatch5.TaskRunnable
import geolocation2.GeolocManager
import app.json.JsonSerializer
import app.provider.MemoryFileCache
import app.util.RecipientUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.tls.TlsLoader
import app.util.ViewWrapper
import app.vcard.VCardContact
import app.vcard.VCardProperty
import app.voip3.BeaconIdFormatter
import com.dormeren.smartms.lib.vcard.syncml.pim.vcard.VCardParser
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.google.gson.internal.LinkedTreeMap
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.data.item.AudioAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.exception.EmptyStateException
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import com.dormeren.smartms.lib.template.security.SecureUriUtil
import com.taltarel.android.syncml.pim.vcard.VCardException
import config.AppResources
import core.SdkEnvironment
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.Security
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TreeSet
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.net.ssl.TrustManagerFactory
import org.json.JSONException
import org.json.JSONObject

object CommonUtil {
    /** Lock guarding the extraction of zip archives. */
    @JvmField
    val lock = Any()

    /** Country code of the current user, 0 until it has been resolved. */
    @JvmField
    var countryCode = 0


    /**
     * Reads the archive through SecureFileStorage, so the zip itself is expected in the secure
     * store. Each entry is written back through SecureFileStorage under destDirectory. Blank
     * arguments return silently. A destination or entry path that validateFilePath rejects also
     * returns silently, and any entries already extracted stay on disk.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipFile(zipFilePath: String?, destDirectory: String?) {
        if (StringUtil.isBlank(zipFilePath) || StringUtil.isBlank(
                destDirectory
            )
        ) {
            return
        }
        // The lock is held for the whole extraction, including opening the streams, so a second
        // caller blocks until this archive is finished.
        synchronized(lock) {
            SecureFileStorage().read(zipFilePath!!).use { secureInputStream ->
                BufferedInputStream(secureInputStream).use { bufferedInputStream ->
                    ZipInputStream(bufferedInputStream).use { zis ->
                        var entry: ZipEntry?
                        val boolValidateFilePath = try {
                            SecureFileUtil.validateFilePath(
                                SdkEnvironment.sdkState.context,
                                destDirectory, false
                            )
                        } catch (e: IOException) {
                            true
                        }
                        if (!boolValidateFilePath) {
                            return
                        }
                        // When createSecureFile gives null for the destination, nothing is
                        // extracted and no exception is raised.
                        val destDir = SecureFile
                            .createSecureFile(destDirectory) ?: return
                        destDir.mkdirs()
                        // nextEntry returns null after the last entry. The also-assignment keeps
                        // the Java style loop that reads and tests in one expression.
                        while (zis.nextEntry.also { entry = it } != null) {
                            val entryVar = entry!!
                            val boolValidateFilePathVar = try {
                                SecureFileUtil.validateFilePath(
                                    SdkEnvironment.sdkState
                                        .context,
                                    SecureFile.createSecureFile(destDirectory, entryVar.name)
                                        .path, true
                                )
                            } catch (e: IOException) {
                                true
                            }
                            if (!boolValidateFilePathVar) {
                                return
                            }

                            val file = SecureFile.createSecureFile(
                                destDirectory, entryVar
                                    .name
                            )
                            // refuse entries that would be written outside of the target directory
                            if (!file.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                                // Example: destDirectory /data/x with entry ../y canonicalises to
                                // /data/y, which lacks the /data/x/ prefix. The trailing separator
                                // also stops /data/xy from counting as inside /data/x. Throwing
                                // here aborts the rest of the archive.
                                throw SecurityException("file is outside the target directory")
                            }
                            // if the entry is directory, make the directory
                            if (entryVar.isDirectory) {
                                file.mkdirs()
                            } else {
                                // Zip archives need not list a folder entry before the files
                                // inside it, so each file's parent directories are created first.
                                file.parentFile.mkdirs()
                                try {
                                    // The ZipInputStream itself is passed in and reports end of
                                    // stream at the entry boundary, so write consumes only the
                                    // current entry's bytes. closeEntry then positions the stream
                                    // for the next one.
                                    SecureFileStorage().write(
                                        zis,
                                        file.getPath(), false
                                    )
                                    zis.closeEntry()
                                } catch (e: GeneralSecurityException) {
                                    try {
                                        zis.close()
                                    } catch (ignore: Exception) {
                                    }
                                    // A security failure while writing is surfaced as an
                                    // IOException, so callers only deal with the type declared in
                                    // @Throws.
                                    throw IOException()
                                } catch (e: FileNotFoundException) {
                                    // The zip, buffered and secure streams are closed by hand
                                    // before the FileNotFoundException is rethrown unchanged. The
                                    // enclosing use blocks then close them a second time, which
                                    // closed streams tolerate.
                                    try {
                                        zis.close()
                                    } catch (ignore: Exception) {
                                    }
                                    try {
                                        bufferedInputStream.close()
                                    } catch (ignore: Exception) {
                                    }
                                    try {
                                        secureInputStream?.close()
                                    } catch (ignore: Exception) {
                                    }
                                    throw e
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursively adds every regular file under folder, read with a plain FileInputStream, so
     * content is zipped as it lies on disk. Entry names are the paths with the first
     * bufferBaseFolderPathSize characters cut off. Example: folder /data/logs with size 6 (the
     * length of /data plus one) turns /data/logs/a.txt into logs/a.txt. Directories get no entry
     * of their own, so empty folders are left out.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun addFolderToZip(
        zos: ZipOutputStream,
        folder: File,
        bufferBaseFolderPathSize: Int
    ) {
        // listFiles returns null for a path that is not a readable directory; nothing is added
        // then.
        val files = folder.listFiles() ?: return
        // One buffer serves every file at this level; each recursive call allocates its own.
        val buffer = ByteArray(4096)
        var length: Int
        for (file in files) {
            if (file.isDirectory) {
                addFolderToZip(zos, file, bufferBaseFolderPathSize)
            } else {
                FileInputStream(file.path).use { fis ->
                    BufferedInputStream(
                        fis,
                        4096
                    ).use { bis ->
                        val zipEntryName =
                            file.path.substring(bufferBaseFolderPathSize)
                        // putNextEntry closes the previous entry implicitly, so no closeEntry is
                        // needed between files.
                        zos.putNextEntry(ZipEntry(zipEntryName))
                        while (bis.read(buffer, 0, 4096).also { length = it } != -1) zos.write(
                            buffer,
                            0,
                            length
                        )
                    }
                }
            }
        }
    }

    /**
     * Works like zipFilesToFile but decrypts while zipping: directories go through
     * addAssetFolderToZip and top-level files through SecureFileStorage.read. Top-level files are
     * named by their last path segment only. Two files with the same name in different folders
     * therefore give the same entry name, and ZipOutputStream rejects the second one with a
     * ZipException.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zipFilesToStream(
        files: Array<File?>,
        destStream: ByteArrayOutputStream?
    ) {
        var length: Int
        // Closing the ZipOutputStream at the end of use writes the central directory and closes
        // destStream. A ByteArrayOutputStream stays readable after close, which
        // zipFilesToSecureFile relies on.
        BufferedOutputStream(destStream).use { bos ->
            ZipOutputStream(bos).use { zos ->
                for (file in files) {
                    // A null element throws through !!. A directory without a parent, such as a
                    // filesystem root, falls through to the single-file branch.
                    if (file!!.isDirectory && file.parent != null) {
                        addAssetFolderToZip(
                            zos,
                            file,
                            file.parent!!.length + 1
                        )
                    } else {
                        // Splitting on the separator and dropping trailing empty pieces leaves the
                        // last name segment last; /a/b/c.txt gives c.txt.
                        val segmentSplit =
                            file.absolutePath.split(File.separator.toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        val fileName = segmentSplit[segmentSplit.size - 1]
                        SecureFileStorage().read(file.path).use { fis ->
                            BufferedInputStream(
                                fis,
                                4096
                            ).use { bis ->
                                val buf = ByteArray(4096)
                                zos.putNextEntry(ZipEntry(fileName))
                                while (bis.read(buf, 0, 4096)
                                        .also { length = it } != -1
                                ) {
                                    zos.write(buf, 0, length)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain-disk counterpart of zipFilesToStream. Directories go through addFolderToZip and files
     * through FileInputStream, nothing is decrypted, and the given FileOutputStream is closed when
     * the archive is done.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zipFilesToFile(
        files: Array<File?>,
        destStream: FileOutputStream?
    ) {
        var length: Int
        BufferedOutputStream(destStream).use { bos ->
            ZipOutputStream(bos).use { zos ->
                for (file in files) {
                    if (file!!.isDirectory && file.parent != null) {
                        addFolderToZip(
                            zos,
                            file,
                            file.parent!!.length + 1
                        )
                    } else {
                        val segmentSplit =
                            file.absolutePath.split(File.separator.toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        val fileName = segmentSplit[segmentSplit.size - 1]
                        FileInputStream(file).use { fis ->
                            BufferedInputStream(
                                fis,
                                4096
                            ).use { bis ->
                                val buf = ByteArray(4096)
                                zos.putNextEntry(ZipEntry(fileName))
                                while (bis.read(buf, 0, 4096)
                                        .also { length = it } != -1
                                ) {
                                    zos.write(buf, 0, length)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same recursion and naming as addFolderToZip. Here each file is opened through
     * SecureFileStorage.openInputStream with the SDK context, so stored content is decrypted into
     * the archive. A fresh 4096-byte buffer is allocated for each file.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun addAssetFolderToZip(
        zos: ZipOutputStream,
        folder: File,
        bufferBaseFolderPathSize: Int
    ) {
        val files = folder.listFiles() ?: return
        var length: Int
        for (file in files) {
            if (file.isDirectory) {
                addAssetFolderToZip(
                    zos,
                    file,
                    bufferBaseFolderPathSize
                )
            } else {
                val buffer = ByteArray(4096)
                val zipEntryName =
                    file.path.substring(bufferBaseFolderPathSize)
                SecureFileStorage().openInputStream(
                    SdkEnvironment.sdkState.context, file.path
                ).use { fis ->
                    BufferedInputStream(
                        fis,
                        4096
                    ).use { bis ->
                        zos.putNextEntry(ZipEntry(zipEntryName))
                        while (bis.read(buffer, 0, 4096).also { length = it } != -1) {
                            zos.write(buffer, 0, length)
                        }
                    }
                }
            }
        }
    }

    /**
     * Zips the given files and writes the archive into a secured file
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zipFilesToSecureFile(files: Array<File?>, destFile: File) {
        // The whole archive is built in memory first and then handed to writeStream. Peak memory
        // is about twice the zipped size, because toByteArray makes a copy.
        ByteArrayOutputStream().use { outputStream ->
            zipFilesToStream(files, outputStream)
            try {
                ByteArrayInputStream(outputStream.toByteArray()).use { inputStream ->
                    SecureFileStorage().writeStream(
                        SdkEnvironment.sdkState.context,
                        inputStream,
                        destFile.path,
                        false
                    )
                }
            } catch (e: GeneralSecurityException) {
                // A security failure while writing is surfaced as an IOException, keeping the
                // function's declared exception type.
                throw IOException("Error when trying to save data!")
            }
        }
    }

    /**
     * Records only the path, the mime type derived from the extension and the size; the vCard
     * content is not parsed here. The size is File.length(), the on-disk byte count, not
     * FileUtils.getStoredFileSize as used for other attachments.
     */
    @JvmStatic
    fun createVCardAttachment(vCardFile: File): VCardAttachment {
        val vcardPath = vCardFile.absolutePath
        val vcardExtension = FileUtils.getFileExtension(vCardFile.name)
        val mimeType = MimeTypes.getMimeTypeFromExtension(vcardExtension)
        val vCardAttachment = VCardAttachment()
        vCardAttachment.setAttachmentPath(vcardPath)
        vCardAttachment.setMimeType(mimeType)
        vCardAttachment.setAttachmentSize(vCardFile.length())
        return vCardAttachment
    }

    @JvmStatic
    fun compressImage(
        originalBitmap: Bitmap,
        screenSizing: Boolean
    ): CountingOutputStream? {
        // With screenSizing, the JPEG is reduced toward a byte budget given in megabytes by
        // preferences. Without it, compressBitmap starts at quality 90 and aims at its fixed
        // 7800-byte size.
        return if (screenSizing) {
            val sdkState = SdkEnvironment.sdkState
            var maxSize = PreferenceStore.getPreferences(
                sdkState.context
            ).getLongLocked(
                AppResources.initialIntValue,
                "max_size_image_compression"
            )

            val maxSizeFromConfig = PreferenceStore.getPreferences(
                sdkState.context
            ).getLongLocked(
                0L,
                "MessageAttachmentMaxSize"
            )
            // The smaller of the two values wins, and a zero preference defers to the config
            // value. Example: preference 5 and config 2 give 2. Preference 5 and config 0 also
            // replace maxSize with 0, because 0 < 5, which means no limit.
            if (maxSizeFromConfig < maxSize || maxSize == 0L) {
                maxSize = maxSizeFromConfig
            }
            // A zero budget makes compressBitmapToSize encode once at quality 100 and skip its
            // reduction loop.
            if (maxSize == 0L) {
                return compressBitmapToSize(0, originalBitmap)
            }
            // 1048576 is the number of bytes in a megabyte, so a budget of 2 becomes a target of
            // 2097152 bytes.
            compressBitmapToSize(maxSize * 1048576L, originalBitmap)
        } else {
            compressBitmap(90, originalBitmap)
        }
    }

    @JvmStatic
    fun extractCertificates(): String? {
        // Concatenates the PEM blocks of every alias in the TLS key store. An exception midway
        // only logs, so the blocks gathered so far are still returned. null is returned only when
        // nothing was appended at all.
        val certInfo = StringBuilder()
        try {
            val keyStore: KeyStore = TlsLoader.getInstance().keyStore
            try {
                // An unset or unknown algorithm in the security property makes getInstance throw.
                // That skips the alias loop entirely and only logs.
                val trustFactory =
                    TrustManagerFactory.getInstance(
                        Security.getProperty
                            ("ssl.KeyManagerFactory.algorithm")
                    )
                trustFactory.init(keyStore)
                val aliases =
                    keyStore.aliases()
                while (aliases.hasMoreElements()) {
                    val alias =
                        aliases.nextElement()
                    val pemCert = getPemCertificate(alias, keyStore)
                    // Aliases without a certificate give null from getPemCertificate and are
                    // skipped.
                    if (!StringUtil.isBlank(pemCert)) certInfo.append(pemCert)
                }
                Logger.i(
                    Pair("CryptoUtil", "extractCertificate"),
                    "VOIP", "Certificate extracted successfully"
                )
            } catch (e: Exception) {
                Logger.e(
                    Pair("CryptoUtil", "extractCertificate"), e,
                    "VOIP", "Certificate extracted error"
                )
            }
        } catch (e: Exception) {
            Logger.e(
                Pair("CryptoUtil", "extractCertificate"), e,
                "VOIP", "Certificate extracted error"
            )
        }
        return if (StringUtil.isBlank(certInfo)) null else certInfo.toString()
    }

    @JvmStatic
    fun getPemCertificate(
        alias: String?,
        keyStore: KeyStore
    ): String? {
        // Base64.DEFAULT wraps its output at 76 characters and ends it with a newline, so the body
        // lines and the END marker each sit on their own line. null is returned for an alias with
        // no certificate or when encoding fails.
        try {
            val cert =
                keyStore.getCertificate(alias)
            if (cert != null) {
                val textBuilder = ("-----BEGIN CERTIFICATE-----\n"
                        + String(
                    Base64.encode(
                        cert.encoded,
                        Base64.DEFAULT
                    ), StandardCharsets.UTF_8
                ))
                return (textBuilder +
                        "-----END CERTIFICATE-----\n")
            }
        } catch (e: Exception) {
            Logger.e(
                Pair("CryptoUtil", "getPEMForm"),
                e, "VOIP", "PEM Conversion error"
            )
        }
        return null
    }

    /**
     * This method provides functionality to convert byte buffer to String using Base 64
     */
    @JvmStatic
    fun encodeBufferToBase64(byteBuffer: ByteBuffer): String {
        // Encodes the whole capacity starting at position 0, ignoring the current position. The
        // get below needs limit equal to capacity, otherwise it throws BufferUnderflowException.
        // Afterwards the position is left at capacity. From API 26 the output is one unwrapped
        // line. Older versions use Base64.DEFAULT, which adds newlines every 76 characters and at
        // the end, so the text differs between API levels.
        byteBuffer.position(0)
        val bytes = ByteArray(byteBuffer.capacity())
        byteBuffer[bytes, 0, bytes.size]
        val base64 =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) java.util.Base64.getEncoder()
                .encodeToString(
                    bytes
                ) else Base64.encodeToString(bytes, Base64.DEFAULT)
        return base64
    }

    /**
     * This method provides functionality to convert String to bytes using Base 64
     */
    @JvmStatic
    fun decodeBase64(buffer: String): ByteArray {
        // The basic decoder of java.util.Base64 rejects line breaks with an
        // IllegalArgumentException, while android.util.Base64 skips them. Wrapped input therefore
        // decodes only below API 26.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) java.util.Base64.getDecoder()
            .decode(buffer) else Base64.decode(
            buffer, Base64.DEFAULT
        )
    }

    /**
     * Provides the limit of message attachment in bytes
     *
     * @return Max size of message attachment
     */
    @JvmStatic
    fun getMaxBodySize(context: Context): Long {
        // sip_maximum_body_size is read as kilobytes, 2048 bytes are reserved, and the result
        // never drops below 4096. Example: 10 gives 10240 - 2048 = 8192, while 5 gives 3072, which
        // is raised to 4096. A non-numeric preference throws NumberFormatException from toInt.
        val maximumBodySize = PreferenceStore.getPreferences(context).getStringLocked(
            "sip_maximum_body_size", AppResources.secondStringValue
        ).toInt()
        val limit = maximumBodySize * 1024L - 2048
        return if (limit < 4096) 4096 else limit
    }

    /**
     * return CountingOutputStream  of a scaled bitmap, scaledBitmap---of the requested [maxSize]
     *
     * @param maxSize     maximum size in bytes, 0 for no limit
     * @param scaledBitmap of the first unchanged bitmap
     * @return count of what has been written to the stream
     */
    @JvmStatic
    fun compressBitmapToSize(
        maxSize: Long,
        scaledBitmap: Bitmap
    ): CountingOutputStream? {
        // Starts at quality 100 and lowers it by 10 while the output exceeds maxSize. The lowest
        // quality tried is 60, so the result can still be over budget. A maxSize of 0 or below
        // disables the loop.
        var quality = 100
        var outputStream = ByteArrayOutputStream()
        var content = CountingOutputStream(outputStream)
        try {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, content)
            // Example: a bitmap too big at every step is encoded at 100, 90, 80, 70 and 60, five
            // passes in all, and the 60 result is returned whatever its size.
            while (maxSize > 0 && content.count > maxSize
                && quality > 60
            ) {
                // Each retry drops the previous buffer and encodes into a fresh one, so count
                // always reflects only the latest pass.
                quality -= 10
                // close streams in case of a previous pass
                FileUtils.closeQuietly(outputStream)
                FileUtils.closeQuietly(content)
                outputStream = ByteArrayOutputStream()
                content = CountingOutputStream(outputStream)
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, content)
            }
            // count is the JPEG byte size. Callers read the bytes themselves from the stream, for
            // example through bufferedData, and must close it.
            return content
        } catch (e: Exception) {
            FileUtils.closeQuietly(outputStream)
            FileUtils.closeQuietly(content)
            return null
        }
    }

    /**
     * return CountingOutputStream  of a scaledBitmap with a fixed size throttling of 7800 bytes
     *
     * @param scaledBitmap of the first unchanged bitmap
     * @param quality      value for the compress
     * @return count of what has been written to the stream
     */
    @JvmStatic
    fun compressBitmap(
        quality: Int,
        scaledBitmap: Bitmap
    ): CountingOutputStream? {
        // Encodes at most three times: at the given quality, then at 70, then at 60. Each later
        // pass happens only when the previous output exceeds 7800 bytes. The 60 result is returned
        // even when it is still larger.
        val compressSize: Long = 7800
        var outputStream = ByteArrayOutputStream()
        var content = CountingOutputStream(outputStream)
        try {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, content)
            if (content.count > compressSize) {
                // trying to compress with 70%
                // close streams before
                FileUtils.closeQuietly(outputStream)
                FileUtils.closeQuietly(content)
                outputStream = ByteArrayOutputStream()
                content = CountingOutputStream(outputStream)
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, content)
                if (content.count > compressSize) {
                    // close streams before
                    FileUtils.closeQuietly(outputStream)
                    FileUtils.closeQuietly(content)
                    outputStream = ByteArrayOutputStream()
                    content = CountingOutputStream(outputStream)
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, content)
                }
            }
            return content
        } catch (e: Exception) {
            FileUtils.closeQuietly(outputStream)
            FileUtils.closeQuietly(content)
            return null
        }
    }

    /**
     * Check if the given contact id is one of the group contact ids of the thread
     */
    @JvmStatic
    fun isContactInThreadGroup(item: ThreadItem, contactId: String?): Boolean {
        // Ids are compared as exact strings after trimming only the whole list. Spaces around
        // individual ids prevent a match: "12, 34" matches 12 but not 34. A null contactId never
        // matches.
        val groupContactIds = item.groupContactIds
        if (!StringUtil.isBlank(groupContactIds)) {
            for (id in groupContactIds.trim().split(",".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()) if (id == contactId) return true
        }
        return false
    }

    @JvmStatic
    fun getCameraId(front: Boolean): Int {
        // Returns the index of the first camera facing the requested way, in the order the Camera
        // API enumerates them. -1 means none matched, which includes devices without any camera.
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(i, cameraInfo)
            if (if (front) cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                else cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK
            ) {
                return i
            }
        }
        return -1
    }

    @JvmStatic
    fun checkPermissionGranted(
        context: Context,
        stringPermission: String?
    ): Boolean {
        // A null permission throws through !!. Checking ACCESS_FINE_LOCATION for an authenticated
        // user also asks GeolocManager to refresh the device status, whether or not the permission
        // is granted.
        val checkPermission =
            context.checkSelfPermission(stringPermission!!)
        if (android.Manifest.permission.ACCESS_FINE_LOCATION == stringPermission
            && AccountManager.isUserAuthenticated(
                context
            )
        ) GeolocManager
            .getInstance().updateDeviceStatusIfNeeded(context)

        return if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            Logger.i(
                Pair.create("STWPermissionUtil", "checkPermissions"),
                "PERMISSION",
                "$stringPermission permission has not been granted."
            )
            false
        } else {
            Logger.i(
                Pair.create("STWPermissionUtil", "checkPermissions"),
                "PERMISSION",
                "$stringPermission permission has already been granted."
            )
            true
        }
    }

    /**
     * check items of a collection are not empty
     *
     * @param collection Collection of objects
     * @return true |not empty
     */
    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?): Boolean {
        return if (collection == null) false else !collection.isEmpty()
    }

    @JvmStatic
    fun areFloatsEqual(first: Float, second: Float): Boolean {
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return java.lang.Float.compare(second, first) == 0
    }

    @JvmStatic
    fun isBluetoothDeviceConnected(profile: Int, context: Context): Boolean {
        // From API 31 the adapter's connection state needs BLUETOOTH_CONNECT, so a missing grant
        // returns false before the adapter is touched. The service is taken from the SDK context,
        // not from the context passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                context,
                "android.permission.BLUETOOTH_CONNECT"
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Logger.e(
                Pair.create("BluetoothHelperUtil", "isBluetoothDeviceConnected"),
                "BLUETOOTH",
                "You need to grant the Bluetooth Connect permission "
            )
            return false
        }
        val bluetoothManager = SdkEnvironment.sdkState.context
            .getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        // false when the device has no adapter or Bluetooth is off. profile is a BluetoothProfile
        // constant such as HEADSET.
        return adapter != null && adapter.isEnabled &&
                adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED
    }

    @JvmStatic
    fun enableRestrictedNetwork(
        context: Context,
        type: Int, isFallback: Boolean
    ) {
        // Decides which restricted network type is stored on the SDK configuration. Type 1 is
        // stored as requested, with fallback forced on. Any other type is stored only when the app
        // holds one of the two connectivity permissions or passes the vendor permission check;
        // otherwise type 1 with fallback on is stored instead. Nothing is stored below API 28, or
        // when the configuration is null.
        Logger.i(
            Pair.create("STWPermissionUtil", "enableRestrictedNetworkCapability"),
            "PERMISSION",
            " trying to change restricted network = $type - isFallbackAllowed = $isFallback"
        )

        // MCX/CBS capability is only available on android 9 and greater
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Logger.w(
                Pair.create("STWPermissionUtil", "enableRestrictedNetworkCapability"),
                "PERMISSION",
                "CBS/MCX capability is only available starting from Android 9 and greater "
            )
            return
        }
        // Type 1 needs no permission and ignores isFallback: fallback is always allowed.
        if (type == 1) {
            val sdkConfiguration = SdkConfigurationManager.getInstance().configuration
            if (sdkConfiguration != null) {
                sdkConfiguration.restrictedNetworkType = 1
                sdkConfiguration.restrictedNetworkFallbackAllowed = true
            }
            return
        }
        val internalPermission =
            context.checkSelfPermission("android.permission.CONNECTIVITY_INTERNAL")
        val restrictedNetworksPermission =
            context.checkSelfPermission("android.permission.CONNECTIVITY_USE_RESTRICTED_NETWORKS")
        // All three checks must fail for the downgrade to type 1. Any single grant lets the
        // requested type and fallback flag through unchanged.
        if (internalPermission != PackageManager.PERMISSION_GRANTED
            && restrictedNetworksPermission != PackageManager.PERMISSION_GRANTED
            && !isSamsungKnoxPermissionGranted(context)
        ) {
            val sdkConfiguration = SdkConfigurationManager.getInstance().configuration
            if (sdkConfiguration != null) {
                sdkConfiguration.restrictedNetworkType = 1
                sdkConfiguration.restrictedNetworkFallbackAllowed = true
            }
            Logger.w(
                Pair.create("STWPermissionUtil", "enableRestrictedNetworkCapability"),
                "PERMISSION",
                "permission to enable CBS/MCX capability is not granted "
            )
        } else {
            val sdkConfiguration = SdkConfigurationManager.getInstance().configuration
            if (sdkConfiguration != null) {
                sdkConfiguration.restrictedNetworkType = type
                sdkConfiguration.restrictedNetworkFallbackAllowed = isFallback
            }
            Logger.i(
                Pair.create("STWPermissionUtil", "enableRestrictedNetworkCapability"),
                "PERMISSION",
                "permission to enable CBS/MCX capability is granted "
            )
        }
    }

    @JvmStatic
    fun isSamsungKnoxPermissionGranted(context: Context): Boolean {
        // Four vendor permissions are checked and logged, but only KNOX_CUSTOM_SYSTEM and
        // KNOX_CRITICAL_COMMUNICATIONS decide the result. Each check goes through
        // checkPermissionGranted and is logged there as well.
        val isApnPermissionGranted = checkPermissionGranted(
            context, "com.samsung.android.knox.permission.KNOX_APN"
        )
        val isCriticalCommunicationsGranted = checkPermissionGranted(
            context, "com.samsung.android.knox.permission.KNOX_CRITICAL_COMMUNICATIONS"
        )
        val isCustomSystemGranted = checkPermissionGranted(
            context, "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM"
        )
        val isKnoxCustomSystemGranted = checkPermissionGranted(
            context, "com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM"
        )
        val logString = ("isApnPermissionGranted = "
                + isApnPermissionGranted + " isCriticalCommunicationsGranted = "
                + isCriticalCommunicationsGranted + " isCustomSystemGranted = "
                + isCustomSystemGranted + " isKnoxCustomSystemGranted = "
                + isKnoxCustomSystemGranted)
        Logger.i(
            Pair.create("STWPermissionUtil", "isSamsungKnoxPermissionGranted"),
            "PERMISSION", logString
        )
        return isKnoxCustomSystemGranted && isCriticalCommunicationsGranted
    }

    /**
     * Registers a broadcast receiver, exported or not starting from Android 13
     */
    @JvmStatic
    fun registerBroadcastReceiver(
        context: Context,
        receiver: BroadcastReceiver?,
        filter: IntentFilter,
        exported: Boolean
    ) {
        // From API 33, registering a receiver for non-system broadcasts requires an explicit
        // export flag. Below that, the two-argument form is used and exported has no effect.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(
                receiver,
                filter,
                if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * Provides MCC & MNC in separate value in response pair. The first element is
     * MCC and second one is for MNC
     *
     * @return Pair having value of MCC & MNC, "NA" when not available.
     */
    @JvmStatic
    fun getMccAndMnc(context: Context): Pair<String?, String?> {
        var networkOperatorDisplay: String? = null
        var networkOperatorMNC: String? = null
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // networkOperator is MCC followed by MNC, so 310260 splits into 310 and 260. A non-blank
        // value shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException. Blank parts become the literal NA.
        val networkOperator = telephonyManager.networkOperator
        Logger.i(
            Pair.create("CompatibilityUtil", "getMCCAndMNC"),
            "APPLICATION",
            "networkOperator = $networkOperator"
        )

        if (!StringUtil.isBlank(networkOperator)) {
            networkOperatorDisplay =
                networkOperator.substring(0, 3)
            networkOperatorMNC =
                networkOperator.substring(3)
        }

        if (StringUtil.isBlank(networkOperatorDisplay)) {
            networkOperatorDisplay = "NA"
        }
        if (StringUtil.isBlank(networkOperatorMNC)) {
            networkOperatorMNC = "NA"
        }
        return Pair.create(networkOperatorDisplay, networkOperatorMNC)
    }

    /**
     * remove an eventual prefix part from a phone number
     *
     * @param phoneNumber String phone number - possibly with a prefix to remove
     * @return the phone number without its call out prefix
     */
    @JvmStatic
    fun stripCallOutPrefix(
        context: Context,
        phoneNumber: String?
    ): String? {
        // Returns the number unchanged when it is blank, when call-out is not allowed, or when no
        // prefix matches. Prefixes are tried in stored order and the first match wins: with ["0",
        // "00"], the number 0033 loses only one zero. Matching is case-sensitive.
        if (StringUtil.isBlank(phoneNumber)) {
            return phoneNumber
        }
        if (!STWCallManager.getInstance()
                .isCallOutAllowed(context)
        ) {
            return phoneNumber
        }
        val prefixes =
            getAnonymousCallOutPrefixes(context)
        if (prefixes != null && !prefixes.isEmpty()) {
            for (item in prefixes) {
                val prefix = item as String?
                if (prefix != null && phoneNumber!!.startsWith(
                        prefix
                    )
                ) {
                    val result =
                        phoneNumber.substring(prefix.length)
                    return result
                }
            }
        }
        return phoneNumber
    }

    @JvmStatic
    fun removeAnonymousPrefix(
        context: Context,
        phoneNumber: String
    ): String {
        // Uses the same preference and first-match rule as stripCallOutPrefix, but parses it with
        // Gson into List<String> and does not check whether call-out is allowed. If parsing fails,
        // the error is logged and the number is returned as given.
        val preferences = PreferenceStore.getPreferences(context)
        var prefixes: List<String>? = null
        val preferenceString = preferences.getStringLocked(
            "anonymousCalloutAllowedPrefixes", null
        )
        if (preferenceString != null && preferenceString.length != 0) {
            try {
                prefixes = com.google.gson.Gson().fromJson<List<String>>(
                    preferenceString,
                    object : TypeToken<List<String>>() {}.type
                ) as List<String>?
            } catch (exception: Exception) {
                Logger.d(
                    Pair.create("PhoneNumberUtilKt", "getAnonymousCallOutAllowedPrefixes"),
                    "VOIP",
                    "Error while parsing anonymousCallOutPrefixes from preferences :$exception"
                )
            }
        }
        if (prefixes != null && !prefixes.isEmpty()) {
            for (prefix in prefixes) {
                if (phoneNumber.startsWith(prefix, false)) {
                    return phoneNumber.substring(prefix.length)
                }
            }
        }
        return phoneNumber
    }


    /** return the region code of the given number in parameter
     *
     * @param number phone number with checked format
     * @return region code of number or null if number is invalid
     */
    @JvmStatic
    fun getRegionCode(number: String?): String? {
        // Returns null for blank or unparseable input. A plus sign is prepended when missing, so
        // the digits are read as an international number and no default region is needed.
        if (StringUtil.isBlank(number)) {
            Logger.w(
                Pair.create("PhoneNumberUtil", "getRegionCodeForNumber"),
                "PHONE", "internationalNumber is empty!"
            )
            return null
        }

        // assure the number is in international format in order to parse it
        val formattedNumber = if (!number!!.startsWith("+")) "+$number" else number
        try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            return phoneUtil.getRegionCodeForNumber(
                phoneUtil.parse(formattedNumber, "")
            )
        } catch (e: Exception) {
            Logger.d(
                Pair.create("PhoneNumberUtil", "getRegionCodeForNumber"),
                "PHONE",
                "Invalid phone number format $e"
            )
            return null
        }
    }

    /**
     * Format phone number entered into a readable one depending on the country code.
     *
     * @param context the application context
     * @param number  the number to format
     * @return the formated number or anonymous or numeric
     */
    @JvmStatic
    fun formatPhoneNumber(
        context: Context,
        number: String?
    ): String? {
        // Steps in order: blank gives null; anonymous in any case gives a localized string
        // resource; an account that does not use phone numbers gets the input back. Otherwise the
        // number is parsed and returned in NATIONAL format only when its calling code equals the
        // cached countryCode.
        if (StringUtil.isBlank(number)) {
            return null
        }
        // This trim drops every character up to U+0020, control characters included, so such
        // values also return null.
        if (number!!.trim { it <= ' ' }.isEmpty()) return null
        if ("anonymous".equals(
                number,
                ignoreCase = true
            )
        ) return context.getString(2132019250)

        if (!AccountManager.usePhoneNumbers(
                context
            )
        ) {
            return number
        }

        // checked number entered is a real phone number that can be formated
        val instance = PhoneNumberUtil.getInstance()
        var phoneNumber: Phonenumber.PhoneNumber? = null
        try {
            val phoneUtil = PhoneNumberUtil.getInstance()

            // obtain the country iso code from the preferences, or obtain it from
            // the sim card
            var countryCodeISO: String? =
                PreferenceStore.getPreferences(context).getStringLocked(
                    "local_country_iso",
                    ""
                )
            // The ISO region comes from local_country_iso, or else from the SIM's country,
            // uppercased and then saved into that preference. With neither source, parse receives
            // a null region. That still works because a plus sign is always prepended below.
            if (StringUtil.isBlank(countryCodeISO)) {
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                countryCodeISO = if (telephonyManager != null) telephonyManager.simCountryIso.uppercase(
                    Locale.ROOT
                ) else null
                if (!StringUtil.isBlank(countryCodeISO)) {
                    PreferenceStore.getPreferences(context)
                        .putString(
                            "local_country_iso",
                            countryCodeISO
                        )
                }
            }
            val numberToParse =
                if (!number.startsWith("+")) "+$number" else number
            phoneNumber =
                phoneUtil.parse(numberToParse, countryCodeISO)
        } catch (ignored: NumberParseException) {
        }

        // format the number to use national format only if the used country is the
        // same as the user country
        if (phoneNumber != null && instance.isValidNumber(
                phoneNumber
            )
        ) {
            // countryCode is resolved once per process. It comes from the ISO region through
            // getCountryCodeForRegion, which gives 0 for an unknown or null region. Failing that,
            // it takes the calling code of the first valid number formatted, which then counts as
            // the user's country for every later call.
            if (countryCode == 0) {
                var countryCodeISO: String? =
                    PreferenceStore.getPreferences(context).getStringLocked(
                        "local_country_iso",
                        ""
                    )
                if (StringUtil.isBlank(countryCodeISO)) {
                    val telephonyManager =
                        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    countryCodeISO =
                        if (telephonyManager != null) telephonyManager.simCountryIso.uppercase(
                            Locale.ROOT
                        ) else null
                    if (!StringUtil.isBlank(
                            countryCodeISO
                        )
                    ) PreferenceStore.getPreferences(context)
                        .putString("local_country_iso", countryCodeISO)
                }
                countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCodeISO)
                if (countryCode == 0) {
                    countryCode = phoneNumber.countryCode
                }
            }
            // Example: countryCode 33 and a parsed +33 number give national format. A number with
            // another calling code is returned exactly as the caller passed it, without the added
            // plus sign.
            if (countryCode > 0 && countryCode == phoneNumber.countryCode) {
                return instance.format(
                    phoneNumber,
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )
            }
        }
        return number
    }

    /**
     * Removes the "-dup" marker from a value ending with it
     */
    @JvmStatic
    fun removeDupSuffix(value: String?): String? {
        // replace removes every occurrence, not only the trailing one: a-dup-b-dup becomes a-b.
        return if (!StringUtil.isBlank(value) && value!!.endsWith("-dup")) {
            value.replace("-dup", "")
        } else value
    }

    /**
     * Sorted and comma separated group ids of the given contacts, empty if there is none
     */
    @JvmStatic
    fun getGroupIdsString(list: List<ContactItem>?): String {
        // The TreeSet sorts ids as strings and drops duplicates, so ids 10, 9, 10 give "10,9" in
        // lexical order. Null or empty input gives an empty string.
        if (list != null && !list.isEmpty()) {
            val groupIds = TreeSet<String>()
            for (contact in list) {
                groupIds.add(contact.groupId.toString())
            }
            return TextUtils.join(",", groupIds)
        }
        return ""
    }

    @JvmStatic
    fun getSupportedLocale(): Locale {
        // Keeps the default locale only when its language is one of ten listed: fr, es, pt, zh,
        // ko, de, hu, sk, nl or da. Any other language, English included, gets Locale.US.
        if (Locale.getDefault().language.equals(
                Locale.FRENCH.language
            ) || Locale.getDefault().language.equals(
                "es"
            ) || Locale.getDefault().language.equals(
                "pt"
            ) || Locale.getDefault().language.equals(
                Locale.CHINESE.language
            ) || Locale.getDefault().language.equals(
                Locale.KOREAN.language
            ) || Locale.getDefault().language.equals(
                Locale.GERMAN.language
            ) || Locale.getDefault().language.equals(
                "hu"
            ) || Locale.getDefault().language.equals(
                "sk"
            ) || Locale.getDefault().language.equals(
                "nl"
            ) || Locale.getDefault().language.equals(
                "da"
            )
        ) {
            Logger.d(
                Pair.create("LanguageUtil", "getLocaleDefaultSupported"),
                "APPLICATION",
                "Locale default time zone is used -> Locale is " + Locale.getDefault().toString()
            )
            return Locale.getDefault()
        }
        return Locale.US
    }

    /**
     * Index of the language of the current configuration, -1 if the language is not supported
     */
    @JvmStatic
    fun getLanguageIndex(resources: Resources): Int {
        // Maps the first configured locale to a fixed index. en_US gives 5, en_GB gives 4, and any
        // other English locale keeps 0. The listed languages give 1 to 14, compared by language
        // code only, so the country in es_ES or da_DA plays no part. Every other language gives
        // -1.
        val spanish = Locale("es", "ES")
        val portuguese = Locale("pt", "PT")
        val czech = Locale("cs", "CZ")
        val arabic = Locale("ar")
        val slovak = Locale("sk", "SK")
        val hungarian = Locale("hu", "HU")
        val dutch = Locale("nl", "NL")
        val danish = Locale("da", "DA")
        // Configuration.locales is a LocaleList, which needs API 24. Index 0 is the user's top
        // preference.
        val locales = Configuration(resources.configuration).locales
        var index = 0
        val current = locales.get(0)
        if (Locale.US == current) {
            index = 5
        } else if (Locale.UK == current) {
            index = 4
        } else if (Locale.ENGLISH.language != current.language) {
            index = when {
                Locale.FRENCH.language == current.language -> 1
                spanish.language == current.language -> 2
                portuguese.language == current.language -> 3
                Locale.CHINESE.language == current.language -> 6
                Locale.GERMAN.language == current.language -> 7
                Locale.KOREAN.language == current.language -> 8
                arabic.language == current.language -> 9
                czech.language == current.language -> 10
                slovak.language == current.language -> 11
                hungarian.language == current.language -> 12
                dutch.language == current.language -> 13
                danish.language == current.language -> 14
                else -> -1
            }
        }
        return index
    }

    /**
     * Action name of the messages broadcasts of the application
     */
    @JvmStatic
    fun getMessagesAction(): String {
        // The package name prefix makes the action unique to this application. Senders and
        // receivers must build it the same way.
        return SdkEnvironment.sdkState.context.packageName + ".SW_MESSAGES"
    }

    /** Hides the activity's soft keyboard (app.util.CommonUtil holds the logic). */
    @JvmStatic
    fun hideKeyboard(activity: android.app.Activity) = app.util.CommonUtil.hideKeyboard(activity)

    @JvmStatic
    fun hashString(input: String?): Int {
        // Objects.hash wraps its argument in an array, so the result is 31 + input.hashCode(), and
        // 31 for null, not input.hashCode() itself.
        return Objects.hash(input)
    }

    /**
     * Keeps the last four characters of the given value and masks the others with '*'
     */
    @JvmStatic
    fun maskNumber(number: String?): String {
        // null and values of four characters or fewer give an empty string rather than being
        // shown. Example: 123456 gives **3456.
        if (number != null && number.length > 4) {
            val mask = "*".repeat(number.length - 4)
            val visiblePart = number.substring(number.length - 4)
            return mask + visiblePart
        }
        return ""
    }

    /**
     * Returns a copy of the given columns with "category_name" appended
     */
    @JvmStatic
    fun appendCategoryName(columns: Array<Any?>): Array<Any?> {
        // Arrays.copyOf pads the new last slot with null, which is then filled. The input array is
        // left unchanged.
        val length = columns.size
        val extendedColumns = Arrays.copyOf(columns, length + 1)
        extendedColumns[length] = "category_name"
        return extendedColumns
    }


    /**
     * return the parsed group recipient string list from the users of a group map,
     * excluding the current phone
     *
     * @param map          map holding the group users list
     * @param callType     prearranged,ad-hoc ...etc
     * @param currentPhone phone of the account owner (itself)
     * @return String groupRecipients string
     */
    @JvmStatic
    fun resolveGroupUsers(
        context: Context?, map: Map<*, *>, callType: String?,
        currentPhone: String?
    ): String {
        // GroupUsersList may arrive as a plain list of numbers or, after Gson parsing of a JSON
        // object, as a LinkedTreeMap whose values are the numbers. Both forms are joined with
        // commas and passed to buildGroupRecipients. Any other type, an empty list, or a list
        // holding only the current phone gives an empty string.
        if (map["GroupUsersList"] is ArrayList<*>) {
            // The list branch removes currentPhone from the caller's own list, so the map passed
            // in is changed. Only the first equal entry is removed.
            val phoneNumbers =
                map["GroupUsersList"] as ArrayList<String?>?
            if (!StringUtil.isBlank(currentPhone) && null != phoneNumbers) {
                // if current user is added manually, remove it from list
                phoneNumbers.remove(currentPhone)
            }
            if (null != phoneNumbers && !phoneNumbers.isEmpty()) {
                return buildGroupRecipients(
                    context, TextUtils.join(",", phoneNumbers), callType
                )
            }
        } else if (map["GroupUsersList"] is LinkedTreeMap<*, *>) {
            val list = map["GroupUsersList"] as LinkedTreeMap<*, *>?
            val phoneNumbers = ArrayList<String>()
            if (null != list) {
                for (entry in list.entries) {
                    // Values must be strings; any other type throws ClassCastException. Entries
                    // with a null key, a blank value or a value equal to the current phone are
                    // skipped. Keys are not used otherwise.
                    val value = entry.value as String?
                    // if current user is added manually, do not include it in filter
                    if ((null != entry.key) && !StringUtil.isBlank(value) && value != currentPhone) {
                        phoneNumbers.add(entry.value as String)
                    }
                }
            }
            if (!phoneNumbers.isEmpty()) {
                return buildGroupRecipients(
                    context, TextUtils.join(",", phoneNumbers), callType
                )
            }
        }
        return ""
    }

    /**
     * return the parsed group recipient string list from a list of recipients,
     * keeping the current phone
     *
     * @param stringRecipients String receivers string to parse
     * @param callType         prearranged,ad-hoc ...etc
     * @return String groupRecipients with the whole phone number and group ID sorted and formatted
     */
    @JvmStatic
    fun buildAllGroupRecipients(
        stringRecipients: String?,
        callType: String?
    ): String {
        // Splits the recipients string into group ids and phone numbers and resolves them to
        // contacts and phones, keeping the current phone. For prearranged and prearrangedemergency
        // call types only the joined group ids are returned, or an empty string. Otherwise
        // BeaconIdFormatter combines numbers, separator and ids.
        var groupRecipients = ""
        if (!StringUtil.isBlank(stringRecipients)) {
            val result = RecipientUtil.parseGroupIdAndRecipient(stringRecipients)
            val resolvedContact: Pair<ArrayList<ContactItem?>?, ArrayList<PhoneItem?>?>? =
                RecipientUtil.retrieveGroupContactAndRecipient(
                    SdkEnvironment.sdkState.context, result
                )
            val listContacts = resolvedContact?.first
            val listPhones = resolvedContact?.second
            var groupContactIds =
                GeolocationSettings.joinGroupIds(listContacts)
            if (!StringUtil.isBlank(callType) && (callType!!.startsWith(
                    "prearranged:"
                ) || callType.startsWith(
                    "prearrangedemergency:"
                ))
            ) {
                return if (!StringUtil.isBlank(groupContactIds)) groupContactIds!! else groupRecipients
            }
            var phoneNumbers =
                GeolocationSettings.joinPhoneNumbers(listPhones)
            // A comma separator is used only when both parts are non-blank. Example: numbers a,b
            // with ids g1 get a comma; numbers alone or ids alone get an empty separator.
            val separatedNumbers = if (StringUtil.isBlank(phoneNumbers)) {
                phoneNumbers = ""
                ""
            } else {
                ","
            }
            var separator = ""
            if (StringUtil.isBlank(groupContactIds)) {
                groupContactIds = ""
            } else {
                separator = separatedNumbers
            }
            groupRecipients = BeaconIdFormatter.formatRecipients(
                phoneNumbers,
                separator,
                groupContactIds
            )
        }
        return groupRecipients
    }

    /**
     * return the parsed group recipient string list from a list of group recipient,
     * excluding the current phone
     *
     * @param context          is application context
     * @param stringRecipients String receivers string to parse
     * @param callType         prearranged,ad-hoc ...etc
     * @return String groupRecipients with the whole phone number and group ID sorted and formatted
     */
    @JvmStatic
    fun buildGroupRecipients(
        context: Context?,
        stringRecipients: String?,
        callType: String?
    ): String {
        // Same flow and separator rule as buildAllGroupRecipients, except the current phone is
        // taken out of the resolved phones before they are joined.
        var groupRecipients = ""
        if (!StringUtil.isBlank(stringRecipients)) {
            val result = RecipientUtil.parseGroupIdAndRecipient(stringRecipients)
            val resolvedContact: Pair<ArrayList<ContactItem?>?, ArrayList<PhoneItem?>?>? =
                RecipientUtil.retrieveGroupContactAndRecipient(
                    SdkEnvironment.sdkState.context, result
                )
            val listContacts = resolvedContact?.first
            val listPhones = resolvedContact?.second
            var groupContactIds =
                GeolocationSettings.joinGroupIds(listContacts)
            if (!StringUtil.isBlank(callType) && (callType!!.startsWith(
                    "prearranged:"
                ) || callType.startsWith(
                    "prearrangedemergency:"
                ))
            ) {
                return if (!StringUtil.isBlank(groupContactIds)) groupContactIds!! else groupRecipients
            }
            // remove current Phone MO from phone list
            if (null != listPhones) {
                // Removal relies on PhoneItem equality with the object from
                // getOrCreateCurrentPhone and drops only the first match. The passed context is
                // used only here; the lookups above use the SDK context.
                listPhones.remove(
                    PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
                )
            }
            var phoneNumbers =
                GeolocationSettings.joinPhoneNumbers(listPhones)
            val separatedNumbers = if (StringUtil.isBlank(phoneNumbers)) {
                phoneNumbers = ""
                ""
            } else {
                ","
            }
            var separator = ""
            if (StringUtil.isBlank(groupContactIds)) {
                groupContactIds = ""
            } else {
                separator = separatedNumbers
            }
            groupRecipients = BeaconIdFormatter.formatRecipients(
                phoneNumbers,
                separator,
                groupContactIds
            )
        }
        return groupRecipients
    }


    /**
     * Builds the display names of the given group contacts and phones, one per line
     *
     * @param contactIds   comma separated group ids
     * @param phoneNumbers space separated phone numbers
     */
    @JvmStatic
    fun getFormattedContactsDisplay(
        context: Context?,
        contactIds: String?,
        phoneNumbers: String?
    ): String {
        // Group contacts come first, each followed by CRLF. Phones follow, separated by CRLF with
        // none after the last, so a text with only contacts ends in CRLF. Ids are split on commas
        // and numbers on spaces, and entries not found are skipped. A non-blank list with a null
        // context throws through !!.
        var listPhones: MutableList<PhoneItem>? = null
        var listContacts: MutableList<ContactItem>? = null
        if (!StringUtil.isBlank(contactIds)) {
            for (id in contactIds!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                val contactItem =
                    ContactDataProvider.getInstance().getGroupContactByGroupId(context!!, id)
                if (contactItem != null) {
                    if (listContacts == null) {
                        listContacts = ArrayList()
                    }
                    listContacts.add(contactItem)
                }
            }
        }
        if (!StringUtil.isBlank(phoneNumbers)) {
            for (number in phoneNumbers!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }) {
                val phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(number)
                if (phoneItem != null) {
                    if (listPhones == null) {
                        listPhones = ArrayList()
                    }
                    listPhones.add(phoneItem)
                }
            }
        }
        val displayNames = StringBuilder()
        if (listContacts != null && !listContacts.isEmpty()) {
            for (contact in listContacts) {
                displayNames.append(
                    STWContactManager.getInstance().getDisplayNameForContactItem(
                        context,
                        contact
                    )
                )
                displayNames.append("\r\n")
            }
        }
        if (listPhones != null && !listPhones.isEmpty()) {
            for (i in listPhones.indices) {
                val phone = listPhones[i]
                val contactItem =
                    ContactDataProvider.getInstance().getContactBySystemContactId(
                        context!!, phone.systemContactId
                    )
                if (null != contactItem) {
                    // A phone shows its linked contact's display name only when that contact has a
                    // name. Otherwise it shows its international number.
                    if (!StringUtil.isBlank(contactItem.contactName)) {
                        displayNames.append(
                            STWContactManager.getInstance().getDisplayNameForContactItem(
                                context,
                                contactItem
                            )
                        )
                    } else {
                        displayNames.append(phone.internationalNumber)
                    }
                } else {
                    displayNames.append(phone.internationalNumber)
                }
                if (i < listPhones.size - 1) {
                    displayNames.append("\r\n")
                }
            }
        }
        return displayNames.toString()
    }

    /**
     * Check if the group of the given contact is one of the groups of the current phone contact
     */
    @JvmStatic
    fun isContactInGroup(
        context: Context?,
        contactItem: ContactItem?
    ): Boolean {
        // true when the contact's group id appears in the space-separated contactIds of the
        // contact linked to the current phone. A null item, a missing current phone or a missing
        // self contact gives false.
        if (contactItem == null) {
            return false
        }
        val phoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
        if (phoneItem != null) {
            val systemContactId = phoneItem.systemContactId
            val selfContact = ContactDataProvider.getInstance().getContactBySystemContactId(
                context!!, systemContactId
            )
            if (selfContact != null) {
                val listContactIds = selfContact.contactIds
                if (!StringUtil.isBlank(listContactIds)) {
                    val groupId = contactItem.groupId.toString()
                    val listContactIdsSepareted =
                        TextUtils.split(listContactIds, " ")
                    for (contactId in listContactIdsSepareted) {
                        if (contactId == groupId) return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Search in all groups if there is at least one contact belonging to the same group as the current user.
     */
    @JvmStatic
    fun isAnyContactInGroup(list: List<ContactItem?>?): Boolean {
        // Uses the SDK context and stops at the first contact whose group the current user belongs
        // to. Each check loads the current phone and self contact again.
        if (list != null && !list.isEmpty()) {
            for (contact in list) {
                if (isContactInGroup(
                        SdkEnvironment.sdkState.context, contact
                    )
                ) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun getSortType(type: Int, context: Context): Int {
        // sort_types holds a JSON object keyed by the type number as text, and values are cast to
        // Double before toInt. Example: {"3":2} with type 3 gives 2. A missing key or an empty
        // preference gives 0.
        val sortTypes = PreferenceStore.getPreferences(
            context
        ).getStringLocked("sort_types", "")
        val sortTypesMap: Map<*, *>?
        sortTypesMap = if (StringUtil.isBlank(sortTypes)) {
            HashMap<Any?, Any?>()
        } else {
            JsonHelper.fromJson(
                sortTypes,
                HashMap::class.java
            ) as Map<*, *>?
        }
        return if (sortTypesMap != null && sortTypesMap.containsKey(type.toString() + "")) {
            (sortTypesMap[type.toString() + ""] as Double).toInt()
        } else 0
    }


    /**
     * Sets an RTC wake up alarm, allowed while idle, at the given trigger time
     *
     * @param triggerAt   time in millis at which the alarm must trigger
     * @param alarmIntent to trigger
     */
    @JvmStatic
    fun setRtcWakeupAlarm(
        alarmManager: AlarmManager,
        triggerAt: Long,
        alarmIntent: PendingIntent
    ) {
        // From API 31 the alarm uses a 10-minute window starting at triggerAt, so it may fire up
        // to ten minutes late but needs no exact-alarm permission. Earlier versions fire exactly,
        // even in Doze. A SecurityException is logged and no alarm is set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val maxDelay =
                    TimeUnit.MINUTES.toMillis(10L)
                alarmManager.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt,
                    maxDelay,
                    alarmIntent
                )
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent
                )
            }
        } catch (exception: SecurityException) {
            Logger.e(
                Pair.create("AlarmUtil", "setRtcWakupAlarm"),
                "AUTOMATIC_DISCONNECT_ALARM",
                "Failed to setRtcWakupAlarm due to SecurityException: " + exception.message
            )
        }
    }

    /**
     * Sets an elapsed realtime wake up alarm after the given delay
     *
     * @param triggerAt     delay in millis after which the alarm must trigger
     * @param pendingIntent to trigger
     */
    @JvmStatic
    fun setElapsedRealtimeAlarm(
        alarmManager: AlarmManager,
        triggerAt: Long,
        pendingIntent: PendingIntent?
    ) {
        // triggerAt is a delay added to elapsedRealtime, so the alarm ignores wall-clock changes
        // and keeps counting in deep sleep. Example: 60000 fires one minute from now, or within
        // the following ten minutes from API 31. Below API 31 setExact is used, which, unlike the
        // RTC variant, is not allowed while idle. A null intent sets nothing.
        if (pendingIntent == null) {
            return
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val maxDelay =
                    TimeUnit.MINUTES.toMillis(10L)
                alarmManager.setWindow(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + triggerAt, maxDelay, pendingIntent
                )
            } else {
                alarmManager.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + triggerAt, pendingIntent
                )
            }
        } catch (exception: SecurityException) {
            Logger.e(
                Pair.create("AlarmUtil", "setElapsedRealtimeWakeupAlarm"),
                "AUTOMATIC_DISCONNECT_ALARM",
                "Failed to setElapsedRealtimeWakeupAlarm due to SecurityException: " + exception.message
            )
        }
    }

    /**
     * @param listContactIdsSeparated comma separated group ids
     * @return the group contacts found, null if the ids are empty
     */
    @JvmStatic
    fun getContactItems(
        context: Context?,
        listContactIdsSeparated: String?
    ): ArrayList<ContactItem>? {
        // Blank input gives null. Otherwise a list is returned, empty when no id matches, because
        // it is created before the match check. context must be non-null here.
        if (StringUtil.isBlank(listContactIdsSeparated)) {
            return null
        }
        var contactItems: ArrayList<ContactItem>? = null
        val listContactIds = listContactIdsSeparated!!.split(",".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        for (id in listContactIds) {
            val contactItem =
                ContactDataProvider.getInstance().getGroupContactByGroupId(context!!, id)
            if (contactItems == null) {
                contactItems = ArrayList()
            }
            if (contactItem != null) {
                contactItems.add(contactItem)
            }
        }
        return contactItems
    }


    /**
     * Get Bitmap image of the video found in filepath as parameter
     *
     * @param context Context
     * @param path    full file path
     * @param ext     extension of the video file
     * @return Bitmap containing the frame
     */
    @JvmStatic
    fun getVideoFrame(context: Context, path: String?, ext: String?): Bitmap? {
        // First tries a retriever that getMediaMetaDataRetriever builds over the stored file. If
        // that gives null, the file is decrypted into a temp file in the cache directory and the
        // frame is read from there. The retriever is released and the temp file deleted in every
        // case; an IOException gives null.
        if (StringUtil.isBlank(path)) {
            return null
        }

        val metaRetriever = SecureFileStorage().getMediaMetaDataRetriever(
            path!!, FileUtils.getStoredFileSize(path)
        )
        if (metaRetriever != null) {
            try {
                // getFrameAtTime(0) returns the sync frame closest to the start, or null when the
                // video cannot be decoded.
                return metaRetriever.getFrameAtTime(0)
            } finally {
                metaRetriever.release()
            }
        }


        try {
            val inputStream = SecureFileStorage().read(path!!)
            if (inputStream != null) {
                inputStream.use {
                    // ext only sets the temp file's suffix; a null ext gives the suffix .null.
                    val tempFile = File.createTempFile(
                        "videotemp",
                        "." + ext, context.cacheDir
                    )
                    val retriever = MediaMetadataRetriever()
                    try {
                        FileOutputStream(tempFile.path, false).use { outStream ->
                            FileUtils.copyStream(inputStream, outStream)
                        }
                        retriever.setDataSource(tempFile.path)
                        return retriever.getFrameAtTime(0)
                    } finally {
                        retriever.release()
                        FileUtils.deleteFileByPath(tempFile.path)
                    }
                }
            }
        } catch (ignore: IOException) {
        }

        return null
    }

    /**
     * Get the duration of the audio found in filepath as parameter
     *
     * @param path full file path
     * @param ext  extension of the audio file
     * @return the duration metadata, null if not found
     */
    @JvmStatic
    fun getAudioDuration(context: Context, path: String?, ext: String?): String? {
        if (StringUtil.isBlank(path)) {
            return null
        }

        // Same two-stage approach as getVideoFrame. The result is the duration metadata as a
        // string of milliseconds, or null.
        val metaRetriever = SecureFileStorage().getMediaMetaDataRetriever(
            path!!, FileUtils.getStoredFileSize(path)
        )
        if (metaRetriever != null) {
            try {
                return metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                metaRetriever.release()
            }
        }

        try {
            val inputStream = SecureFileStorage().read(path!!)
            if (inputStream != null) {
                inputStream.use {
                    val tempFile = File.createTempFile(
                        "audiotemp",
                        "." + ext, context.cacheDir
                    )
                    val retriever = MediaMetadataRetriever()
                    try {
                        FileOutputStream(tempFile.path, false).use { outStream ->
                            FileUtils.copyStream(inputStream, outStream)
                        }
                        retriever.setDataSource(tempFile.path)
                        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } finally {
                        retriever.release()
                        FileUtils.deleteFileByPath(tempFile.path)
                    }
                }
            }
        } catch (ignore: IOException) {
        }

        return null
    }

    /**
     * Resize a copy of the bitmap for the thumbnail by height and width, keeping the ratio,
     * until it fits in the maximum body size
     *
     * @param context     context to access the maximum body size
     * @param photoBitmap of the first unchanged bitmap
     * @return the resized bitmap
     */
    @JvmStatic
    fun resizeBitmapForThumbnail(
        context: Context,
        photoBitmap: Bitmap?
    ): Bitmap? {
        // Works on a copy, so the caller's bitmap is left as it is. The copy shrinks by a factor
        // of 1.2 per side until rowBytes × height fits getMaxBodySize. Example: an ARGB 1000×1000
        // bitmap (4,000,000 bytes) with an 8192-byte limit goes 833, 694, 578 and so on down to
        // 42×42, which is 7056 bytes.
        var initialBitmap: Bitmap? = null
        if (photoBitmap != null && !photoBitmap.isRecycled) {
            val maxThumbnailSize = getMaxBodySize(context)
            if (!photoBitmap.isRecycled) {
                // copy can fail and return null, for example when memory runs out. The loop is
                // then skipped and null is returned.
                initialBitmap = photoBitmap.copy(
                    photoBitmap.config ?: Bitmap.Config.ARGB_8888, photoBitmap.isMutable
                )
            }

            var resizedBitmap = initialBitmap
            while (null != resizedBitmap) {
                val imageSize =
                    if (!resizedBitmap.isRecycled) resizedBitmap.rowBytes * resizedBitmap.height else 0
                if (imageSize <= maxThumbnailSize) {
                    break
                }
                resizedBitmap = Bitmap.createScaledBitmap(
                    resizedBitmap, (resizedBitmap.width / 1.2)
                        .toInt(), (resizedBitmap.height / 1.2).toInt(), true
                )
            }
            // Only the first copy is recycled here, and only when scaling replaced it. The
            // returned bitmap belongs to the caller.
            if (null != initialBitmap && initialBitmap !== resizedBitmap) {
                initialBitmap.recycle()
            }
            System.gc()
            return resizedBitmap
        }
        Logger.d(
            Pair("BitmapHelper", "getDesiredThumbnailBitmap"), "APPLICATION",
            "resizedDimensionBitmap : bitmap is not valid!"
        )
        return null
    }

    /**
     * scale a bitmap to limit its height or width & keeping the ratio
     *
     * @param bitmap     the original bitmap to scale
     * @param finalWidth the width to not pass while scaling
     * @param maxHeight  the height to not pass while scaling
     * @return the scaled bitmap, null if the given bitmap is null
     */
    @JvmStatic
    fun scaleBitmap(
        bitmap: Bitmap?,
        finalWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        // Uses the smaller ratio so both limits hold, and it also enlarges bitmaps smaller than
        // both limits. Example: 2000×1000 into 500×500 gives factor 0.25 and a 500×250 result.
        if (null == bitmap) {
            return null
        }
        // get the scale ratio to respect
        val ratioWidth = finalWidth.toFloat() / bitmap.width
        val ratioHeight = maxHeight.toFloat() / bitmap.height
        val scaleFactor = Math.min(ratioWidth, ratioHeight)
        val result = Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scaleFactor)
                .toInt(), (bitmap.height * scaleFactor).toInt(), true
        )
        Logger.d(
            Pair.create("BitmapHelper", "scaleBitmapThumbnail"),
            "APPLICATION",
            "scaler - output - dst-width: " + result.width + ", dst-height: " + result.height
        )
        return result
    }

    /**
     * Method used compress a bitmap in a new CountingOutputStream
     *
     * @param bitmapThumbnail the bitmap we want to compress
     * @return CountingOutputStream received
     */
    @JvmStatic
    fun compressThumbnail(bitmapThumbnail: Bitmap?): CountingOutputStream? {
        // One JPEG pass at quality 90, with no size target. A null bitmap throws inside the try
        // and gives null.
        val initialStream =
            ByteArrayOutputStream()
        val countingOutputStream = CountingOutputStream(
            initialStream
        )
        return try {
            bitmapThumbnail!!.compress(
                Bitmap.CompressFormat.JPEG,
                90,
                countingOutputStream
            )
            countingOutputStream
        } catch (e: Exception) {
            FileUtils.closeQuietly(initialStream)
            FileUtils.closeQuietly(countingOutputStream)
            null
        }
    }

    /**
     * return the matrix associated to the EXIF orientation value
     *
     * @param orientation the integer orientation associated to a bitmap
     * @return matrix object
     */
    @JvmStatic
    fun getExifMatrix(orientation: Int): Matrix {
        // Builds the transform that undoes each EXIF orientation code; 1 and unknown codes give an
        // identity matrix. Code 0 maps to a 90 degree rotation, though rotateBitmap never passes
        // 0.
        val matrix = Matrix()
        when (orientation) {
            // 2 = flip horizontal
            2 -> matrix.setScale(-1f, 1f)

            // 3 = 180 rotation
            3 -> matrix.setRotate(180f)

            // 4 = 180 rotation then horizontal flip
            4 -> {
                matrix.setRotate(180f)
                matrix.postScale(-1f, 1f)
            }
            // 5 = 90 rotation then horizontal flip
            5 -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }
            // 6 = 90 rotation
            6 -> matrix.setRotate(90f)
            // 7 = -90 rotation then horizontal flip
            7 -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }
            // 8 = 270 rotation
            8 -> matrix.setRotate(-90f)
            0 -> matrix.setRotate(90f)
        }
        return matrix
    }

    /**
     * rotate a bitmap depending on a given orientation
     *
     * @param photoOrientation int orientation to apply to the bitmap
     * @param bitmap           Bitmap the bitmap to process
     * @return the rotated/flipped bitmap if rotating required, the original bitmap otherwise
     */
    @JvmStatic
    fun rotateBitmap(
        photoOrientation: Int,
        bitmap: Bitmap?
    ): Bitmap? {
        // photoOrientation is an EXIF code as returned by getExifOrientation, not the degrees from
        // getImageOrientation. The source bitmap is recycled when a new one is made, so callers
        // must not use it afterwards.
        var result: Bitmap = bitmap ?: return null
        if (photoOrientation > 0) {
            val bMatrix = getExifMatrix(photoOrientation)
            val exifBitmap =
                Bitmap.createBitmap(result, 0, 0, result.width, result.height, bMatrix, true)
            // createBitmap can return the same instance for an identity transform. Recycling only
            // a distinct source keeps the result valid.
            if (result !== exifBitmap) {
                result.recycle()
            }
            result = exifBitmap
        }
        return result
    }

    /**
     * return the EXIF orientation of the image if it has valid dimensions
     *
     * @return 3, 6 or 8 for a rotated image, 0 otherwise
     */
    @JvmStatic
    fun getExifOrientation(inputStream: InputStream): Int {
        // Flipped orientations (2, 4, 5, 7), and images whose ImageWidth or ImageLength tag is
        // missing or zero, give 0. The stream is read but not closed.
        try {
            val exifReader = ExifInterface(inputStream)
            val width = exifReader.getAttributeInt("ImageWidth", 0)
            val height = exifReader.getAttributeInt("ImageLength", 0)
            if (width != 0 && height != 0) {
                val orientation = exifReader.getAttributeInt("Orientation", 0)
                return if (orientation == 3 || orientation == 6 || orientation == 8) orientation else 0
            }
            return 0
        } catch (e: IOException) {
            Logger.e(
                Pair.create("BitmapHelper", "getExifOrientation"),
                "ATTACHMENT",
                "Error = $e"
            )
            return 0
        }
    }

    /**
     * return the orientation of the image resulted of an input stream
     * based on reading its Exif metadata
     *
     * @param inputStream InputStream to give to the EXIF extractor
     * @return int the value of the image orientation
     */
    @JvmStatic
    fun getImageOrientation(inputStream: InputStream?): Int {
        // Converts the EXIF code to clockwise degrees: 3 gives 180, 6 gives 90 and 8 gives 270.
        // Anything else, including a missing tag read as 1, gives 0. A null stream throws inside
        // the try and also gives 0.
        var photoOrientation = 0
        try {
            // Get photo orientation
            val exifInterface = ExifInterface(inputStream!!)
            val orientation = exifInterface.getAttributeInt("Orientation", 1)
            Logger.d(
                Pair("BitmapHelper", "getImageOrientation"),
                "APPLICATION",
                "Orientation Exif Code : '$orientation'"
            )
            if (orientation == 3) {
                photoOrientation = 180
            } else if (orientation == 6) {
                photoOrientation = 90
            } else if (orientation == 8) {
                photoOrientation = 270
            }
        } catch (ignore: Exception) {
        }
        Logger.d(
            Pair("BitmapHelper", "getImageOrientation"),
            "APPLICATION",
            ConfigurationLabelHelper.getLabel(
                "Orientation is ", photoOrientation
            )
        )
        return photoOrientation
    }

    /**
     * Build a file attachment from an uri
     *
     * @param context   Application context
     * @param uri       Incoming Uri with the file attached
     * @param mimeType  File mime-type if already known
     * @return The built BaseAttachment
     */
    @JvmStatic
    fun getFileAttachment(
        context: Context?,
        uri: Uri?,
        mimeType: String?
    ): BaseAttachment? {
        // The mime type is resolved in order: the given value, then the content resolver, then the
        // URL extension. It may still be null when it reaches ShareReceiveFileManager, which
        // builds the attachment. An EmptyStateException means no attachment could be built and
        // gives null.
        if (uri == null || context == null) {
            Logger.d(
                Pair.create("STWAttachmentUtil", "getFileAttachment"),
                "ATTACHMENT",
                "getFileAttachment : uri is empty"
            )
            return null
        }
        var mimeTypeVar = mimeType
        Logger.d(
            Pair.create("STWAttachmentUtil", "getFileAttachment"), "ATTACHMENT",
            "getFileAttachment : mimeType : $mimeTypeVar"
        )
        // If no mime type found before, check with contentResolver
        if (StringUtil.isBlank(mimeTypeVar)) {
            mimeTypeVar = context.contentResolver.getType(uri)
            Logger.d(
                Pair.create("STWAttachmentUtil", "getFileAttachment"),
                "ATTACHMENT", "getFileAttachment : mimeTypeFile with uri $mimeTypeVar"
            )
            // Try to get mime-type from the extension if not found with contentResolver
            if (StringUtil.isBlank(mimeTypeVar)) {
                // getFileExtensionFromUrl works on the URI string, so a content URI without an
                // extension in its last segment gives an empty result.
                val extension =
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                if (!StringUtil.isBlank(extension)) {
                    mimeTypeVar = MimeTypes.getMimeTypeFromExtension(extension)
                }
            }
            Logger.d(
                Pair.create("STWAttachmentUtil", "getFileAttachment"),
                "ATTACHMENT",
                "getFileAttachment : mimeTypeFile $mimeTypeVar"
            )
        }
        Logger.d(
            Pair.create("STWAttachmentUtil", "getFileAttachment"),
            "ATTACHMENT", "getFileAttachment : parse uri $uri"
        )
        val manager =
            ShareReceiveFileManager(
                context, uri, mimeTypeVar
            )
        return try {
            manager.retrieveFileAttachment()
        } catch (g: EmptyStateException) {
            Logger.w(
                Pair
                    .create("STWAttachmentUtil", "getFileAttachment"),
                "ATTACHMENT",
                "getFileAttachment : error to find attachment for uri $uri"
            )
            null
        }
    }

    /**
     * create an [AudioAttachment] object from an URI, or a file attachment if the file is not local
     */
    @JvmStatic
    fun getAudioFileAttachment(
        context: Context?,
        uri: Uri?
    ): BaseAttachment? {
        if (uri == null) {
            Logger.d(
                Pair.create("STWAttachmentUtil", "getAudioFileAttachment"),
                "ATTACHMENT",
                "getAudioFileAttachment : uri is empty"
            )
            return null
        }
        // When uri.path names an existing secure file, an AudioAttachment is built directly. It
        // gets empty album and artist and the last path segment as both file name and title.
        // Otherwise the URI counts as non-local and is passed to getFileAttachment with the mime
        // type derived from the extension.
        val absolutePath = uri.path
        val fileName =
            uri.lastPathSegment
        val mimeType = MimeTypes.getMimeTypeFromExtension(
            MimeTypeMap.getFileExtensionFromUrl(
                uri.toString()
            )
        )
        val audioFile = SecureFile.createSecureFile(absolutePath)
        if (audioFile == null || !audioFile.exists()) {
            // A null context matters only on this route, where getFileAttachment returns null for
            // it.
            return getFileAttachment(context, uri, mimeType)
        }
        val audioAttachment = AudioAttachment()
        audioAttachment.setAttachmentPath(absolutePath)
        audioAttachment.setAttachmentSize(FileUtils.getStoredFileSize(absolutePath))
        audioAttachment.setFileName(fileName)
        audioAttachment.setTitle(fileName)
        audioAttachment.setAlbum("")
        audioAttachment.setArtist("")
        audioAttachment.setMimeType(mimeType)
        return audioAttachment
    }

    /**
     * Reads a vCard file and returns the properties of its contacts as a JSON string
     *
     * @param path path of the vCard file
     * @return the JSON properties of the last contact, null if the file is missing
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getVCardAttachmentProperties(path: String?): String? {
        // firstName lives outside the loop and is reset after each contact, so a contact without
        // an N property never inherits the previous one's first name. The result is rebuilt for
        // each contact, and a file without any vCard entries gives an empty string.
        var firstName: String? = null
        if (StringUtil.isBlank(path)) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                "ATTACHMENT",
                "attachment path is null "
            )
            return null
        }
        val parser = VCardParser()
        val collector = VDataBuilder()
        if (!FileUtilImpl.isExist(path)) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                "ATTACHMENT",
                "attachment File not exist"
            )
            return null
        }
        // A read IOException is only logged here. The null content is then turned into the parse
        // failure below, which reaches the caller as a plain Exception.
        val content: String? = try {
            SecureFileStorage().readContent(path!!)
        } catch (e: IOException) {
            Logger.e(
                Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                e,
                "ATTACHMENT",
                "Error when read file!"
            )
            null
        }
        try {
            if (content == null) {
                Logger.e(
                    Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                    "ATTACHMENT",
                    "Could not parse vCard file:"
                )
                throw VCardException("Could not parse vCard file")
            }
            parser.parse(content, collector)
        } catch (e: VCardException) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                "ATTACHMENT",
                "VCardException occurred!"
            )
            throw Exception("Could not parse vCard file")
        } catch (e: Exception) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                "ATTACHMENT",
                "An Exception occurred!"
            )
            throw Exception("Could not parse vCard file")
        }
        var result = ""
        for (contact in collector.vNodeList) {
            val properties = contact.propList
            val phoneNumbers = ArrayList<String?>()
            var company: String? = null
            var jobTitle: String? = null
            var website: String? = null
            var email: String? = null
            var photo: ByteArray? = null
            var fullName: String? = null
            var lastName: String? = null
            for (property in properties) {
                if ("FN" == property.propName) {
                    fullName = property.propValue
                }
                if ("N" == property.propName) {
                    val nameValue = property.propValue
                    if (!StringUtil.isBlank(nameValue)) {
                        val nameParts = nameValue.split(";".toRegex())
                            .dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Only N values with at least two parts set the names: A;B gives firstName
                        // A and lastName B. Trailing empty parts are dropped, so "A;" sets
                        // neither.
                        if (nameParts.size >= 2) {
                            firstName = nameParts[0]
                            lastName = nameParts[1]
                        }
                    }
                }
                if ("ORG" == property.propName) {
                    company = property.propValue
                }
                if ("TITLE" == property.propName) {
                    jobTitle = property.propValue
                }
                // Phone numbers are de-duplicated by exact string. Every other field keeps its
                // last occurrence in the contact.
                if ("TEL" == property.propName && !phoneNumbers.contains(property.propValue)) {
                    phoneNumbers.add(property.propValue)
                }
                if ("EMAIL" == property.propName) {
                    email = property.propValue
                }
                if ("PHOTO" == property.propName) {
                    // PHOTO is decoded from Base64 text. Invalid Base64 throws an
                    // IllegalArgumentException that is not caught and leaves the function.
                    photo = Base64.decode(property.propValue.toByteArray(), Base64.DEFAULT)
                }
                if ("URL" == property.propName) {
                    website = property.propValue
                }
            }
            if (company != null) {
                // Semicolons are removed from company, job title, website and email, so A;B
                // becomes AB.
                company = company.replace(";", "")
            }
            if (jobTitle != null) {
                jobTitle = jobTitle.replace(";", "")
            }
            if (website != null) {
                website = website.replace(";", "")
            }
            if (email != null) {
                email = email.replace(";", "")
            }
            val photoPath: String
            if (photo != null) {
                // nameUUIDFromBytes is deterministic, so the same photo always maps to the same
                // file name and is overwritten rather than duplicated. A failed write is logged,
                // and the path still goes into the JSON.
                photoPath = AppStorage.getAttachmentsDir() + File.separator +
                        UUID.nameUUIDFromBytes(photo).toString() + "_thumb.jpg"
                try {
                    SecureFileStorage().write(photo, photoPath, false)
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                        "ATTACHMENT",
                        "Exception occurred!"
                    )
                }
            } else {
                photoPath = ""
            }
            val jsonObject = JSONObject()
            val mobileNumbers = JsonSerializer().toJson(phoneNumbers)
            try {
                jsonObject.put("contactName", fullName)
                jsonObject.put("contactFirstName", firstName)
                jsonObject.put("contactLastName", lastName)
                jsonObject.put("contactPhotoUri", photoPath)
                jsonObject.put("contactJobTitle", jobTitle)
                jsonObject.put("contactCompany", company)
                jsonObject.put("contactMobileNumber", mobileNumbers)
                jsonObject.put("contactEmail", email)
                jsonObject.put("contactWebsite", website)
                result = jsonObject.toString()
                firstName = null
            } catch (e: JSONException) {
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getVCardAttachmentPropertiesFromVCF"),
                    "ATTACHMENT",
                    e.message
                )
                firstName = null
            }
        }
        return result
    }

    /**
     * Decrypts the given source to a shared memory file, reusing a cached one, and opens a
     * proxy file descriptor on it
     */
    @JvmStatic
    @Throws(IOException::class)
    fun obtainMemoryFileDescriptor(
        fileCache: MemoryFileCache,
        cacheId: String,
        mode: Int,
        source: InputStream
    ): ParcelFileDescriptor? {
        // Under the cache's lock, a hit on cacheId adds one to the file's reference count. A miss
        // decrypts source into a new MemoryFile, caches it with count 2 and posts a TaskRunnable
        // for it on fileCache's handler after 2000 ms. source is read only on a miss. Each call
        // then opens its own proxy descriptor, and null is returned when there is no storage
        // manager.
        val cache = MemoryFileCache.cache
        var memoryFile: MemoryFile?
        synchronized(cache) {
            memoryFile = cache[cacheId] as MemoryFile?
            if (memoryFile != null) {
                val refCount = MemoryFileCache.refCounts[memoryFile] as AtomicInteger?
                refCount?.incrementAndGet()
                Logger.d(
                    Pair.create("ModernFileDescriptor", "obtainRefCountedMemoryFile"),
                    "FILE_DESCRIPTOR",
                    "Using cached memory file for $cacheId"
                )
            } else {
                Logger.d(
                    Pair.create("ModernFileDescriptor", "obtainRefCountedMemoryFile"),
                    "FILE_DESCRIPTOR",
                    "Decrypting to memory file for $cacheId"
                )
                memoryFile = MemoryFileCache.decryptToMemoryFile(source, mode)
                cache[cacheId] = memoryFile!!
                MemoryFileCache.refCounts[memoryFile!!] = AtomicInteger(2)
                val handler = fileCache.handler
                handler?.postDelayed(TaskRunnable(fileCache, cacheId, 27, memoryFile), 2000L)
            }
        }
        // Each call starts a new HandlerThread, and the proxy callback's reads and release run on
        // its looper. openProxyFileDescriptor needs API 26.
        val thread = HandlerThread("ProxyFileDescriptorHandlerThread")
        thread.start()
        val handler = Handler(thread.looper)
        val callback = MemoryFileProxyCallback(mode, memoryFile!!, fileCache, cacheId, handler)
        val storageManager = fileCache.storageManager
        return if (storageManager != null) storageManager.openProxyFileDescriptor(
            mode,
            callback,
            handler
        ) else null
    }


    @JvmStatic
    fun getVideoAttachmentFile(context: Context?, fileName: String?): File? {
        // Resolves fileName inside the attachments directory. null is returned when
        // validateFilePath reports the path as invalid.
        val attachmentFile =
            SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), fileName)
        if (!StringUtil.isBlank(attachmentFile.path)) {
            try {
                if (!SecureFileUtil.validateFilePath(
                        context,
                        attachmentFile.path, true
                    )) {
                    Logger.w(
                        Pair
                            .create("STWAttachmentUtil", "getVideoAttachment"),
                        "ATTACHMENT", "path not valid, symbolic link"
                    )
                    return null
                }
            } catch (ioException: IOException) {
                Logger.w(
                    Pair
                        .create("STWAttachmentUtil", "getVideoAttachment"),
                    "ATTACHMENT",
                    "IOException occurred"
                )
            }
        }
        return attachmentFile
    }

    /**
     * Builds a video attachment from a non local uri, with its extracted thumbnails
     */
    @JvmStatic
    fun getNonLocalVideoAttachment(context: Context, path: String): VideoAttachment? {
        // copyNonLocalFile returns null for media store URIs, so this builds attachments only for
        // other providers. The copied file becomes the attachment path, while the mime type is
        // read from the source URI, falling back to the attachment's default extension. Thumbnails
        // are generated synchronously before returning.
        val resultWrapper = copyNonLocalFile(context, path) ?: return null
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, Uri.parse(path))
        } catch (exception: Exception) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getNonLocalVideoAttachment"),
                "ATTACHMENT",
                " error enable to retrieve VideoAttachment!"
            )
            retriever.release()
            return null
        }
        val videoAttachment = VideoAttachment()
        val mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        retriever.release()
        videoAttachment.setMimeType(
            if (StringUtil.isBlank(mimeType)) MimeTypes.getMimeTypeFromExtension(
                videoAttachment.defaultExtension()
            ) else mimeType
        )
        videoAttachment.setFileName(resultWrapper.fileName as String?)
        videoAttachment.setAttachmentPath(resultWrapper.filePath as String?)
        videoAttachment.setAttachmentSize(FileUtils.getStoredFileSize(resultWrapper.filePath as String?))
        extractVideoThumbnails(context, videoAttachment)
        return videoAttachment
    }

    /**
     * Extract a video frame from video path video & it will insert in attachment after this operation
     * Should be called from a background thread only because CPU will be highly charged
     *
     * @param videoAttachment : the attachment which will be used
     */
    @JvmStatic
    fun extractVideoThumbnails(
        context: Context,
        videoAttachment: VideoAttachment
    ) {
        // Writes up to two JPEGs into the thumbnails directory. The full frame goes through
        // compressBitmap (quality 90, reduced toward 7800 bytes) as the big thumbnail. The
        // size-limited copy goes through compressThumbnail as the thumbnail. When there is no full
        // frame, nothing is written and no path is set.
        val thumbnailPair =
            extractVideoThumbnailPair(
                context,
                videoAttachment
            ) ?: return
        val extractedBigThumbnail =
            thumbnailPair.first
        if (extractedBigThumbnail != null) {
            // save bitmap into an image file
            val thumbnailBigVirtualFile = SecureFile.createSecureFile(
                AppStorage.getThumbnailsDir(),
                UUID.randomUUID().toString() + "_thumb.jpg"
            )
            if (thumbnailBigVirtualFile != null) {
                val bigThumbnailContent =
                    compressBitmap(90, extractedBigThumbnail)
                if (bigThumbnailContent != null) {
                    val bytes = bigThumbnailContent.bufferedData
                    FileUtils.closeQuietly(bigThumbnailContent)
                    if (bytes != null) {
                        try {
                            SecureFileStorage().write(
                                bytes,
                                thumbnailBigVirtualFile.path, false
                            )
                        } catch (e: IOException) {
                            Logger.e(
                                Pair(
                                    "STWAttachmentUtil",
                                    "extractVideoFrame"
                                ),
                                e, "ATTACHMENT", "Error when trying to write data"
                            )
                        } catch (e: GeneralSecurityException) {
                            Logger.e(
                                Pair(
                                    "STWAttachmentUtil",
                                    "extractVideoFrame"
                                ),
                                e, "ATTACHMENT", "Error when trying to write data"
                            )
                        }
                    }
                }
            }
            // The big frame can be recycled before the small one is used because
            // resizeBitmapForThumbnail always works on a copy, so the two are distinct bitmaps.
            extractedBigThumbnail.recycle()

            // Create Thumbnail file
            val extractedThumbnail =
                thumbnailPair.second
            if (extractedThumbnail != null) {
                // save bitmap into an image file
                val outputImageFileThumb = SecureFile.createSecureFile(
                    AppStorage.getThumbnailsDir(),
                    UUID.randomUUID().toString() + "_thumb.jpg"
                )
                if (outputImageFileThumb != null) {
                    val content = compressThumbnail(extractedThumbnail)
                    if (content != null) {
                        val bytes = content.bufferedData
                        FileUtils.closeQuietly(content)
                        if (bytes != null) {
                            try {
                                SecureFileStorage().write(
                                    bytes,
                                    outputImageFileThumb.path, false
                                )
                            } catch (e: IOException) {
                                Logger.e(
                                    Pair(
                                        "STWAttachmentUtil",
                                        "extractVideoFrame"
                                    ),
                                    e, "ATTACHMENT", "Error when trying to write data"
                                )
                            } catch (e: GeneralSecurityException) {
                                Logger.e(
                                    Pair(
                                        "STWAttachmentUtil",
                                        "extractVideoFrame"
                                    ),
                                    e, "ATTACHMENT", "Error when trying to write data"
                                )
                            }
                        }
                    }
                    extractedThumbnail.recycle()
                    videoAttachment.setThumbnailPath(outputImageFileThumb.absolutePath)
                }
            }
            if (thumbnailBigVirtualFile != null) {
                videoAttachment.setBigThumbnail(thumbnailBigVirtualFile.absolutePath)
            }
        }
    }

    /**
     * Method used to extract Bitmap from the video of the attachment
     *
     * @param videoAttachment video attachment
     * @return Pair of the video frame and of its copy resized for a thumbnail
     */
    @JvmStatic
    fun extractVideoThumbnailPair(
        context: Context,
        videoAttachment: VideoAttachment?
    ): Pair<Bitmap?, Bitmap?>? {
        // The video is decrypted into a cache temp file because ThumbnailUtils needs a plain file
        // path. first is the FULL_SCREEN_KIND frame and second is its copy sized by
        // resizeBitmapForThumbnail; second is null whenever first is. An IOException gives null.
        if (videoAttachment != null && !StringUtil.isBlank(videoAttachment.attachmentPath)) {
            try {
                val inputStream =
                    SecureFileStorage().read(videoAttachment.attachmentPath) ?: return null
                inputStream.use {
                    // store the video in a temporary file
                    val photoVFile = File.createTempFile(
                        "tmpFile",
                        "." + videoAttachment.getExtension(),
                        context.cacheDir
                    )
                    FileOutputStream(photoVFile).use { os ->
                        FileUtils.copyStream(inputStream, os)
                    }
                    val videoFrame = ThumbnailUtils.createVideoThumbnail(
                        photoVFile.path,
                        MediaStore.Images.Thumbnails.FULL_SCREEN_KIND
                    )
                    val resizedFrame = if (videoFrame != null) {
                        resizeBitmapForThumbnail(context, videoFrame)
                    } else null
                    FileUtils.deleteFileByPath(photoVFile.path)
                    return Pair.create(videoFrame, resizedFrame)
                }
            } catch (e: IOException) {
            }
        }
        return null
    }

    /**
     * Create a copy of the attachment to forward it, regenerating missing thumbnails and
     * copying the attachment files
     */
    @JvmStatic
    fun createAttachmentCopyToForward(
        context: Context,
        attachment: BaseAttachment?
    ): BaseAttachment? {
        // Works in three phases. First, missing or empty thumbnails of the stored attachment are
        // regenerated for types 1 and 2 and saved through AttachmentDataProvider. Next, the
        // forward copy is built with its ids and transfer type cleared. Last, its thumbnail,
        // attachment file, big thumbnail or low GIF frame is duplicated under a new UUID name, so
        // the copy owns its own files.
        if (attachment == null) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "createAttachmentCopyToForward"),
                "MESSAGE",
                "baseAttachment is null"
            )
            return null
        }
        Logger.d(
            Pair.create("STWAttachmentUtil", "createAttachmentCopyToForward"),
            "MESSAGE",
            "Create a copy of attachment : $attachment"
        )
        val values = ContentValues()
        val attachmentType = attachment.attachmentType
        if (attachmentType == 1) {
            // For type 1, decoded below as a bitmap, a thumbnail counts as present only when its
            // path is set, the file exists and its stored size is non-zero. Otherwise any leftover
            // file is deleted and a new thumbnail is made from the attachment.
            val hasThumbnail = !StringUtil.isBlank(attachment.thumbnailPath)
                    && FileUtilImpl.isExist(attachment.thumbnailPath)
                    && FileUtils.getStoredFileSize(attachment.thumbnailPath) != 0L
            if (!hasThumbnail) {
                FileUtils.deleteFileByPath(attachment.thumbnailPath)
                val attachmentPath = attachment.attachmentPath
                var bitmap: Bitmap? = null
                try {
                    bitmap = resizeBitmapForThumbnail(
                        context,
                        SecureFileStorage().read(attachmentPath).use { BitmapFactory.decodeStream(it) }
                    )
                } catch (e: IOException) {
                }
                if (bitmap != null) {
                    val thumbnailFile = FileUtils.getThumbnailFile(UUID.randomUUID().toString())!!
                    val content = compressBitmap(90, bitmap)
                    if (content != null) {
                        val bytes = content.bufferedData
                        FileUtils.closeQuietly(content)
                        if (bytes != null) {
                            try {
                                SecureFileStorage().write(bytes, thumbnailFile.path, false)
                                values.put("thumbnail_path", thumbnailFile.absolutePath)
                            } catch (e: IOException) {
                                Logger.e(
                                    Pair.create("STWAttachmentUtil", "createAttachmentCopyToForward"),
                                    e, "MESSAGE", "Error when trying to write data"
                                )
                            } catch (e: GeneralSecurityException) {
                                Logger.e(
                                    Pair.create("STWAttachmentUtil", "createAttachmentCopyToForward"),
                                    e, "MESSAGE", "Error when trying to write data"
                                )
                            }
                        }
                    }
                }
            }
        } else if (attachmentType == 2) {
            // For type 2, a zero-size thumbnail or big thumbnail is deleted and treated as
            // missing. Frames are extracted once, and only the missing one of the two is
            // regenerated.
            var hasThumbnail = !StringUtil.isBlank(attachment.thumbnailPath)
                    && FileUtilImpl.isExist(attachment.thumbnailPath)
            if (hasThumbnail && FileUtils.getStoredFileSize(attachment.thumbnailPath) == 0L) {
                FileUtils.deleteFileByPath(attachment.thumbnailPath)
                hasThumbnail = false
            }
            val videoAttachment = attachment as VideoAttachment
            var hasBigThumbnail = !StringUtil.isBlank(videoAttachment.bigThumbnail)
                    && FileUtilImpl.isExist(videoAttachment.bigThumbnail)
            if (hasBigThumbnail && FileUtils.getStoredFileSize(videoAttachment.bigThumbnail) == 0L) {
                FileUtils.deleteFileByPath(videoAttachment.bigThumbnail)
                hasBigThumbnail = false
            }
            if (!hasThumbnail || !hasBigThumbnail) {
                val thumbnailPair = extractVideoThumbnailPair(context, videoAttachment)
                if (thumbnailPair != null) {
                    val bigThumbnail = thumbnailPair.first
                    if (!hasBigThumbnail && bigThumbnail != null) {
                        val bigThumbnailFile = SecureFile.createSecureFile(
                            AppStorage.getThumbnailsDir(),
                            UUID.randomUUID().toString() + "_thumb.jpg"
                        )
                        if (bigThumbnailFile != null) {
                            val content = compressBitmap(90, bigThumbnail)
                            if (content != null) {
                                val bytes = content.bufferedData
                                FileUtils.closeQuietly(content)
                                if (bytes != null) {
                                    try {
                                        SecureFileStorage().write(bytes, bigThumbnailFile.path, false)
                                    } catch (e: IOException) {
                                        Logger.e(
                                            Pair.create("STWAttachmentUtil", "createAttachmentForUpload"),
                                            e, "MESSAGE", "Error when trying to write data"
                                        )
                                    } catch (e: GeneralSecurityException) {
                                        Logger.e(
                                            Pair.create("STWAttachmentUtil", "createAttachmentForUpload"),
                                            e, "MESSAGE", "Error when trying to write data"
                                        )
                                    }
                                    val extra = JsonObject()
                                    // The big thumbnail path is stored in the extra column as JSON
                                    // under the key big_thumabnail_path; readers must use that
                                    // exact key.
                                    extra.addProperty("big_thumabnail_path", bigThumbnailFile.absolutePath)
                                    values.put("extra", extra.toString())
                                }
                            }
                        }
                    }
                    val thumbnail = thumbnailPair.second
                    if (!hasThumbnail && thumbnail != null) {
                        val thumbnailFile = SecureFile.createSecureFile(
                            AppStorage.getThumbnailsDir(),
                            UUID.randomUUID().toString() + "_thumb.jpg"
                        )
                        if (thumbnailFile != null) {
                            val content = compressThumbnail(thumbnail)
                            if (content != null) {
                                val absolutePath = thumbnailFile.absolutePath
                                val bytes = content.bufferedData
                                FileUtils.closeQuietly(content)
                                if (bytes != null) {
                                    try {
                                        SecureFileStorage().write(bytes, absolutePath, false)
                                    } catch (e: IOException) {
                                        Logger.e(
                                            Pair.create("STWAttachmentUtil", "createAttachmentForUpload"),
                                            e, "MESSAGE", "Error when trying to write data"
                                        )
                                    } catch (e: GeneralSecurityException) {
                                        Logger.e(
                                            Pair.create("STWAttachmentUtil", "createAttachmentForUpload"),
                                            e, "MESSAGE", "Error when trying to write data"
                                        )
                                    }
                                    values.put("thumbnail_path", absolutePath)
                                }
                            }
                        }
                    }
                    bigThumbnail?.recycle()
                    thumbnail?.recycle()
                }
            }
        }
        // The row is updated and re-read by id only when something was regenerated, so the copy
        // carries the new thumbnail paths.
        val savedAttachment: BaseAttachment = if (values.size() != 0) {
            AttachmentDataProvider.getInstance().updateAttachment(context, attachment, values)
            AttachmentDataProvider.getInstance().getAttachmentById(attachment.attachmentId)
        } else {
            attachment
        }
        var copiedAttachment: BaseAttachment? = null
        val copyAttachmentFile: Boolean
        // Type 15 with a path is rebuilt through getAudioFileAttachment, which points at the same
        // file. The attachment file is therefore not duplicated. If that call returns null, the
        // plain copy is used, and the file is still not duplicated.
        if (savedAttachment.attachmentType == 15 && !StringUtil.isBlank(savedAttachment.attachmentPath)) {
            copiedAttachment = getAudioFileAttachment(
                context,
                Uri.fromFile(SecureFile.createSecureFile(savedAttachment.attachmentPath))
            )
            copyAttachmentFile = false
        } else {
            copyAttachmentFile = true
        }
        val forwardAttachment = copiedAttachment ?: savedAttachment.copy()
        // The copy keeps no server id and no attachment id, and its transfer type is 0.
        forwardAttachment.setServerId(null)
        forwardAttachment.setAttachmentId(null)
        forwardAttachment.setTransferType(0)
        Logger.d(
            Pair.create("STWAttachmentUtil", "createAttachmentCopyToForward"),
            "MESSAGE",
            "Create a copy of attachment thumbnail"
        )
        Logger.d(
            Pair.create("STWAttachmentUtil", "createCopyAttachments"),
            "ATTACHMENT",
            "attachment : $forwardAttachment"
        )
        val thumbnailPath = forwardAttachment.thumbnailPath
        if (FileUtilImpl.isExist(thumbnailPath)) {
            val sourceFile = SecureFile.createSecureFile(thumbnailPath)
            val targetFile = FileUtils.getThumbnailFile(UUID.randomUUID().toString())!!
            try {
                FileUtils.copyFile(sourceFile, targetFile)
                forwardAttachment.setThumbnailPath(targetFile.absolutePath)
                Logger.d(
                    Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                    "ATTACHMENT",
                    "loadMessageToForword : new thumbnail was created with path : " + targetFile.absolutePath
                )
            } catch (e: IOException) {
                Logger.e(
                    Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                    e, "ATTACHMENT", "Copy file failed"
                )
                // A failed copy deletes the partial target, and the copy keeps pointing at the
                // shared thumbnail.
                FileUtils.deleteFileByPath(targetFile.absolutePath)
            }
        }
        if (copyAttachmentFile) {
            val attachmentPath = forwardAttachment.attachmentPath
            // Only files inside app storage are duplicated, next to the source with a UUID name
            // and the same extension. Files outside it keep their path.
            if (FileUtilImpl.isExist(attachmentPath) && AppStorage.isInAppStorage(attachmentPath)) {
                val sourceFile = SecureFile.createSecureFile(attachmentPath)
                val newName = UUID.randomUUID().toString() + "." + FileUtils.getFileExtension(sourceFile.name)
                val newPath = "${sourceFile.parent}" + File.separator + newName
                try {
                    FileUtils.copyFile(sourceFile, SecureFile.createSecureFile(newPath))
                    forwardAttachment.setAttachmentPath(newPath)
                    Logger.d(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        "ATTACHMENT",
                        "new attachment path was created with path : $newPath"
                    )
                } catch (e: IOException) {
                    Logger.e(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        e, "ATTACHMENT", "Copy file failed"
                    )
                    FileUtils.deleteFileByPath(newPath)
                }
            }
        }
        if (forwardAttachment.attachmentType == 2) {
            val bigThumbnail = (forwardAttachment as VideoAttachment).bigThumbnail
            if (FileUtilImpl.isExist(bigThumbnail)) {
                val sourceFile = SecureFile.createSecureFile(bigThumbnail)
                val targetFile = FileUtils.getThumbnailFile(UUID.randomUUID().toString())!!
                try {
                    FileUtils.copyFile(sourceFile, targetFile)
                    forwardAttachment.setBigThumbnail(targetFile.absolutePath)
                    Logger.d(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        "ATTACHMENT",
                        "new big thumbnail was created with path : " + targetFile.absolutePath
                    )
                } catch (e: IOException) {
                    Logger.e(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        e, "ATTACHMENT", "Copy file failed"
                    )
                    FileUtils.deleteFileByPath(targetFile.absolutePath)
                }
            }
        } else if (forwardAttachment.attachmentType == 10) {
            val lowGifFramePath = (forwardAttachment as GifAttachment).lowGifFramePath
            if (FileUtilImpl.isExist(lowGifFramePath)) {
                val sourceFile = SecureFile.createSecureFile(lowGifFramePath)
                val newName = UUID.randomUUID().toString() + "." + FileUtils.getFileExtension(sourceFile.name)
                val newPath = "${sourceFile.parent}" + File.separator + newName
                try {
                    FileUtils.copyFile(sourceFile, SecureFile.createSecureFile(newPath))
                    forwardAttachment.setLowGifFramePath(newPath)
                    Logger.d(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        "ATTACHMENT",
                        "new low gif attachment path was created with path : $newPath"
                    )
                } catch (e: IOException) {
                    Logger.e(
                        Pair.create("STWAttachmentUtil", "createCopyAttachments"),
                        e, "ATTACHMENT", "Copy file failed"
                    )
                    FileUtils.deleteFileByPath(newPath)
                }
            }
        }
        return forwardAttachment
    }

    /**
     * Reads the calendar event of the ics file behind the given uri
     */
    @JvmStatic
    fun getCalendarEventFromUri(uri: Uri): CalendarEventModel? {
        // Validates the URI string and resolves the mime type the same way as getFileAttachment.
        // The file is then imported through ShareReceiveFileManager, its text read from secure
        // storage and parsed as iCalendar. After an EmptyStateException or a failed read,
        // parseIcsContent receives whatever content could be read, possibly null.
        var content: String? = null
        try {
            if (!SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context,
                    uri.toString(),
                    false
                )
            ) {
                return null
            }
        } catch (e: IOException) {
            Logger.w(
                Pair.create("getCalendarAttachmentFromURI", "getIcsDataFromUri"),
                "ATTACHMENT",
                e.message
            )
        }
        val sdkContext = SdkEnvironment.sdkState.context
        var type = sdkContext.contentResolver.getType(uri)
        if (StringUtil.isBlank(type)) {
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            if (!StringUtil.isBlank(extension)) {
                type = MimeTypes.getMimeTypeFromExtension(extension)
            }
        }
        val manager = ShareReceiveFileManager(sdkContext, uri, type)
        var attachmentPath: String
        try {
            val attachment = manager.retrieveFileAttachment() ?: return null
            attachmentPath = "${attachment.attachmentPath}"
        } catch (g: EmptyStateException) {
            Logger.w(
                Pair.create("getCalendarAttachmentFromURI", "getIcsDataFromUri"),
                "ATTACHMENT",
                g.message
            )
            attachmentPath = ""
        }
        try {
            content = SecureFileStorage().readText(SdkEnvironment.sdkState.context, attachmentPath)
        } catch (e: IOException) {
            Logger.w(
                Pair.create("getCalendarAttachmentFromURI", "getIcsDataFromUri"),
                "ATTACHMENT",
                e.message
            )
        }
        return CalendarEventModel.parseIcsContent(content)
    }

    @JvmStatic
    fun getGroupBusinessIds(listContact: List<ContactItem>?): String {
        // Each id gets the prefix group:, so ids 4 and 7 give group:4,group:7, in list order with
        // duplicates kept. Null or empty input is logged and gives an empty string.
        if (listContact != null && !listContact.isEmpty()) {
            val businessIds = ArrayList<String>()
            for (contact in listContact) {
                businessIds.add("group:" + contact.groupId)
            }
            return TextUtils.join(",", businessIds)
        }
        Logger.d(
            Pair
                .create("STWContactUtil", "getGroupBusinessIds"),
            "CONTACT",
            "error --> getGroupBusinessIds : listContact is empty"
        )
        return ""
    }

    @JvmStatic
    fun getAnonymousCallOutPrefixes(context: Context): List<*>? {
        // Reads the same preference as removeAnonymousPrefix but parses it as a raw List, so the
        // element types depend on JsonSerializer. null is returned for a blank preference or a
        // parse failure.
        val preferences = PreferenceStore.getPreferences(context)
        var prefixes: List<*>? = null
        val preferenceString = preferences.getStringLocked(
            "anonymousCalloutAllowedPrefixes", null
        )
        if (StringUtil.isBlank(preferenceString)) {
            return null
        }
        try {
            prefixes =
                JsonSerializer().fromJson(
                    List::class.java,
                    preferenceString
                ) as List<*>?

        } catch (exception: Exception) {
            Logger.d(
                Pair.create(
                    "PhoneNumberUtil",
                    "getAnonymousCallOutAllowedPrefixes"
                ),
                "VOIP",
                "Error while parsing anonymousCallOutPrefixes from preferences :$exception"
            )
        }
        return prefixes
    }


    /**
     * Remove the international prefix ("00" or "+") from a phone number
     *
     * @param context     , type:Context
     * @param phoneNumber , type : String
     * @return Phone Number
     */
    @JvmStatic
    fun stripCountryPrefix(
        context: Context,
        phoneNumber: String
    ): String {
        // At most one prefix is removed, and 00 is checked first: 0033 gives 33, +33 gives 33, and
        // 033 is left unchanged. Accounts that do not use phone numbers get the input back.
        if (!STWAccountManager.getInstance().usePhoneNumbers(context)) return phoneNumber
        val phonePrefix00 = "00"
        val phonePrefixPlus = "+"
        var phoneNumberVar = phoneNumber
        if (phoneNumberVar.startsWith(phonePrefix00)) {
            phoneNumberVar = phoneNumberVar.substring(phonePrefix00.length)
        } else if (phoneNumberVar.startsWith(phonePrefixPlus)) {
            phoneNumberVar = phoneNumberVar.substring(phonePrefixPlus.length)
        }
        return phoneNumberVar
    }


    @JvmStatic
    fun updateNoSimCardFlag(context: Context) {
        val simStatePresent: Boolean
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val simState = tm?.simState ?: 0

        if (simState == TelephonyManager.SIM_STATE_READY) simStatePresent = true else simStatePresent = false
        val isLTE = context.getPackageManager().hasSystemFeature("android.hardware.telephony.cdma")
        val isGSM = context.getPackageManager().hasSystemFeature("android.hardware.telephony.gsm")
        // A SIM counts as installed when it is READY on a GSM or CDMA device. A CDMA-only device
        // counts as installed even without a ready SIM. Example: a GSM-only device with no SIM
        // stores "true" in no_sim_card_installation.
        val hasSimCardInstallationVar = ((isGSM && simStatePresent)
                || (isLTE && simStatePresent) || isLTE && !isGSM)

        // The flag is stored as the text "true" or "false", the inverse of whether a SIM counts as
        // installed.
        PreferenceStore.getPreferences(context).putString(
            "no_sim_card_installation",
            (!hasSimCardInstallationVar).toString()
        )
        PreferenceStore.getPreferences(context).getBooleanLocked(
            "no_sim_card_installation",
            false
        )
    }


    /**
     * Method used to detect if the application has been whitelisted by users in battery saver feature of the device, based on Marshmallow support.
     */
    @JvmStatic
    fun isApplicationWhiteListedForMarshmallowDevice(context: Context): Boolean {
        // isIgnoringBatteryOptimizations needs API 23 and is true when this package has been
        // exempted from battery optimization. The result is logged before being returned.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isApplicationWhitelisted = powerManager.isIgnoringBatteryOptimizations(context.packageName)
        Logger.d(
            Pair("CompatibilityUtilImpl", "isApplicationWhiteListedForMarshmallowDevice"),
            "COMPATIBILITY", ConfigurationTextHelper.translate(
                "isApplicationWhiteListed = ", isApplicationWhitelisted
            )
        )
        return isApplicationWhitelisted
    }

    /** Whether this app is exempt from the battery optimizations (Doze) of the device. */
    @JvmStatic
    fun isIgnoringBatteryOptimizations2(context: Context): Boolean {
        // Same check as isApplicationWhiteListedForMarshmallowDevice, without the log.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Method used to detect if the android 6.0 + device is in idle mode or not.
     */
    @JvmStatic
    fun isDeviceIdleMode2(context: Context): Boolean {
        val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Reports whether the device is in Doze right now, not whether this app is exempt from it;
        // needs API 23.
        val isDeviceIdleMode = powerManager.isDeviceIdleMode
        Logger.d(
            Pair("CompatibilityUtilImpl", "isMarshmallowDeviceInIdleMode"),
            "COMPATIBILITY", ConfigurationTextHelper.translate(
                "isMarshmallowDeviceInIdleMode = ", isDeviceIdleMode
            )
        )
        return isDeviceIdleMode
    }


    @JvmStatic
    fun getMediaAttachmentDuration(
        context: Context,
        audioAttachment: BaseAttachment
    ): String? {
        // A blank path gives an empty string and a missing file gives null. Otherwise the result
        // is the duration in milliseconds from getAudioDuration. When that metadata is missing,
        // MediaPlayer's duration is used instead.
        if (StringUtil.isBlank(audioAttachment.attachmentPath)) {
            return ""
        }
        val secureFile = SecureFile.createSecureFile(audioAttachment.attachmentPath)
        if (secureFile != null && !secureFile.exists()) {
            return null
        }
        val duration: String?
        try {
            duration = getAudioDuration(
                context,
                audioAttachment.attachmentPath,
                audioAttachment.getExtension()
            )
        } catch (invalidAttachmentPath: IllegalArgumentException) {
            Logger.w(
                Pair.create("CompatibilityUtil", "getMediaAttachmentDuration"),
                "APPLICATION",
                "getMediaAttachmentDuration : the Attachment path is invalid or corrupt file!"
            )
            return null
        } catch (otherException: Exception) {
            Logger.w(
                Pair.create("CompatibilityUtil", "getMediaAttachmentDuration"),
                "APPLICATION",
                "getMediaAttachmentDuration : the Attachment path is invalid or corrupt file!"
            )
            return null
        }
        if (duration != null) {
            return duration
        }
        var playerDuration: String? = null
        // MediaPlayer.create returns null when the path cannot be prepared for playback, and the
        // result is then null.
        val mp = MediaPlayer.create(
            context,
            Uri.parse(audioAttachment.attachmentPath)
        )
        if (mp != null) {
            playerDuration = "" + mp.duration
            mp.release()
        }
        return playerDuration
    }

    /**
     * Copies a non local content file into the attachments directory
     *
     * @return the display name and the path of the copy, null for a local media file or on error
     */
    @JvmStatic
    fun copyNonLocalFile(
        context: Context,
        filePath: String
    ): ViewWrapper? {
        // media documents and media store content are handled as local files
        val localPrefixes = arrayOf("content://com.android.providers.media.documents/", "content://media/")
        // Media documents and media store URIs return null, and callers then take their own local
        // route. Any other URI is copied through the content resolver into the attachments
        // directory and written by SecureFileStorage. The name is a millisecond timestamp plus an
        // extension derived from the mime type.
        for (prefix in localPrefixes) {
            if (filePath.startsWith(prefix)) {
                return null
            }
        }
        val resultWrapper = ViewWrapper()
        try {
            val contentResolver = context.contentResolver
            val fileUri = Uri.parse(filePath)
            val mimeTypeVar = contentResolver.getType(fileUri)
            // The display name comes from the first row only; with no row, fileName stays unset.
            val cursor = contentResolver.query(fileUri, arrayOf("_display_name"), null, null, null)
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    resultWrapper.fileName = cursor.getString(0)
                }
                cursor.close()
            }
            val extension = MimeTypes.getExtensionFromMimeType(mimeTypeVar)
            val simpleTimeStampFormat = SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS",
                Locale.getDefault()
            )
            val nowDate = Date(System.currentTimeMillis())
            val uniqueFileName = simpleTimeStampFormat
                .format(nowDate) + "." + extension
            resultWrapper.filePath =
                AppStorage.getAttachmentsDir() + File.separator + uniqueFileName
            val inputStream = contentResolver.openInputStream(fileUri)
            val destFile = SecureFile.createSecureFile(resultWrapper.filePath as String?)
            if (destFile != null && inputStream != null) {
                inputStream.use {
                    SecureFileStorage().writeStream(SdkEnvironment.sdkState.context, inputStream, destFile.path, false)
                }
                return resultWrapper
            }
            // When the source stream or destination is missing, nothing is written and the unused
            // stream is closed.
            FileUtils.closeQuietly(inputStream)
            return null
        } catch (e: Exception) {
            Logger.w(
                Pair.create("STWAttachmentUtil", "getNonLocalFile"),
                "ATTACHMENT",
                "An Exception occurred!"
            )
            return null
        }
    }

    @JvmStatic
    fun getAudioAttachment(
        context: Context,
        path: String?
    ): AudioAttachment? {
        // Takes one of two routes. For non-media-store URIs, the file is copied by
        // copyNonLocalFile and described from its MediaMetadataRetriever tags. For media store
        // URIs, or when the retriever cannot read the copy, the audio row is queried by id and its
        // content copied into the attachments directory under a UUID name.
        if (StringUtil.isBlank(path)) {
            Logger.w(
                Pair.create(
                    "STWAttachmentUtilImpl",
                    "getAudioAttachment"
                ),
                "ATTACHMENT",
                "empty path"
            )
            return null
        }
        Logger.d(
            Pair.create(
                "STWAttachmentUtilImpl",
                "getAudioAttachment"
            ),
            "ATTACHMENT",
            "path = $path"
        )

        val resultWrapper = copyNonLocalFile(
            context, path!!
        )
        if (resultWrapper != null) {
            val retriever = MediaMetadataRetriever()
            var allowedPath = true
            try {
                retriever.setDataSource(resultWrapper.filePath as String?)
            } catch (exception: Exception) {
                Logger.w(
                    Pair.create("STWAttachmentUtil", "getNonLocalAudioAttachment"),
                    "ATTACHMENT",
                    "getNonLocalAudioAttachment : error enable to retrieve AudioAttachment!"
                )
                allowedPath = false
                retriever.release()
            }
            if (allowedPath) {
                val attachmentPathVar = resultWrapper.filePath as String?
                val verifiedFile = SecureFile.createSecureFile(attachmentPathVar)
                verifiedFile?.let { file ->
                    val audioAttachment = AudioAttachment()
                    audioAttachment.setAttachmentPath(file.absolutePath)
                    audioAttachment.setAttachmentSize(FileUtils.getStoredFileSize(file.absolutePath))
                    audioAttachment.setFileName(resultWrapper.fileName as String?)
                    var title: String? =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    if (StringUtil.isBlank(title)) {
                        title = resultWrapper.fileName as String?
                    }
                    audioAttachment.setTitle(title)
                    audioAttachment.setAlbum(
                        retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                    )
                    var artist: String? =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    // An artist of <unknown>, compared after trimming, is stored as an empty
                    // string.
                    if (StringUtil.equalsTrimmed(artist, "<unknown>")) artist = ""
                    audioAttachment.setArtist(artist)
                    audioAttachment.setMimeType(
                        retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    )
                    retriever.release()

                    // A blank mime type makes this route return null straight away, without trying
                    // the media store query below.
                    if (StringUtil.isBlank(audioAttachment.mimeType)) {
                        Logger.d(
                            Pair.create("STWAttachmentUtilImpl", "getAudioAttachment"),
                            "ATTACHMENT",
                            "getAudioAttachment error : mimeType is null!"
                        )
                        return null
                    }
                    return audioAttachment

                }
                retriever.release()
            }
        }

        val uri = Uri.parse(path)
        // The media id is the last path segment. For a segment containing audio, it is the part
        // after the colon of the document id, so a document id audio:42 gives 42.
        val subPath = path.substring(path.lastIndexOf('/') + 1)
        val mediaId = if (subPath.contains("audio")) {
            DocumentsContract.getDocumentId(uri).split(":".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            subPath
        }
        val contentResolver = context.contentResolver
        val safeUri = SecureUriUtil.safeUri(uri)
        val projection = arrayOf(
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_MODIFIED
        )
        val isNumericId: Boolean
        if (StringUtil.isBlank(mediaId)) {
            Logger.d(
                Pair.create("NumberUtil", "isNumericString"),
                "APPLICATION",
                "isNumericString : str is empty"
            )
            isNumericId = false
        } else {
            // Numeric ids query the external audio table. Other ids query the URI returned by
            // SecureUriUtil.safeUri, with the same _ID selection.
            isNumericId = mediaId.matches("[0-9]*".toRegex())
        }
        var matchingAudioAttachment: AudioAttachment? = null
        contentResolver.query(
            if (isNumericId) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI else safeUri,
            projection,
            MediaStore.Audio.AudioColumns._ID + "= ?",
            arrayOf(
                mediaId
            ),
            null
        )?.use { cursor ->
            if (cursor.moveToNext()) {
                val audioAttachment = AudioAttachment()
                matchingAudioAttachment = audioAttachment
                try {
                    // Each column is read in its own try, so a failing column only skips that
                    // field and logs.
                    audioAttachment.setTitle(cursor.getString(0))
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio title"
                    )
                }
                try {
                    audioAttachment.setAlbum(cursor.getString(1))
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio album"
                    )
                }
                try {
                    audioAttachment.setArtist(cursor.getString(2))
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio artist"
                    )
                }
                try {
                    // The size is the stored file size at the DATA column's path, not the SIZE
                    // column.
                    audioAttachment.setAttachmentSize(
                        FileUtils.getStoredFileSize(
                            cursor.getString(3)
                        )
                    )
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio path"
                    )
                }
                var displayName: String? = null
                try {
                    displayName = cursor.getString(4)
                    audioAttachment.setFileName(displayName)
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio file name"
                    )
                }
                try {
                    audioAttachment.setMimeType(
                        cursor.getString(5)
                    )
                } catch (exception: Exception) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "Can't find audio mimeType"
                    )
                }
                try {
                    // The content is copied from the URI passed in, not from the DATA path.
                    val inputStream = contentResolver.openInputStream(uri)

                    // Copy the attachment on the app's directory
                    val destName = UUID.randomUUID().toString() + "." + FileUtils.getFileExtension(displayName)
                    val targetAttachment = SecureFile.createSecureFile(
                        AppStorage.getAttachmentsDir(),
                        destName
                    )

                    if (!StringUtil.isBlank(targetAttachment.path)) {
                        try {
                            if (!SecureFileUtil.validateFilePath(
                                    context,
                                    targetAttachment.path, true
                                )) {
                                Logger.w(
                                    Pair.create(
                                        "STWAttachmentUtilImpl",
                                        "getAudioAttachment"
                                    ),
                                    "ATTACHMENT", "path not valid, symbolic link"
                                )

                                FileUtils.closeQuietly(inputStream)
                                return null
                            }
                        } catch (ioException: IOException) {

                            Logger.w(
                                Pair.create(
                                    "STWAttachmentUtilImpl",
                                    "getAudioAttachment"
                                ),
                                "ATTACHMENT", "IOException occurred"
                            )
                        }
                    }
                    // When openInputStream returns null, the attachment is returned without a
                    // path.
                    if (inputStream != null) {

                        inputStream.use {
                            SecureFileStorage().write(
                                inputStream,
                                targetAttachment.path, false
                            )
                        }
                        audioAttachment.setAttachmentPath(targetAttachment.absolutePath)
                    }
                } catch (ignore: GeneralSecurityException) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "FileNotFoundException or SecurityException or UnknowPathException occurred ignore = $ignore"
                    )
                    return null
                } catch (ignore: IOException) {
                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "FileNotFoundException or SecurityException or UnknowPathException occurred ignore = $ignore"
                    )
                    return null
                } catch (ignore: SecurityException) {

                    Logger.w(
                        Pair.create(
                            "STWAttachmentUtilImpl",
                            "getAudioAttachment"
                        ),
                        "ATTACHMENT", "FileNotFoundException or SecurityException or UnknowPathException occurred ignore = $ignore"
                    )
                    return null
                }
            }
        }
        // null when the query returned no cursor or no row.
        return matchingAudioAttachment
    }

    @JvmStatic
    fun <T> copyList(from: List<T>?): ArrayList<T>? {
        // Shallow copy: the elements are shared and only the list is new. null gives null.
        return from?.let { ArrayList(it) }

    }

    @JvmStatic
    fun toArrayList(from: List<*>?): ArrayList<Any?>? {
        return from?.let { ArrayList(it) }
    }


    @JvmStatic
    fun <T> copyToHashSet(from: Set<T>?): HashSet<T>? {
        // Shallow copy into a new HashSet; null gives null.
        return from?.let { HashSet(it) }

    }

    // The forms that callers use, joined to the members above where the logic stands.

    /** A shallow copy of the array (same component type). */
    @JvmStatic
    fun copyArray(from: Array<*>?): Array<*>? = from?.copyOf()

    @JvmStatic
    fun <T> copyToArrayList(from: Collection<T>?): ArrayList<T>? = from?.let { ArrayList(it) }

    /** Sets a wake-up alarm at this wall-clock time (see [setRtcWakeupAlarm]); no alarm manager, no alarm. */
    @JvmStatic
    fun setAlarm(alarmManager: AlarmManager?, triggerAt: Long, alarmIntent: PendingIntent) {
        if (alarmManager != null) setRtcWakeupAlarm(alarmManager, triggerAt, alarmIntent)
    }

    /**
     * Sets an exact wake-up alarm at this wall-clock time, also in Doze; where exact alarms are not
     * allowed (API 31+ without the permission) a wake-up alarm is set instead.
     */
    @JvmStatic
    fun setExactAlarm(alarmManager: AlarmManager?, triggerAt: Long, alarmIntent: PendingIntent) {
        if (alarmManager == null) return
        // canScheduleExactAlarms exists only from API 31, hence the version check before calling
        // it. Without the grant, the alarm falls back to setRtcWakeupAlarm's 10-minute window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            setRtcWakeupAlarm(alarmManager, triggerAt, alarmIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent)
        }
    }

    /** The battery charge level in percent. */
    @JvmStatic
    fun getBatteryLevel(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as android.os.BatteryManager
        // The level is read on demand, with no receiver registration. An unsupported property
        // gives a sentinel value instead of a percentage.
        return batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /** The group recipients of a session (see [resolveGroupUsers]). */
    @JvmStatic
    fun getGroupUsers(context: Context?, map: Map<*, *>, callType: String?, currentPhone: String?): String =
        resolveGroupUsers(context, map, callType, currentPhone)

    /**
     * Identical to getGroupUsers. Both forward to resolveGroupUsers, including its in-place
     * removal of currentPhone from a list value.
     */
    @JvmStatic
    fun buildSessionRecipient(context: Context?, map: Map<*, *>, callType: String?, currentPhone: String?): String =
        resolveGroupUsers(context, map, callType, currentPhone)

}
