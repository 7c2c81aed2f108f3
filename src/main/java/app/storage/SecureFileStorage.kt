/*
 * Implements the app's IOFileStrategy by sending every read and write through openEncryptedFile,
 * while existence and length checks use the plain File at the same path. Overloads without a
 * Context take it from SdkEnvironment.sdkState and delegate to writeStream, readText or
 * openInputStream. A non-append write deletes the file and writes it anew. An append reads the old
 * plaintext, deletes the file and writes back old plus new. Media access goes through
 * getEncryptedFileIfExists, and the CompletionCallback handlers do nothing.
 */
package app.storage

import android.content.Context
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.async.FileSizeReporter
import app.giphy.util.getEncryptedFileIfExists
import app.giphy.util.openEncryptedFile
import app.provider.ContentProviderHelper
import app.storage2.AppStorage
import app.storage2.MediaSource
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher
import core.SdkEnvironment
import app.scheduling.work.ActionResult
import java.io.FileInputStream
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.io.SequenceInputStream
import java.security.GeneralSecurityException

/**
 * The app's file strategy: every file is stored encrypted (an EncryptedFile keyed in the Android
 * keystore) and read back decrypted. R8 had merged library classes into this one (an SMS
 * retriever call, a Firebase component wrapper, a leak reporter with its release hook, a
 * KeyAgreement factory and an item counter); nothing in the project reached them and they were taken out.
 */
class SecureFileStorage : IOFileStrategy, CompletionCallback {

    /**
     * Returns null when nothing exists at the path; otherwise returns the decrypted stream from
     * openEncryptedFile, which the caller must close.
     */
    fun openInputStream(context: Context, path: String): FileInputStream? {
        if (!File(path).exists()) return null
        return openEncryptedFile(this, context, path).openFileInput()
    }

    fun writeStream(context: Context, sourceInputStream: InputStream, destinationFilePath: String, append: Boolean) {
        if (!append) {
            val file = SecureFile.createSecureFile(destinationFilePath)
            // Any existing file is deleted before the encrypted output is opened, so a non-append
            // write replaces the old content instead of extending it.
            if (file != null && file.exists()) { file.delete() }
            val output = openEncryptedFile(this, context, destinationFilePath).openFileOutput()
            // Copies in 4092-byte chunks; a 10,000-byte source may arrive as reads of 4092, 4092
            // and 1816, and totalSize sums only the counts actually read, here 10,000, which is
            // the size handed to FileSizeReporter.
            val buffer = ByteArray(4096 - 4)
            var bytesRead: Int
            var totalSize = 0L
            while (sourceInputStream.read(buffer).also { bytesRead = it } != -1) {
                output.write(buffer, 0, bytesRead)
                totalSize += bytesRead
            }
            output.close()
            FileSizeReporter.addFile(context, totalSize, destinationFilePath)
        } else {
            val file = SecureFile.createSecureFile(destinationFilePath)
            var oldDataStream: BufferedInputStream? = null
            // The old content is opened for decryption before the file is deleted, then read from
            // that already open stream while the new file is written at the same path.
            if (file != null && file.exists()) {
                oldDataStream = BufferedInputStream(openInputStream(context, destinationFilePath))
                file.delete()
            }
            // The old plaintext comes first, then the new source: old "abc" plus source "de" is
            // written back as "abcde"; with no prior file only the source is copied.
            val newDataStream: InputStream = if (oldDataStream != null) SequenceInputStream(oldDataStream, sourceInputStream) else sourceInputStream
            val input = BufferedInputStream(newDataStream)
            val output = BufferedOutputStream(openEncryptedFile(this, context, destinationFilePath).openFileOutput())
            val buffer = ByteArray(4096 - 4)
            var bytesRead2: Int
            // Closing input closes the SequenceInputStream and, through it, both the old stream
            // and the caller's source stream.
            input.use {
                while (input.read(buffer).also { bytesRead2 = it } != -1) {
                    output.write(buffer, 0, bytesRead2)
                }
            }
            oldDataStream?.close()
            output.close()
        }
    }

    fun readText(context: Context, sourceFilePath: String): String? {
        val dataFile = File(sourceFilePath)
        // Gives null for a missing or zero-length file without opening it.
        if (!dataFile.exists() || dataFile.length() == 0L) return null
        val unencryptedFile = openEncryptedFile(this, context, sourceFilePath).openFileInput()
        return unencryptedFile.use {
            val reader = BufferedReader(InputStreamReader(unencryptedFile))
            val text = StringBuilder()
            while (true) {
                // readLine strips \n, \r or \r\n and a \n is appended after every line, so stored
                // "a\r\nb" comes back as "a\nb\n", always with a trailing newline.
                val line = reader.readLine() ?: break
                text.append(line).append("\n")
            }
            reader.close()
            text.toString()
        }
    }

    override fun onCompletion(vCall: STWVCall) {
    }

    override fun onError(error: CallError) {
    }

    @Throws(IOException::class)
    override fun read(sourceFilePath: String): InputStream? {
        // The context comes from the shared SDK state rather than a parameter, so that state must
        // be set up before any overload without a Context is called.
        val context = SdkEnvironment.sdkState.context
        return openInputStream(context, sourceFilePath)
    }

    override fun readAsByteArray(sourceFilePath: String): ByteArrayInputStream? {
        val context = SdkEnvironment.sdkState.context

        if (File(sourceFilePath).exists()) {
            val secureInputStream = openEncryptedFile(this, context, sourceFilePath).openFileInput()
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(1024 * 4 - 4)
            var bytesRead: Int
            secureInputStream.use {
                while (secureInputStream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
            }

            // The decrypted bytes are decoded as UTF-8 and encoded again, so the returned stream
            // carries the file's text as UTF-8 bytes.
            return ByteArrayInputStream(output.toString("UTF-8")?.toByteArray(Charsets.UTF_8))
        }
        return null
    }

    override fun readContent(sourceFilePath: String): String? {
        val context = SdkEnvironment.sdkState.context
        return readText(context, sourceFilePath)
    }

    override fun readObject(context: Context, sourceFilePath: String, matcher: ValidatorClassNameMatcher?): Any? {
        // A missing file gives null; otherwise the whole object graph is read from the decrypted
        // stream, which use closes afterwards.
        return if (!File(sourceFilePath).exists()) {
            null
        } else {
            val secureInputStream = openEncryptedFile(this, context, sourceFilePath).openFileInput()
            secureInputStream.use {
                val inputStream = ValidatingObjectInputStream(secureInputStream)
                // A validator is registered only when a matcher is given, and readObject then runs
                // against it.
                if (matcher != null) { inputStream.validator(matcher) }
                inputStream.readObject()
            }
        }
    }

    override fun readString(sourceString: String): String? {
        return null
    }

    override fun write(sourceInputStream: InputStream, destinationFilePath: String, append: Boolean) {
        val context = SdkEnvironment.sdkState.context
        // Same replace or append rules as writeStream, with the SDK context.
        writeStream(context, sourceInputStream, destinationFilePath, append)
    }

    override fun writeObject(context: Context, any: Any, destinationFilePath: String) {
        val context2 = SdkEnvironment.sdkState.context
        val dataFile = SecureFile.createSecureFile(destinationFilePath)
        if (dataFile != null && dataFile.exists()) { dataFile.delete() }
        // The output is opened with the SDK environment's context after any existing file at the
        // path is deleted.
        val secureOutputStream = openEncryptedFile(this, context2, destinationFilePath).openFileOutput()
        // ObjectOutputStream writes its serialization header to the encrypted stream on
        // construction, then the object graph, and closing it closes secureOutputStream as well.
        val objectOutputStream = ObjectOutputStream(secureOutputStream)
        objectOutputStream.use {
            objectOutputStream.writeObject(any)
            objectOutputStream.close()
            secureOutputStream.close()
        }
    }

    override fun writeString(sourceString: String): String? {
        return null
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    override fun write(sourceContent: String, destinationFilePath: String, append: Boolean) {
        val context = SdkEnvironment.sdkState.context
        if (append) {
            val file = SecureFile.createSecureFile(destinationFilePath)
            var existingContent: String? = null
            if (file != null && file.exists()) {
                // An empty existing file is taken as "" without being opened, so the
                // append starts from nothing.
                existingContent = if (file.length() == 0L) "" else openEncryptedFile(this, context, destinationFilePath).openFileInput().use { InputStreamReader(it).readText() }
                // The file is deleted only after its whole text has been read into memory, then
                // recreated below with the combined text, e.g. existing "ab" plus "cd" gives
                // "abcd".
                file.delete()
            }
            val existing = existingContent ?: ""
            val secureOutputStream = openEncryptedFile(this, context, destinationFilePath).openFileOutput()
            val bufferedWriter = BufferedWriter(OutputStreamWriter(secureOutputStream))
            // The old text is written back as it was, followed by the new content.
            bufferedWriter.write(existing + sourceContent)
            bufferedWriter.close()
            secureOutputStream.close()
        } else {
            val dataFile = SecureFile.createSecureFile(destinationFilePath)
            if (dataFile != null && dataFile.exists()) { dataFile.delete() }
            val secureOutputStream = openEncryptedFile(this, context, destinationFilePath).openFileOutput()
            val writer = java.io.OutputStreamWriter(secureOutputStream)
            writer.write(sourceContent)
            writer.close()
            secureOutputStream.close()
            // Reports the UTF-8 byte length, not the character count: "héllo" is 5 characters but
            // 6 bytes.
            FileSizeReporter.addFile(context, sourceContent.toByteArray(Charsets.UTF_8).size.toLong(), destinationFilePath)
        }
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    override fun write(sourceBytes: ByteArray, destinationFilePath: String, append: Boolean) {
        // The bytes are wrapped in a stream and handed to writeStream, so the same
        // delete-then-write and append rules apply; use closes the wrapper afterwards.
        val inputStream = ByteArrayInputStream(sourceBytes)
        inputStream.use {
            val context = SdkEnvironment.sdkState.context
            writeStream(context, inputStream, destinationFilePath, append)
        }
    }

    override fun getMediaDataSource(context: Context, mediaUri: Uri, fileSize: Long): MediaDataSource? {
        // Only match codes 1 to 21 inclusive are served; any other code, or a URI whose file path
        // can't be resolved, gives null.
        return when (ContentProviderHelper.matchUri(mediaUri)) {
            in 1..21 -> {
                val mediaPath = ContentProviderHelper.getFilePath(context, mediaUri)
                if (mediaPath != null) {
                    // The passed context is used only to resolve the path; the encrypted source is
                    // opened with the SDK context.
                    getEncryptedFileIfExists(this, SdkEnvironment.sdkState.context, mediaPath, fileSize)
                } else null
            }
            else -> null
        }
    }

    override fun getMediaMetaDataRetriever(mediaFilePath: String, fileSize: Long): MediaMetadataRetriever? {
        val context = SdkEnvironment.sdkState.context
        val mediaSource: MediaSource? = getEncryptedFileIfExists(this, context, mediaFilePath, fileSize)
        if (mediaSource != null) {
            // The retriever reads through the decrypting MediaSource; the caller receives it and
            // must release it.
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(mediaSource)
            return retriever
        }
        return null
    }

    override fun getRootDirectoryPath(context: Context): String {
        val context2 = SdkEnvironment.sdkState.context
        // getDir with mode 0 (Context.MODE_PRIVATE) returns a private directory under the app's
        // data folder; mkdirs covers the case where it is still missing.
        val base = context2.getDir("SecureSmartMS_V2", 0)
        if (!base.exists()) { base.mkdirs() }
        return base.path
    }

    companion object {
        /**
         * Shared slot that starts as null, so readers must handle null until a caller assigns it.
         */
        var instance: SecureFileStorage? = null

        /** The data files of the process's call-process fields ("<process folder>/callprocesses"), or null. */
        @JvmStatic
        fun getCallProcessFiles(processUUID: String): List<File>? =
            SecureFile.createSecureFile(AppStorage.getProcessFolderPath(processUUID), "callprocesses")?.listFiles()?.toList()

        /**
         * Wraps the message in an error ActionResult built by ActionResult.error, passing the
         * context through as given.
         */
        fun error(context: Any?, message: String): ActionResult<Any?> {
            return ActionResult.error(context, message)
        }
    }
}
