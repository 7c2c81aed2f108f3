/*
 * Stores files, strings and serialized objects encrypted with AES-CTR under one attachment secret,
 * and reads them back through decrypting streams. getInstance builds the singleton once and fills
 * the shared companion key from preferences: it moves a plain-stored secret to sealed storage,
 * unseals a sealed one, or creates a random one. The public read and write methods call
 * getInstance before they touch key. Every encrypting path takes a fresh cipher from
 * createEncryptCipher, and reads decrypt from keystream offset 0 through ContactsUpdater.
 * Instance-level locking on the singleton keeps the shared digest and the cipher setup from
 * interleaving between threads.
 */
package app.ui

import android.content.Context
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Pair
import app.media2.ByteArrayHolder
import app.media2.CodecString
import bluetooth.BluetoothStateManager
import app.giphy.util.ContactsUpdater
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.crypto.logger.Logger
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher
import core.SdkEnvironment
import app.util.BitmapUtils
import com.dormeren.smartms.lib.logger.LogSink
import app.storage2.MediaSource
import preferences.PreferenceHelper
import app.provider.ContentProviderHelper
import serialization.BytesPair
import app.http2.HttpResult
import app.media.CountingOutputStream
import app.media.FileUtils
import app.util.FileUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.DigestInputStream
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import javax.crypto.NoSuchPaddingException
import javax.net.ssl.HttpsURLConnection

open class SecureFileStrategy : IOFileStrategy, CompletionCallback {
    companion object {
        var instance : SecureFileStrategy ?= null;
        /**
         * The attachment secret used by every method. It is null until getInstance finishes its
         * setup, and each key!! reached before that throws NullPointerException.
         */
        var key : ByteArrayHolder ?= null
        /**
         * A SHA-256 MessageDigest that the first write creates and later writes reuse while
         * holding the instance lock.
         */
        var digest : MessageDigest? = null

        /**
         * Returns true for an empty argument list or when any argument is null; isAnyNull(a, null)
         * gives true. The public methods use it to return early instead of throwing.
         */
        fun isAnyNull(vararg items: Any?): Boolean {
            return items.isEmpty() || items.any { it == null }
        }

        /**
         * The attachment encryption cipher: AES/CTR from block 0 (an all-zero IV), keyed with the
         * HMAC-SHA256 of no data under the held secret, the key and IV that
         * ContactsUpdater.createCtrCipher derives to decrypt from position 0. A fresh cipher for
         * every stream, so concurrent writes do not share its state.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createEncryptCipher(keyHolder: ByteArrayHolder): Cipher {
            val hmac = Mac.getInstance(AlgorithmConstants.HMAC_SHA_256)
            hmac.init(SecretKeySpec(keyHolder.getData(), AlgorithmConstants.HMAC_SHA_256))
            val cipher = Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_CTR_NO_PADDING)
            // The 32-byte HMAC-SHA256 result sets the AES key length, so the cipher is AES-256.
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(hmac.doFinal(), AlgorithmConstants.ALGORITHM_AES),
                IvParameterSpec(ByteArray(16), 0, 16)
            )
            return cipher
        }

        /**
         * Lazily builds the strategy and loads the key; calls are serialized, so the setup runs
         * once.
         */
        @Synchronized
        fun getInstance(context: Context): SecureFileStrategy? {
            // Only the first successful call does the setup; later calls return the cached
            // instance whatever context they pass. If setup throws, instance stays null and the
            // next call tries again.
            if (instance == null) {
                val secureFileStrategy = SecureFileStrategy()
                val attachmentSecretInstance = AttachmentSecretHolder.getInstance(context)
                // Locking on the holder serializes loading or creating the secret with any other
                // code that locks the same holder object.
                val secret = synchronized(attachmentSecretInstance) {
                    // Preferences are read only while the holder caches no secret.
                    if (attachmentSecretInstance.second as ByteArrayHolder? == null) {
                        val unencryptedSecret = PreferenceHelper.getInstance(attachmentSecretInstance.first as Context).getString("pref_attachment_unencrypted_secret", null)
                        val encryptedSecret = PreferenceHelper.getInstance(attachmentSecretInstance.first as Context).getString("pref_attachment_encrypted_secret", null)
                        // When both entries exist, the plain one wins. It is sealed and then
                        // cleared, so a later cold start with an empty holder takes the encrypted
                        // branch.
                        if (unencryptedSecret != null) {
                            // move a plain stored secret to its encrypted form
                            val storedContext = attachmentSecretInstance.first as Context
                            val serializer = ByteArrayHolder.serializer
                            val holder =
                                serializer.fromJson(ByteArrayHolder::class.java, unencryptedSecret) as ByteArrayHolder
                            // The secret's JSON bytes are sealed by BitmapUtils.encrypt and stored
                            // as BytesPair JSON. The encrypted branch below reverses these same
                            // steps.
                            val sealed = BitmapUtils.encrypt(serializer.toJson(holder).toByteArray())
                            PreferenceHelper.getInstance(storedContext).putString("pref_attachment_encrypted_secret",
                                BytesPair.gson.toJson(sealed))
                            // The plain entry is removed only after the sealed copy has been
                            // stored.
                            PreferenceHelper.getInstance(storedContext).putString("pref_attachment_unencrypted_secret", null)
                            attachmentSecretInstance.second = holder
                        } else if (encryptedSecret != null) {
                            val sealed = BytesPair.gson.fromJson(
                                encryptedSecret, BytesPair::class.java)
                            // String(ByteArray) rebuilds the JSON using the platform default
                            // charset, which is UTF-8 on Android.
                            val json = String(BitmapUtils.decrypt(sealed))
                            attachmentSecretInstance.second =
                                ByteArrayHolder.serializer.fromJson(ByteArrayHolder::class.java, json) as ByteArrayHolder
                        } else {
                            // no stored secret yet: create a random one
                            val storedContext = attachmentSecretInstance.first as Context
                            // This makes 32 random bytes. The new secret goes into the plain
                            // entry, so the next cold start moves it to the encrypted entry.
                            val random = SecureRandom()
                            val bytes = ByteArray(32)
                            random.nextBytes(bytes)
                            val holder = ByteArrayHolder()
                            holder.data = bytes.clone()
                            PreferenceHelper.getInstance(storedContext).putString("pref_attachment_unencrypted_secret",
                                ByteArrayHolder.serializer.toJson(holder))
                            attachmentSecretInstance.second = holder
                        }
                    }
                    attachmentSecretInstance.second as ByteArrayHolder?
                }
                // key is set before instance, and both happen under the method lock, so a caller
                // that sees instance also sees key.
                key = secret
                instance = secureFileStrategy
            }
            return instance
        }


    }



    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun createCipher(transformation: String?, provider: Provider?): Any {
        // With no provider, the installed providers are searched in order. Otherwise the given
        // provider must supply the transformation, or NoSuchAlgorithmException is thrown. The
        // result is typed Any, so callers cast it.
        return if (provider == null) Cipher.getInstance(transformation) else Cipher.getInstance(transformation, provider)
    }

    fun release(resource: Any?) {
        // null is a no-op. A non-null value that is not Closeable makes this cast throw
        // ClassCastException.
        val closeable = resource as Closeable?
        try {
            closeable?.close()
        } catch (e: IOException) {
            // ignored on release
        }
    }

    fun log(level: Int, payload: Serializable?) {
        // For levels 6 to 8 the payload must be a Throwable or null, otherwise the cast throws
        // ClassCastException.
        if (level == 6 || level == 7 || level == 8) {
            // error levels carry a Throwable, which is not used further
            val throwable = payload as Throwable?
        }
    }



    /**
     * Returns null for a null path. Otherwise it checks the path with FileUtils.checkPath and
     * returns a stream that decrypts the file from its first byte; the caller must close it.
     */
    override fun read(property: String?): InputStream? {
        if (isAnyNull(property)) {
            return null
        }

        val attachmentSecretInstance = getInstance(SdkEnvironment.sdkState.context)
        FileUtils.checkPath(property)
        // openAttachmentStream opens attachmentFile.value, so the path wrapped here is the file
        // that is read.
        val attachmentFile = CodecString(property, 0)

        val stream: InputStream = attachmentSecretInstance!!.openAttachmentStream(attachmentFile)
        return stream
    }

    /**
     * Returns null for every path.
     */
    override fun readAsByteArray(property: String): ByteArrayInputStream?{
        return null
    }

    /**
     * Opens the stream the same way read does, then returns all of it as a String.
     */
    override fun readContent(property: String?): String? {
        if (isAnyNull(property)) {
            return null
        }
        val attachmentSecretInstance = getInstance(SdkEnvironment.sdkState.context)

        FileUtils.checkPath(property)
        val attachmentFile = CodecString(property, 0)

        val stream: InputStream = attachmentSecretInstance!!.openAttachmentStream(attachmentFile)

        // use closes the decrypting stream even when reading throws.
        stream.use {
              return FileUtils.readToString(it)
            }
    }

    /**
     * isDispatch is passed on as append: true continues an existing encrypted file, and false
     * rewrites it from byte 0. The caller keeps ownership of the input stream, which is not closed
     * here.
     */
    override fun write(file: InputStream?, property: String?, isDispatch: Boolean) {
        if (isAnyNull(file, property)) {
            return
        }
        val parent: File = File(property)
        // mkdirs returns false both on failure and when the folder already exists, so isDirectory
        // tells the two apart. IOException is thrown only for a missing folder that cannot be
        // created.
        if (parent.parentFile != null) {
            val parentFile: File = parent.parentFile
            if (!parentFile!!.mkdirs() && !parentFile.isDirectory) {
                throw IOException(StringFormatter.format(parentFile, "Destination '", "' directory cannot be created"))
            }
        }
        getInstance(SdkEnvironment.sdkState.context)!!.encryptToFile(file!!, property!!, isDispatch)
    }

    override fun writeString(property: String?): String? {
        if (isAnyNull(property)) {
            return null
        }
        // The text is encrypted as its UTF-8 bytes with a fresh cipher from offset 0, and
        // encryptToString's result is returned instead of a file being written.
        ByteArrayInputStream(property!!.toByteArray(StandardCharsets.UTF_8)).use {
            return  getInstance(SdkEnvironment.sdkState.context)!!.encryptToString(it)
        }
    }

    override fun write(byteArray: ByteArray?, property: String?, isDispatch: Boolean) {
        if (isAnyNull(byteArray, property)) {
            return
        }
        val parent: File = File(property)
        if (parent.parentFile != null) {
            val parentFile: File = parent.parentFile
            if (!parentFile!!.mkdirs() && !parentFile.isDirectory) {
                throw IOException(StringFormatter.format(parentFile, "Destination '", "' directory cannot be created"))
            }
        }
        // The bytes are encrypted straight from memory, and use closes the wrapper once
        // encryptToFile returns.
        ByteArrayInputStream(byteArray!!).use {
            getInstance(SdkEnvironment.sdkState.context)!!.encryptToFile(it, property!!, isDispatch)
        }
    }

    override fun write(byteArray: String?, property: String?, isDispatch: Boolean) {
        if (isAnyNull(byteArray, property)) {
            return
        }
        val parent: File = File(property)
        if (parent.parentFile != null) {
            val parentFile: File = parent.parentFile
            if (!parentFile!!.mkdirs() && !parentFile.isDirectory) {
                throw IOException(StringFormatter.format(parentFile, "Destination '", "' directory cannot be created"))
            }
        }
        // The text is written as its UTF-8 bytes, following the same append rule as the other
        // write overloads.
        ByteArrayInputStream(byteArray!!.toByteArray(StandardCharsets.UTF_8)).use {
            getInstance(SdkEnvironment.sdkState.context)!!.encryptToFile( it, property!!, isDispatch )
        }
    }


    /**
     * Serializes any into an app-private file. The parent-folder check uses the SecureFile path,
     * but the file itself is opened by its last name segment only.
     */
    override fun writeObject(context: Context, any: Any?, filename: String?) {
        if (isAnyNull(any,  filename)) {
            return
        }
        val secureFile = SecureFile.createSecureFile(filename)
            ?: throw IOException("File not found")
        val destinationFile = secureFile.parentFile
        if (destinationFile != null ) {
            if (!destinationFile.mkdirs() && !destinationFile.isDirectory) {
                throw IOException(StringFormatter.format(destinationFile, "Destination '", "' directory cannot be created"))
            }
        }
        // MODE_PRIVATE replaces any existing file of that name in the app's files directory, so
        // the object always starts at keystream offset 0.
        val fileOutputStream = context.openFileOutput(secureFile.name, Context.MODE_PRIVATE)
        val attachmentSecretInstance = getInstance(context)

        // Locking the singleton keeps this serialization from interleaving with encryptToFile and
        // encryptToString, which lock the same object.
        synchronized(attachmentSecretInstance!!) {
            try {
                val attachmentFile = fileOutputStream
                val objectOutputStream: ObjectOutputStream
                // The layers, outermost first, are ObjectOutputStream, then CipherOutputStream,
                // then ObjectOutputStream, then the file. The file therefore holds ciphertext
                // framed by the inner stream's header and block markers, and reading it back needs
                // the same layering.
                objectOutputStream = try {
                    val cipher = createEncryptCipher(key!!)
                    ObjectOutputStream(
                        CipherOutputStream(
                            ObjectOutputStream(
                                attachmentFile
                            ), cipher
                        )
                    )
                } catch (e: NoSuchAlgorithmException) {
                    // Cipher setup failures become AssertionError, an Error that passes straight
                    // through the IOException handler below.
                    throw AssertionError(e)
                } catch (e: InvalidKeyException) {
                    throw AssertionError(e)
                } catch (e: InvalidAlgorithmParameterException) {
                    throw AssertionError(e)
                } catch (e: NoSuchPaddingException) {
                    throw AssertionError(e)
                }
                try {
                    objectOutputStream.writeObject(any)
                } catch (e: ClassNotFoundException) {
                    Logger.error("Utils", "copyObject", e)
                } finally {
                    // Closing the outer stream flushes it and closes the whole chain down to the
                    // file, including the cipher's final step.
                    FileUtil.closeQuietly(objectOutputStream)
                }
            } catch (e :IOException) {
                // Any IOException from building or writing the chain comes out as
                // GeneralSecurityException, which this method's signature does not declare.
                throw GeneralSecurityException(e)
            }
        }
    }



    @Throws(IOException::class)
    fun openAttachmentStream(attachmentFile: CodecString): CipherInputStream {
        // The lock covers only opening the stream; the caller reads the returned stream after the
        // lock is released.
        synchronized(this) {
            try {
                // Offset 0 matches files that encryptToFile wrote from their first byte.
                return ContactsUpdater.openDecryptingStream(
                    key!!, FileInputStream(attachmentFile.value), 0L)
            } catch (e: IOException) {
                // Logs and rethrows, so the caller still gets the IOException, for example
                // FileNotFoundException when the file does not exist.
                Logger.warn(
                    "AttachmentFactory",
                    "Error when trying to get stream : " + e.message
                )
                throw e
            }
        }
    }

   @Synchronized
   @Throws(GeneralSecurityException::class)
   fun encryptToFile(stdin: InputStream, filePath: String, append: Boolean) {
        var digestInputStream: DigestInputStream
        // With append, the current file length is the keystream offset to resume at. For a
        // 10,000-byte file, the new cipher first discards 10,000 keystream bytes, so the appended
        // data matches what one continuous write would produce. Without append, the file is
        // rewritten from offset 0.
        val existing = if (append) File(filePath).length() else 0L
        try {
            // FileOutputStream truncates the file when append is false. use closes fos even when
            // encryption throws.
            FileOutputStream(filePath, append).use { fos ->
                if (digest == null) {
                    digest = MessageDigest.getInstance("SHA-256")
                }
                // The shared digest is updated with the plaintext as it is read.
                digestInputStream = DigestInputStream(stdin, digest!!)
                val out: OutputStream = try {
                    val c = createEncryptCipher(key!!)
                    // The cipher must be advanced before any data goes through it, or appended
                    // bytes would reuse keystream from offset 0.
                    skipKeystream(c, existing)
                    CipherOutputStream(fos, c)
                } catch (e: NoSuchAlgorithmException) {
                    throw AssertionError(e)
                } catch (e: InvalidKeyException) {
                    throw AssertionError(e)
                } catch (e: InvalidAlgorithmParameterException) {
                    throw AssertionError(e)
                } catch (e: NoSuchPaddingException) {
                    throw AssertionError(e)
                }
                val buffer = ByteArray(4096)
                var count: Int
                // Copies in 4096-byte chunks until read returns -1. CTR without padding turns each
                // plaintext byte into exactly one ciphertext byte, which is why the file length
                // can serve as the keystream offset when appending.
                while (-1 != digestInputStream.read(buffer).also { count = it }) {
                    out.write(buffer, 0, count)
                }
                // Closing the CipherOutputStream finishes the cipher and closes fos. The use block
                // then closing fos a second time has no further effect.
                FileUtil.closeQuietly(out)
            }
        } catch (e: NoSuchAlgorithmException) {
            throw GeneralSecurityException(e)
        } catch (e: IOException) {
            throw GeneralSecurityException(e)
        }
    }

    /**
     * Advances a fresh CTR cipher by length bytes so its output continues the stream at that
     * position.
     */
    private fun skipKeystream(cipher: Cipher, length: Long) {
        val skip = ByteArray(4096)
        var remaining = length
        while (remaining > 0) {
            // Worked example: a length of 5000 gives updates of 4096 and then 904 bytes. The
            // encrypted zeros are thrown away; only the counter's advance matters.
            val n = minOf(remaining, skip.size.toLong()).toInt()
            cipher.update(skip, 0, n)
            remaining -= n
        }
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    fun encryptToString(stdin : ByteArrayInputStream) : String? {
        // Encrypts the whole stream into memory with a fresh cipher starting at offset 0, under
        // the same lock and shared digest as encryptToFile.
        try {
            if (digest == null) {
                digest = MessageDigest.getInstance("SHA-256")
            }
            val digestInputStream = DigestInputStream(stdin, digest!!)
            val value = ByteArrayOutputStream()

            val out: OutputStream = try {
                val c = createEncryptCipher(key!!)
                CipherOutputStream(value, c)
            } catch (e: NoSuchAlgorithmException) {
                throw AssertionError(e)
            } catch (e: InvalidKeyException) {
                throw AssertionError(e)
            } catch (e: InvalidAlgorithmParameterException) {
                throw AssertionError(e)
            } catch (e: NoSuchPaddingException) {
                throw AssertionError(e)
            }
            val buffer = ByteArray(4096)
            var count: Int
            while (-1 != digestInputStream.read(buffer).also { count = it }) {
                out.write(buffer, 0, count)
            }

            val digestOutputStream =
                CountingOutputStream(out)
            val data = digestOutputStream.getBufferedData()
            val result = value.toByteArray()

            synchronized(digestOutputStream) {}
            FileUtil.closeQuietly(out)
            FileUtil.closeQuietly(digestOutputStream)
            // Returns null when getBufferedData gives null; otherwise the ciphertext bytes are
            // turned into a String using the platform default charset.
            return if (data == null) null else String(result)
        } catch (e: NoSuchAlgorithmException) {
            throw GeneralSecurityException(e)
        } catch (e: IOException) {
            throw GeneralSecurityException(e)
        }
    }


    /**
     * Returns null for null text. Otherwise the text's UTF-8 bytes are treated as ciphertext and
     * decrypted from offset 0 with the shared key.
     */
    override fun readString(property: String?): String? {
        if (isAnyNull(property)) {
            return null
        }
        val attachmentSecretInstance: SecureFileStrategy =
            SecureFileStrategy.getInstance(SdkEnvironment.sdkState.context)!!
        val decoder =
            ByteArrayInputStream(property!!.toByteArray(StandardCharsets.UTF_8))
        // Only opening the stream holds the singleton lock; reading happens after it is released.
        val stream: InputStream = synchronized(attachmentSecretInstance) {
            try {
                ContactsUpdater.openDecryptingStream(key!!, decoder, 0L)
            } catch (e: IOException) {
                Logger.warn("AttachmentFactory", "Error when trying to get stream : " + e.message)
                throw e
            }
        }
        // use closes the decrypting stream even when reading fails.
        stream.use {
            return FileUtils.readToString(it)
        }
    }

 @Throws(IOException::class)
    override fun readObject(
        context: Context,
        filename: String?,
        hashMap: ValidatorClassNameMatcher
    ): Any? {
        // Returns null for a null name, when SecureFile gives no file, or when a class in the
        // stream cannot be resolved.
        if (isAnyNull(filename)) {
            return null
        }
        val secureFile = SecureFile.createSecureFile(filename)
        if (secureFile == null) {
            com.dormeren.smartms.lib.logger.Logger.w(
                Pair.create("CipherIOFileStrategy", "getObjectFromFile"),
                "APPLICATION",
                "Directory not found"
            )
            return null
        }

        // openFileInput reads from the same app-private directory, by name only, that writeObject
        // writes to with openFileOutput. A missing file throws FileNotFoundException, which
        // escapes as IOException.
        val inputStream = context.openFileInput(secureFile.name)
        return try {
            // hashMap is passed on to ContactsUpdater.openValidatedObjectStream, which builds the
            // stream that reads the object.
            SecureFileStrategy.getInstance(context)!!
                .openValidatingStream(
                    inputStream,
                    hashMap
                ).readObject()
        }
        catch (classNotFoundException: ClassNotFoundException) {
            com.dormeren.smartms.lib.logger.Logger.e(
                Pair.create("CipherIOFileStrategy", "readObject"),
                classNotFoundException,
                "readObject",
                "ClassNotFoundException"
            )
            null
        } finally {
            // release closes the file input stream whether the read succeeds or fails.
            release(inputStream)
        }
    }

  @Synchronized
  @Throws(IOException::class)
  fun openValidatingStream(
      stream: FileInputStream,
      hashMap: ValidatorClassNameMatcher
    ): ValidatingObjectInputStream {
        return try {
            // The stream is opened under the instance lock; IOExceptions are logged and rethrown
            // unchanged.
            ContactsUpdater.openValidatedObjectStream(key!!, stream, hashMap)
        }
            catch (e: IOException) {
                Logger.warn("AttachmentFactory", "Error when trying to get stream : " + e.message)
                throw e
          }
    }

    override fun getMediaMetaDataRetriever(property: String, headersLength: Long): MediaMetadataRetriever  {
        // The call to getInstance makes sure key is loaded before MediaSource receives it.
        // headersLength is passed through as given, and the caller owns the returned retriever.
        val attachmentSecretInstance: SecureFileStrategy? =
            getInstance(SdkEnvironment.sdkState.context)

        val mediaSource = MediaSource(key, property, headersLength)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(mediaSource)

        return mediaMetadataRetriever
    }

    override fun getMediaDataSource(
        context: Context?,
        data: Uri?,
        headersLength: Long
    ): MediaDataSource? {
        // Only URIs that ContentProviderHelper.matchUri maps to a code from 1 to 21 get a source.
        // Any other code, or a null Uri, gives null.
        if (data != null) when (ContentProviderHelper.matchUri(data)) {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            17,
            18,
            19,
            20,
            21 -> {
                val path = ContentProviderHelper.getFilePath(
                    context, data)
                // getInstance is called so that key is loaded before MediaSource receives it.
                // context must be non-null here, or the !! throws.
                val attachmentSecretInstance: SecureFileStrategy? =
                    getInstance(context!!)

                val mediaSource = MediaSource(key, path, headersLength)

                return mediaSource
            }
        }
        return null
    }

    override fun getRootDirectoryPath(context: Context?): String {
        // The context argument is ignored in favor of SdkEnvironment's context. getDir creates the
        // private directory when it is missing, so mkdirs only runs if the directory is somehow
        // still absent.
        val context = SdkEnvironment.sdkState.context
        val dir = context.getDir("SecureSmartMS", Context.MODE_PRIVATE)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.path
    }

    /**
     * Both CompletionCallback methods are empty, so call completions and call errors have no
     * effect here.
     */
    override fun onCompletion(vCall: STWVCall) {

    }

    override fun onError(error: CallError) {
    }

}
