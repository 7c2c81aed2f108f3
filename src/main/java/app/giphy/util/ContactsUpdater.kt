/*
 * Gathers static helpers under an abstract callback class: URL building from the active fallback
 * server, background jobs for subscriber pictures, recursive file deletion, TLS trust-store setup
 * and AES/CTR decrypting streams. On the trust path, loadTrustStore picks between a configured key
 * store and a downloaded PEM file, or merges both. It then calls initSslSocketFactory, which adds
 * the Android system CAs and stores the trust manager and socket factory on the given TlsLoader.
 * Both stream helpers rely on createCtrCipher, which moves the raw stream to a block boundary and
 * returns a cipher whose leading bytes the callers read off. The flags retryOngoing and
 * pendingCount live in the companion and are shared by every caller.
 */
package app.giphy.util


import android.content.Context
import android.os.Build
import android.util.Pair
import android.view.View


import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dormeren.smartms.lib.core.api.environment.certif.ITrustStore
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import com.dormeren.smartms.lib.template.serialization.ValidatingObjectInputStream
import com.dormeren.smartms.lib.template.serialization.ValidatorClassNameMatcher

import app.async.tasks.SdkConfigurationManager
import app.mybusiness.process.ProcessBackgroundTask
import app.media.FileUtils
import app.media.FileUtilImpl
import app.media.StringUtil
import app.contact.PhoneLookupTask
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.sip.FallbackServerManager
import app.download.FallbackPortManager
import app.keystore.CipherPreferencesBase
import app.media2.ByteArrayHolder
import app.tls.TlsConfiguration
import app.tls.TlsLoader
import app.tls.TlsSocketFactory
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.HashSet

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * Combines view-drag callbacks, a floating action button hook and reflection lookups in one base
 * type. The capture, clamp, position, release, state and lookup methods are abstract. The edge,
 * reset, capture and click hooks do nothing until a subclass overrides them.
 */
abstract class ContactsUpdater {
    open fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {}

    open fun onEdgeStateChanged(state: Int) {}

    open fun onStateReset() {}

    open fun onFabClicked(button: FloatingActionButton) {}

    abstract fun isSupportedType(type: Class<*>): Boolean

    abstract fun tryCaptureView(pointerId: Int, child: View): Boolean
    abstract fun clampViewPositionHorizontal(left: Int, child: View): Int
    abstract fun clampViewPositionVertical(top: Int, child: View): Int
    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)
    abstract fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float)

    /**
     * Defaults to 0 for every child unless overridden; getMaxDragRange below has the same default.
     */
    open fun getViewDragRange(child: View): Int {
        return 0
    }

    open fun getMaxDragRange(): Int {
        return 0
    }

    open fun onViewCaptured(pointerId: Int, child: View) {}

    abstract fun onStateChanged(state: Int)

    /**
     * The result is nullable, so callers must handle null.
     */
    abstract fun findConstructor(type: Class<*>): Constructor<*>?

    abstract fun getDeclaredNames(type: Class<*>): Array<String>?

    abstract fun findMethod(type: Class<*>, field: Field): Method?

    companion object {
        // Builds a fresh buffer on each call so callers can append paths to it. A blank active
        // FQDN yields null. The host named localhost gets the http scheme and every other host
        // gets https. The value from getCurrentHttpPort is appended directly after the host, with
        // no separator added here.
        @JvmStatic
        fun getBaseUrl(): StringBuffer? {
            val fqdn: String? = FallbackServerManager.getActiveFqdn()
            if (StringUtil.isBlank(fqdn)) {
                return null
            }
            val prefix: String =
                if (("localhost" == fqdn)) "http://" else "https://"
            return StringBuffer(prefix).append(fqdn)
                .append(FallbackPortManager.INSTANCE.getCurrentHttpPort())
        }

        // Appends the id twice, as /attachment_upload/<id>/<id>, to the base URL. A null id is
        // appended by StringBuffer as the text null. A missing base URL returns null before
        // anything is built.
        @JvmStatic
        fun buildAttachmentUploadUrl(id: String?): String? {
            val url: StringBuffer? = getBaseUrl()
            if (url == null) {
                return null
            }
            return url.append("/attachment_upload/").append(id).append("/").append(id)
                .toString()
        }

        /** The download URL of the attachment whose server id is given, null without a base URL. */
        @JvmStatic
        fun buildDownloadUrl(serverId: String): String? =
            getBaseUrl()?.append("/attachment_download/")?.append(serverId)?.toString()

        // Logs how many subscribers need their picture timestamps updated. It then hands the list
        // to a PhoneLookupTask on the IO dispatcher of the application scope and returns at once,
        // without waiting for the update.
        @JvmStatic
        fun updateSubscriberPictureTimestamps(
            context: Context,
            downloadedSubscribers: List<*>
        ) {
            Logger.d(
                Pair.create(
                    "SubscriberPictureDownloader",
                    "updateSubscriberPicturesInDB"
                ),
                "SUBSCRIBER_PICTURE",
                "need update picture timestamps in DB for " + downloadedSubscribers.size + " subscribers",
            )
            // The task instance is cast to the suspend receiver block that launch expects and
            // becomes the coroutine body; the null third argument is passed through as is.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO, block = PhoneLookupTask(context, downloadedSubscribers, null) as suspend CoroutineScope.() -> Unit)
        }

        @JvmStatic
        fun retryDownloadSubscriberPictures(context: Context) {
            Logger.d(
                Pair.create("SubscriberPictureDownloader", "retryDownload"),
                "SUBSCRIBER_PICTURE",
                "start retry for subscribers picture download ",
            )
            // retryOngoing blocks overlapping retries. It is set before the coroutine launches,
            // and nothing in this method clears it. Every later call therefore returns here until
            // other code resets the flag.
            if (retryOngoing) {
                Logger.d(
                    Pair.create("SubscriberPictureDownloader", "retryDownload"),
                    "SUBSCRIBER_PICTURE",
                    "retry is ongoing ignore new request ",
                )
                return
            }
            retryOngoing = true
            // Runs ProcessBackgroundTask with argument 2 in the application scope's own context,
            // since no dispatcher is given.
            SdkEnvironment.mApplicationCoroutineScope.launch { ProcessBackgroundTask(context, 2).run() }
        }

        @JvmField
        var retryOngoing = false

        // Decrements only while positive: at 0 a call leaves the count at 0, so extra calls cannot
        // drive it negative.
        @JvmStatic
        fun decrementPendingCount() {
            if (pendingCount > 0) {
                pendingCount--
            }
        }

        @JvmField
        var pendingCount = 0

        // Deletes depth first, removing the children of a directory before the directory itself.
        // Child results are ignored, so the return value reports only the final delete. That
        // delete fails for a directory still holding a child that could not be removed. listFiles
        // returns null on an I/O error, and then only the directory itself is tried.
        @JvmStatic
        fun deleteRecursively(fileOrDirectory: File): Boolean {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                if (files != null) {
                    for (file in files) {
                        deleteRecursively(file)
                    }
                }
            }
            return fileOrDirectory.delete()
        }




        // Builds the TLS trust store from up to two sources: the key store configured in
        // ITrustStore and a .pem file in the attachment directory. A configured store alone is
        // used as is. PEM data alone becomes a new store. With both, their certificates are merged
        // into a new store, and with neither a NullPointerException is thrown. Each path that does
        // not throw ends in initSslSocketFactory, which fills trustStoreLoader.
        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun loadTrustStore(trustStoreLoader: TlsLoader) {
            val iTrustStore: ITrustStore? =
                SdkConfigurationManager.getInstance().getTrustStore()
            var keyStore: KeyStore? = null

            if (iTrustStore != null) {
                val loadedInputStream: InputStream? = iTrustStore.keyStoreInputStream
                val keyStorePassword = iTrustStore.keyStorePassword
                val keyStoreType = iTrustStore.keyStoreType
                if (loadedInputStream != null) {
                    try {
                        // A blank password becomes null, so load reads the store without one. The
                        // stream is closed in finally whether or not loading succeeds, and any
                        // load error propagates out of this method.
                        keyStore = KeyStore.getInstance(keyStoreType)
                        keyStore!!.load(
                            loadedInputStream,
                            if (StringUtil.isBlank(keyStorePassword)) null else keyStorePassword!!.toCharArray()
                        )
                    } finally {
                        FileUtils.closeQuietly(loadedInputStream)
                    }
                } else {
                    Logger.e(
                        Pair.create("TrustStoreLoader", "loadKeyStoreFromBKS"),
                        "CONFIGURATION",
                        "KeyStoreInputStream is not configured!"
                    )
                    keyStore = null
                }
            } else {
                Logger.w(
                    Pair.create("TrustStoreLoader", "loadTrustStore"),
                    "CONFIGURATION",
                    "TrustStore of ITrustStore is not configured!"
                )
                keyStore = null
            }

            // Read in every case, so both sources can be combined below.
            val downloadedInputStream: InputStream? = getDownloadedCertificates()
            if (keyStore == null && downloadedInputStream == null) {
                Logger.e(
                    Pair.create("TrustStoreLoader", "loadTrustStore"),
                    "CONFIGURATION",
                    "downloadedInputStream & keyStore are null!"
                )
                throw NullPointerException("KeyStore is not configured!")
            }
            when {
                // Only the configured store exists. keyStore can only be non-null when iTrustStore
                // was non-null, so the !! holds. The getter is called again, and its stream goes
                // to initSslSocketFactory, which closes it.
                downloadedInputStream == null -> {
                    Logger.d(
                        Pair.create("TrustStoreLoader", "loadTrustStore"),
                        "CONFIGURATION",
                        " downloadedInputStream is null"
                    )
                    initSslSocketFactory(trustStoreLoader, keyStore, iTrustStore!!.keyStoreInputStream)
                }

                // Only the PEM data exists, and its certificates form the trust store. An empty
                // PEM list makes loadPEMTrustStore return null, which becomes the same
                // NullPointerException as having no source. The PEM stream is passed on so
                // initSslSocketFactory closes it.
                keyStore == null -> {
                    val trustStore = loadPEMTrustStore(downloadedInputStream)
                    if (trustStore == null) {
                        Logger.d(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "keyStore is null"
                        )
                        throw NullPointerException("KeyStore is not configured!")
                    }
                    Logger.d(
                        Pair.create("TrustStoreLoader", "loadTrustStore"),
                        "CONFIGURATION",
                        "load trustStore from PEM done."
                    )
                    initSslSocketFactory(trustStoreLoader, trustStore, downloadedInputStream)
                }

                else -> {
                    // Both sources exist. Every entry of the configured store is cast to
                    // X509Certificate and collected in a set, so a certificate present in both
                    // sources is kept once.
                    val names = keyStore.aliases()
                    val certificates = HashSet<X509Certificate>()
                    while (names.hasMoreElements()) {
                        certificates.add(keyStore.getCertificate(names.nextElement()) as X509Certificate)
                    }
                    // generateCertificates parses every certificate in the remaining stream, and a
                    // parse error throws CertificateException out of this method. Null and empty
                    // results are only logged and add nothing to the set.
                    val certificateFactory = CertificateFactory.getInstance("X.509")
                    val certificateCollection =
                        certificateFactory.generateCertificates(downloadedInputStream) as List<X509Certificate>?
                    if (certificateCollection == null) {
                        Logger.w(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "certificatesFromPem is null"
                        )
                    }
                    if (certificateCollection != null && certificateCollection.isEmpty()) {
                        Logger.w(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "certificatesFromPem is empty"
                        )
                    }
                    if (!(certificateCollection == null || certificateCollection.isEmpty())) {
                        Logger.d(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "certificatesFromPem not empty"
                        )
                        certificates.addAll(certificateCollection)
                    }

                    // The merged certificates go into a new empty store rather than the configured
                    // one. If that store cannot be created, keyStore stays the configured store
                    // without the PEM certificates.
                    val emptyKeyStore = newEmptyKeyStore()
                    if (emptyKeyStore == null) {
                        Logger.w(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "empty Keystore could not be created!"
                        )
                        FileUtils.closeQuietly(downloadedInputStream)
                    } else {
                        Logger.d(
                            Pair.create("TrustStoreLoader", "loadTrustStore"),
                            "CONFIGURATION",
                            "certificates.size = ${certificates.size}"
                        )
                        // Entries are keyed by subject DN, so certificates with the same subject
                        // share one alias and the later one in set order replaces the earlier. A
                        // KeyStoreException on one entry is ignored, and the loop goes on.
                        for (certificate in certificates) {
                            val principal = certificate.subjectX500Principal.name
                            try {
                                emptyKeyStore.setCertificateEntry(principal, certificate)
                            } catch (e: KeyStoreException) {
                                Unit
                            }
                        }
                        FileUtils.closeQuietly(downloadedInputStream)
                        keyStore = emptyKeyStore
                    }
                    // The downloaded stream was already closed on both branches above, so no
                    // stream is passed for closing.
                    initSslSocketFactory(trustStoreLoader, keyStore, null)
                }
            }
        }

        // Completes trust setup on trustStoreLoader. It adds the Android system CAs to the given
        // store and builds a TrustManagerFactory from it. It then stores the store, the first
        // trust manager and a TlsSocketFactory on the loader. inputStream is only closed, in
        // finally, on success and on failure alike.
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun initSslSocketFactory(trustStoreLoader: TlsLoader, trustStore: KeyStore?, inputStream: InputStream?) {
            // System CAs are copied only under aliases the store does not already hold, so
            // existing entries win over system ones with the same alias. Where no provider offers
            // AndroidCAStore, getInstance throws KeyStoreException. That exception is not caught
            // here and leaves as a GeneralSecurityException.
            trustStore?.let { keyStore ->
                try {
                    KeyStore.getInstance("AndroidCAStore")?.let { androidCAStore ->
                        androidCAStore.load(null)
                        for (alias in androidCAStore.aliases()) {
                            try {
                                if (!keyStore.containsAlias(alias)) {
                                    keyStore.setCertificateEntry(
                                        alias,
                                        androidCAStore.getCertificate(alias)
                                    )
                                }
                            } catch (e: KeyStoreException) {
                                Logger.e(
                                    Pair.create(
                                        "TrustStoreLoader",
                                        "dispatchKeyStore"
                                    ),
                                    e,
                                    "CONFIGURATION",
                                    "Could not set cert for alias $alias"
                                )
                            }
                        }
                    }
                } catch (e: IOException) {
                    // An IOException while loading the system store is logged, and setup goes on
                    // with the given store without system CAs.
                    Logger.e(
                        Pair.create("TrustStoreLoader", "dispatchKeyStore"),
                        e,
                        "CONFIGURATION",
                        "Could not load defaultKeystore"
                    )
                }
            }

            try {
                val tlsConfiguration: TlsConfiguration = TlsConfiguration.defaultConfig
                // API level 29 and above request a TLSv1.3 context; older levels request TLSv1.2.
                val sslContext: SSLContext? =
                    if (Build.VERSION.SDK_INT >= 29) SSLContext.getInstance("TLSv1.3") else SSLContext.getInstance(
                        "TLSv1.2"
                    )
                val secureRandom = SecureRandom()
                secureRandom.nextInt()
                val trustManagerFactory: TrustManagerFactory =
                    TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())

                // The loader's keyStore is assigned before the null check, so a null store leaves
                // null on the loader and then fails with GeneralSecurityException.
                trustStoreLoader.keyStore = trustStore
                if (trustStore == null) {
                    Logger.w(
                        Pair.create("TLSLoader", "initSslSocketFactory"),
                        "NETWORK|HTTP_TRANSACTION",
                        "no trust Store detected"
                    )
                    throw GeneralSecurityException("trustStoreFile and/or trustStorePassword are empty. No trust Store detected")
                }
                trustManagerFactory.init(trustStore)

                // Only logs when the factory does not yield exactly one X509TrustManager; setup
                // continues with the first entry.
                if (trustManagerFactory.trustManagers.size != 1 || trustManagerFactory.trustManagers[0] !is X509TrustManager) {
                    Logger.w(
                        Pair.create("TLSLoader", "initSslSocketFactory"),
                        "NETWORK|HTTP_TRANSACTION",
                        "Unexpected default trust managers:" + Arrays.toString(trustManagerFactory.trustManagers)
                    )
                }
                trustStoreLoader.trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
                // The context receives all trust managers of the factory, while the loader keeps
                // only the first.
                sslContext?.init(null, trustManagerFactory.trustManagers, secureRandom)
                trustStoreLoader.socketFactory = TlsSocketFactory(
                    sslContext?.socketFactory,
                    tlsConfiguration
                )
            } finally {
                FileUtils.closeQuietly(inputStream)
            }
        }


        // load(null) initializes an empty store of the platform default type. An IOException is
        // logged and turns into null, while other getInstance and load errors propagate.
        @Throws(NoSuchAlgorithmException::class)
        private fun newEmptyKeyStore(): KeyStore? {
            try {
                val keyStorePink = KeyStore.getInstance(KeyStore.getDefaultType())
                keyStorePink.load(null)
                return keyStorePink
            } catch (e: IOException) {
                Logger.e(
                    Pair.create("TrustStoreLoader", "newEmptyKeyStore"), e,
                    "CONFIGURATION", "error occurs when creating keyStore"
                )
            }
            return null
        }

        /**
         * Returns the first readable `.pem` file of the attachment directory, or null when there is none.
         */
        private fun getDownloadedCertificates(): InputStream? {
            val absolutePath: String? = AppStorage.getAttachmentDir()
            absolutePath + FileUtils.separator
            if (FileUtilImpl.isExist(absolutePath)) {
                // A missing directory, a null SecureFile or a failed listing all fall through to
                // the final null.
                val file: File? = SecureFile.createSecureFile(absolutePath)
                if (file != null) {
                    val files: Array<File>? = file.listFiles()
                    if (files != null) {
                        // listFiles gives no defined order, so with several .pem files the one
                        // returned depends on the file system. A file that fails to read is
                        // logged, and the search moves on to the next.
                        for (child in files) {
                            if (child.path.endsWith(".pem")) {
                                try {
                                    return SecureFileStorage().readAsByteArray(child.path)
                                } catch (e: IOException) {
                                    Logger.e(
                                        Pair.create(
                                            "TrustStoreLoader",
                                            "getDownloadedCertificates"
                                        ), e,
                                        "CONFIGURATION", "error occurs "
                                    )
                                }
                            }
                        }
                    }
                }
            }
            return null
        }

        // Parses every certificate from the stream into a new empty store keyed by subject DN. An
        // empty or null list, or a store that cannot be created, yields null. Unlike the merge in
        // loadTrustStore, a KeyStoreException from setCertificateEntry propagates here. The stream
        // is not closed here; loadTrustStore passes it on to initSslSocketFactory.
        private fun loadPEMTrustStore(fileName: InputStream?): KeyStore? {
            val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509")
            val certificates: List<X509Certificate>? =
                certificateFactory.generateCertificates(fileName) as List<X509Certificate>?
            if (certificates == null || certificates.isEmpty()) {
                Logger.d(
                    Pair.create(
                        "TrustStoreLoader",
                        "loadPEMTrustStore"
                    ),
                    "CONFIGURATION",
                    "empty list of certifications"
                )
                return null
            }
            val trustStore = newEmptyKeyStore()
            if (trustStore == null) {
                Logger.d(
                    Pair.create(
                        "TrustStoreLoader",
                        "loadPEMTrustStore"
                    ),
                    "CONFIGURATION",
                    "trustStore is null"
                )
                return null
            }

            for (certificate in certificates) {
                val principal = certificate.subjectX500Principal.name
                trustStore.setCertificateEntry(principal, certificate)
            }
            return trustStore
        }

        // Returns a decrypting stream positioned at plaintext byte cipherStart. createCtrCipher
        // skips the raw stream to the start of the 16-byte block holding that position and builds
        // the cipher for that block. The loop then reads and drops the bytes between block start
        // and cipherStart. For cipherStart 37, 32 raw bytes are skipped, the counter is 2 and 5
        // decrypted bytes are dropped, so the next read yields byte 37.
        @JvmStatic
        @Throws(IOException::class)
        fun openDecryptingStream(
            macKey: ByteArrayHolder,
            originalInputStream: InputStream,
            cipherStart: Long
        ): CipherInputStream {

            try {
                val cipherSetup = createCtrCipher(macKey, originalInputStream, cipherStart)

                // Initiate a cipher stream
                val cipherInputStream =
                    CipherInputStream(originalInputStream, cipherSetup.cipher as Cipher)

                // Ensure we read the correct amount of trash from the front
                val length = cipherSetup.length as Int
                // read may return fewer bytes than requested, so the loop repeats until length
                // bytes are consumed; end of stream before that is an IOException.
                var total = 0
                val data = ByteArray(length)
                do {
                    val read = cipherInputStream.read(
                        data,
                        total,
                        length - total
                    )
                    if (read == -1) {
                        throw IOException("Prematurely reached end of stream!")
                    }
                    total += read
                } while (total < length)

                return cipherInputStream
            } catch (e: NoSuchAlgorithmException) {
                // Cipher setup failures close the raw stream and are rethrown as AssertionError.
                // IOExceptions are not caught here and propagate as declared.
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: InvalidKeyException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: InvalidAlgorithmParameterException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: NoSuchPaddingException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            }
        }


        // Builds an object stream over decrypted data starting at plaintext position 0. The
        // ObjectInputStream constructor reads a serialization header from the raw file stream
        // before any decryption. The cipher stream then reads through that object stream, and the
        // validating stream on top reads from the cipher stream.
        @JvmStatic
        @Throws(IOException::class)
        fun openValidatedObjectStream(
            macKey: ByteArrayHolder,
            originalInputStream: FileInputStream,
            matchers: ValidatorClassNameMatcher?
        ): ValidatingObjectInputStream {

            try {
                // Initialize the cipher
                val cipherSetup =
                    createCtrCipher(macKey, originalInputStream, 0)

                // Wrap the raw stream in an object stream
                val objectInputStream = ObjectInputStream(originalInputStream)

                // Add a cipher stream on top of object stream
                val cipherInputStream =
                    CipherInputStream(objectInputStream, cipherSetup.cipher as Cipher)

                // Ensure we read the correct amount of trash from the front
                val length = cipherSetup.length as Int
                // With start position 0, createCtrCipher skips nothing and uses counter 0.
                var total = 0
                val data = ByteArray(length)
                do {
                    val read = cipherInputStream.read(
                        data,
                        total,
                        length - total
                    )
                    if (read == -1) {
                        throw IOException("Prematurely reached end of stream!")
                    }
                    total += read
                } while (total < length)

                // Validating object stream on top of the cipher stream
                val validatingObjectInputStream =
                    ValidatingObjectInputStream(cipherInputStream)
                // Without matchers no validator is registered, and the stream is returned as
                // built.
                if (matchers != null) validatingObjectInputStream.validator(matchers)
                return validatingObjectInputStream
            } catch (e: NoSuchAlgorithmException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: InvalidKeyException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: InvalidAlgorithmParameterException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            } catch (e: NoSuchPaddingException) {
                CipherPreferencesBase.closeQuietly(originalInputStream)
                throw AssertionError(e)
            }
        }

        /**
         * Creates an AES/CTR decryption cipher for the given start position; the cipher key is
         * derived with HMAC-SHA256 from the given key and the stream is skipped to the start of
         * the block that contains the position.
         *
         * @param cipherKey      holder of the MAC key
         * @param inputStream    the input stream to the encrypted media
         * @param cipherStartPos the start position of the cipher stream
         * @return the offset inside the first block and the created cipher instance
         * @throws NoSuchPaddingException             if padding schema is not supported on system.
         * @throws NoSuchAlgorithmException           if algorithm is not supported on system.
         * @throws InvalidKeyException                if one of the input parameters is invalid.
         * @throws IOException                        if an I/O error occurred.
         * @throws InvalidAlgorithmParameterException if one of the input parameters is invalid.
         */
        @JvmStatic
        @Throws(
            NoSuchPaddingException::class,
            NoSuchAlgorithmException::class,
            InvalidKeyException::class,
            IOException::class,
            InvalidAlgorithmParameterException::class
        )
        // The AES key comes from HMAC-SHA256 under the given key and depends only on that key, not
        // on the position. The IV depends only on the position, so every position in one stream
        // shares the key and differs in counter.
        fun createCtrCipher(
            cipherKey: ByteArrayHolder,
            inputStream: InputStream,
            cipherStartPos: Long
        ): CipherSetup {
            val hmacKeyBytes: ByteArray? = cipherKey.getData()
            val hmacSpec = SecretKeySpec(hmacKeyBytes, AlgorithmConstants.HMAC_SHA_256)

            val hmac = Mac.getInstance(AlgorithmConstants.HMAC_SHA_256)
            hmac.init(hmacSpec)

            val ivBytes: ByteArray? = ByteArray(16)
            // The position splits into a 16-byte block index and an offset inside that block: 37
            // gives counter 2 and offset 5.
            val offset = (cipherStartPos % 16L).toInt()
            val counter = cipherStartPos / 16L
            run {
                // The block index is written big-endian into the last four IV bytes, so only its
                // low 32 bits are used and the first 12 bytes stay zero. Counter 2 gives an IV
                // ending in 00 00 00 02.
                ivBytes!![15] = (counter shr 0).toByte()
                ivBytes[14] = (counter shr 8).toByte()
                ivBytes[13] = (counter shr 16).toByte()
                ivBytes[12] = (counter shr 24).toByte()
            }

            // The raw stream is skipped to the block boundary, 32 bytes for position 37. The
            // stream must be at its start for this to land on the right block, and a short skip is
            // an IOException.
            val skipped = cipherStartPos - offset
            val actuallySkipped = inputStream.skip(skipped)

            if (actuallySkipped != skipped) {
                throw IOException("Skip failed: $actuallySkipped vs $skipped")
            }

            // doFinal runs with no update, so the MAC covers no input and the result is the
            // 32-byte HMAC of an empty message under the given key.
            val cipherKeyBytes: ByteArray? =
                hmac.doFinal()
            val cipher =
                Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_CTR_NO_PADDING)
            val cipherKeySpec = SecretKeySpec(
                cipherKeyBytes,
                AlgorithmConstants.ALGORITHM_AES
            )

            // The IV is copied into the spec, and CTR mode advances the counter by one per block
            // from here, so decryption matches the block the stream was skipped to.
            val paramSpec = IvParameterSpec(ivBytes!!.clone(), 0, 16)
            cipher.init(Cipher.DECRYPT_MODE, cipherKeySpec, paramSpec)

            // Returns the in-block offset, which the callers read off, together with the
            // initialized cipher.
            return CipherSetup(offset, cipher)
        }











    }
}
