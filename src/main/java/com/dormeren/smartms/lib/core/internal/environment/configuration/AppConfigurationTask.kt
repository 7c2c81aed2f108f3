/*
 * Downloads a configuration archive on a background coroutine, unpacks and applies it, then
 * reports success or a numbered error to an optional callback. fetchConfiguration picks the URL:
 * with no configUrl it reuses the URL stored after an earlier success, otherwise it treats
 * configUrl as Base64 AES-GCM data and decrypts it with a SHA-256 digest of the key material
 * decoded from the companion. The archive is written as config.zip in the configuration directory
 * and unzipped there. The configuration file is then parsed for a domain and an optional icons
 * archive, which replaces the icons directory. The errorDispatched flag shared by the dispatch
 * methods stops the caller from sending a second error after extractAndSaveData has sent one.
 */
package com.dormeren.smartms.lib.core.internal.environment.configuration

import android.util.Base64
import android.util.Pair
import app.http2.BaseHttpRequest
import androidx.lifecycle.Lifecycle
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import app.media.FileUtils
import app.media.CommonUtil
import com.dormeren.smartms.lib.crypto.CipheringUtil
import com.dormeren.smartms.lib.crypto.crypto.AlgorithmConstants
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import app.tls.TlsLoader
import app.json.JsonSerializer
import app.di.PreferenceStore
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.items.ConfigurationDataItem
import app.storage2.AppStorage
import app.storage.SecureFileStorage
import geolocation2.GeoCoderManager
import app.prefs.PreferenceStoreFactory
import app.callback.RequestInfo

internal class AppConfigurationTask(
    private val callback: CompletionCallback?,
    private val configUrl: String?,
    private val lifecycle: Lifecycle?
) {
    /**
     * Set by dispatchOnErrorCallback and read after extractAndSaveData returns false, so the
     * generic UNKNOWN_ERROR is sent only when no specific error went out first; it is never
     * cleared.
     */
    private var errorDispatched = false

    companion object {
        // Key material for the configuration URL, decoded with CipheringUtil
        private val encryptedKeyData = arrayOf(
            "KEY_PLACEHOLDER".toByteArray(StandardCharsets.UTF_8),
            byteArrayOf(2)
        )
        /**
         * Holds the already decrypted URL, so a value read back from it is used as is, without
         * decryption.
         */
        private const val LAST_SUCCESS_CONF_URL = "last_success_conf_url"
        private const val TAG_FEATURE = "CONFIGURATION"
    }

    /**
     * Returns at once; the work runs in the application scope on the IO dispatcher, and results
     * arrive only through the callback.
     */
    fun load() {
        SdkEnvironment.mApplicationCoroutineScope.launch {
            withContext(Dispatchers.IO) {
                fetchConfiguration()
            }
        }
    }

    private suspend fun fetchConfiguration() {
        // The let block yields the stored URL when configUrl is null or empty; otherwise it yields
        // the decrypted URL, or null if decoding or decryption fails.
        val url = configUrl.let { url ->
            if (url.isNullOrEmpty()) {
                PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).getString(LAST_SUCCESS_CONF_URL, null)
            } else {
                var decryptedUri: String? = null
                try {
                    val keyData = try {
                        CipheringUtil.decode(encryptedKeyData)
                    } catch (e: UnsupportedEncodingException) {
                        Logger.e(
                            Pair.create("AppConfigurationTask", "decryptContent"),
                            e,
                            TAG_FEATURE,
                            "an error occurs"
                        )
                        // A null key skips decryption, leaves decryptedUri null and so ends in
                        // INVALID_URL.
                        null
                    }
                    if (!keyData.isNullOrEmpty()) {
                        // The AES key is the digest of the decoded key material
                        val digest = MessageDigest.getInstance(AlgorithmConstants.SHA_256)
                        decryptedUri = decryptContent(
                            digest.digest(keyData.toByteArray(StandardCharsets.UTF_8)),
                            url
                        )
                        Logger.d(
                            Pair.create("AppConfigurationTask", "decryptContent"),
                            TAG_FEATURE,
                            "decryptedUri : $decryptedUri"
                        )
                    }
                } catch (e: Exception) {
                    // Bad Base64, a too-short payload or a failed GCM tag check all end here, and
                    // the null result then leads to error 4.
                    Logger.e(
                        Pair.create("AppConfigurationTask", "decryptContent"),
                        e,
                        TAG_FEATURE,
                        "error while decrypting"
                    )
                }
                decryptedUri
            }
        }
        // Reached both when nothing is stored for the fallback and when decryption failed.
        if (url.isNullOrEmpty()) {
            dispatchOnErrorCallback(
                STWConfigurationError(
                    4,
                    "INVALID_URL"
                )
            )
            return
        }
        // False when the secure file can't be created, the request returns null or throws
        // IOException, or the result type isn't 17.
        val downloaded = fetchConfigZipFromURL(url)
        if (!downloaded) {
            dispatchOnErrorCallback(
                STWConfigurationError(
                    7,
                    "SERVER_ERROR"
                )
            )
            return
        }
        // Only a URL the caller supplied is saved; a run that used the stored fallback leaves the
        // saved value as it was.
        if (!configUrl.isNullOrEmpty()) {
            PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString(LAST_SUCCESS_CONF_URL, url)
        }
        try {
            // Must match the path fetchConfigZipFromURL downloads to, or unzip finds no archive.
            val zipFilePath = AppStorage.getConfigurationDir() + File.separatorChar + "config.zip"
            CommonUtil.unzipFile(zipFilePath, AppStorage.getConfigurationDir())
            val dataSaved = extractAndSaveData()
            // The downloaded archive is removed whether or not the data was saved; after an
            // IOException from unzip the catch below removes it and sends an error.
            FileUtils.deleteFileByPath(zipFilePath)
            if (dataSaved) {
                // Refresh state that depends on the new configuration
                VoipSessionManager.getInstance().caBuff = CommonUtil.extractCertificates()
                // The new TlsLoader is assigned while holding TlsLoader.sLock, so code that locks
                // on it sees either the old or the new instance.
                synchronized(TlsLoader.sLock) {
                    TlsLoader.sInstance = TlsLoader()
                }
                dispatchOnSuccessCallback()
            } else if (!errorDispatched) {
                dispatchOnErrorCallback(
                    STWConfigurationError(
                        2,
                        "UNKNOWN_ERROR"
                    )
                )
            }
        } catch (e: IOException) {
            Logger.e(
                Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"),
                e,
                TAG_FEATURE,
                "error while unzipping"
            )
            // Deletes the archive again here because an IOException from unzip skips the deletion
            // in the try block.
            FileUtils.deleteFileByPath(AppStorage.getConfigurationDir() + File.separatorChar + "config.zip")
            dispatchOnErrorCallback(STWConfigurationError(2, "UNKNOWN_ERROR"))
        }
    }

    /**
     * Returns true only when execute gives a non-null pair whose first element has mType 17.
     */
    private suspend fun fetchConfigZipFromURL(url: String): Boolean {
        var success = false
        Logger.d(Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"), TAG_FEATURE, "Start downloading")
        val secureTempFile = SecureFile.createSecureFile(AppStorage.getConfigurationDir() + File.separatorChar + "config.zip")
        if (secureTempFile != null) {
            try {
                val result = BaseHttpRequest(
                    RequestInfo(url),
                    secureTempFile.path
                ).execute()
                if (result != null) {
                    success = result.first.mType == 17
                    Logger.d(
                        Pair.create("AppConfigurationTask", "fetchConfigZipFromURL"),
                        TAG_FEATURE,
                        "Downloading " + (if (success) "succeeds!" else "fails!")
                    )
                }
            } catch (e: IOException) {
                // Only IOException is caught; any other exception leaves the coroutine.
                Logger.e(
                    Pair.create("HttpRequestWrapper", "doRequest"),
                    e,
                    "NETWORK|HTTP|FALLBACK",
                    "Error!"
                )
            }
        }
        return success
    }

    /**
     * The decoded bytes are a 12-byte IV followed by ciphertext with a 128-bit tag; for 60 decoded
     * bytes, 12 form the IV and 48 go to doFinal, which yields 32 bytes of text after the 16-byte
     * tag is checked. The SHA-256 key is 32 bytes, so this is AES-256.
     */
    private fun decryptContent(secretKey: ByteArray, url: String): String? {
        return Base64.decode(url, Base64.DEFAULT)?.run {
            // Under 12 decoded bytes, copyOfRange throws IndexOutOfBoundsException, which the
            // caller's generic catch turns into a null URL.
            val iv = copyOfRange(0, 12)
            val gt = copyOfRange(12, size)
            val keySpec = SecretKeySpec(secretKey, AlgorithmConstants.ALGORITHM_AES)
            val gcmParam = GCMParameterSpec(128, iv)
            Cipher.getInstance(AlgorithmConstants.ALGORITHM_AES_GCM_NO_PADDING).run {
                init(Cipher.DECRYPT_MODE, keySpec, gcmParam)
                val decoded = doFinal(gt)
                String(decoded, StandardCharsets.UTF_8)
            }
        }
    }

    /**
     * Returns true once the domain is stored, even when no icons archive is named or found.
     */
    private suspend fun extractAndSaveData(): Boolean {
        val file = SecureFile.createSecureFile(AppStorage.getConfigurationFile())
        if (file == null || !file.exists()) {
            Logger.w(
                Pair.create("AppConfigurationTask", "extractAndSaveData"),
                TAG_FEATURE,
                "configuration file does not exist"
            )
            // This error is dispatched here, and the caller then skips its own UNKNOWN_ERROR
            // because an error has already been dispatched.
            dispatchOnErrorCallback(
                STWConfigurationError(
                    6,
                    "INVALID_DATA"
                )
            )
            return false
        }
        try {
            // Null or empty file content makes parseConfigData return null, which is reported as
            // INVALID_FQDN.
            val parsResult = SecureFileStorage().readContent(file.path).run {
                parseConfigData(this)
            }
            val xmppDomain = parsResult?.first
            if (xmppDomain != null) {
                // Stored before the icons are handled, so a later unzip failure leaves the new
                // domain saved while the method returns false.
                PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context).putString("config_default_fqdn", xmppDomain)
                val initDataFile = parsResult?.second
                if (initDataFile != null && initDataFile.isNotEmpty()) {
                    val initDataFileTemp =
                        SecureFile.createSecureFile(AppStorage.getConfigurationDir() + File.separator + initDataFile)
                    if (initDataFileTemp != null && initDataFileTemp.exists()) {
                        // The icons directory is cleared only when the named archive exists, then
                        // refilled from it, and the archive is removed afterwards.
                        FileUtils.deleteDirectory(File(AppStorage.getIconsDir()))
                        CommonUtil.unzipFile(initDataFileTemp.path, AppStorage.getIconsDir())
                        FileUtils.deleteFileByPath(initDataFileTemp.path)
                    }
                }
                return true
            } else {
                dispatchOnErrorCallback(
                    STWConfigurationError(
                        5,
                        "INVALID_FQDN"
                    )
                )
            }
        } catch (e: IOException) {
            Logger.e(
                Pair.create("AppConfigurationTask", "extractAndSaveData"),
                e,
                TAG_FEATURE,
                "Error when read the config file!"
            )
        }
        return false
    }

    /**
     * Returns null for empty content, malformed JSON or a null parse result; on success it also
     * saves the whole item through GeoCoderManager before returning the domain and icons file
     * name.
     */
    private fun parseConfigData(content: String?): Pair<String?, String?>? {
        return if (content.isNullOrEmpty()) null else try {
            JsonSerializer().fromJson(ConfigurationDataItem::class.java, content)?.run {
                GeoCoderManager(PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context), 2).saveApkConfig(this)
                val xmppDomain = confServiceFqdn
                val initDataFile = skin?.android?.icons
                Pair(xmppDomain, initDataFile)
            }
        } catch (e: JsonSyntaxException) {
            Logger.e(
                Pair.create("AppConfigurationTask", "parseAndSaveData"),
                e,
                TAG_FEATURE,
                "Error when create ConfigurationDataItem!"
            )
            null
        }
    }

    private suspend fun dispatchOnSuccessCallback() {
        callback?.run {
            if (lifecycle.isAtLeastInitialized()) {
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }

    private suspend fun dispatchOnErrorCallback(error: STWConfigurationError) {
        // Set before the callback check, so even with no callback or a destroyed lifecycle the
        // later UNKNOWN_ERROR is suppressed.
        errorDispatched = true
        callback?.run {
            if (lifecycle.isAtLeastInitialized()) {
                withContext(Dispatchers.Main) {
                    onError(error)
                }
            }
        }
    }

    /**
     * Of the lifecycle states only DESTROYED ranks below INITIALIZED, so callbacks are dropped
     * only when destroyed; a null lifecycle counts as initialized.
     */
    private fun Lifecycle?.isAtLeastInitialized(): Boolean {
        return this?.currentState?.isAtLeast(Lifecycle.State.INITIALIZED) ?: true
    }
}
