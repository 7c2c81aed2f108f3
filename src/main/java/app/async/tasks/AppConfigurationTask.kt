/*
 * Reads the stored configuration file, parses its JSON and applies it: the server FQDN goes into
 * preferences, and an optional icons archive is unpacked into the icons directory.
 * extractAndSaveData drives this, calling parseConfiguration and isInsideDirectory and reporting
 * failures through reportError; RefreshConfigurationTask calls extractAndSaveData and then
 * notifyCompletion or reportError. Both notifiers share the optional callback and lifecycle given
 * to the constructor, and both switch to the main dispatcher before invoking the callback.
 * decryptString is a standalone AES-GCM helper on the companion.
 */
package app.async.tasks

import app.json.JsonSerializer
import androidx.lifecycle.Lifecycle
import app.di.PreferenceStore
import app.items.ConfigurationDataItem
import app.media.CommonUtil
import app.media.FileUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import android.util.Base64
import android.util.Pair
import app.prefs.PreferenceStoreFactory
import com.google.gson.JsonSyntaxException
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import geolocation2.GeoCoderManager
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppConfigurationTask(callback: CompletionCallback?, private val configurationName: String?, lifecycle: Lifecycle?) {

    private val callback: CompletionCallback? = callback
    /**
     * Optional; when it is null, results are delivered without any lifecycle check.
     */
    private val lifecycleOwner: Lifecycle? = lifecycle

    /**
     * Notify the result of download and extraction
     */
    suspend fun notifyCompletion() {
        // A null callback makes both notifiers return without doing anything.
        val callback: CompletionCallback = this.callback ?: return
        val currentState: Lifecycle.State? = this.lifecycleOwner?.currentState
        // Lifecycle states are ordered DESTROYED < INITIALIZED < CREATED < STARTED < RESUMED, so
        // this check passes for every state except DESTROYED, and it also passes when no lifecycle
        // was given.
        if (this.lifecycleOwner == null || currentState == null || currentState >= Lifecycle.State.INITIALIZED) {
            withContext(Dispatchers.Main) {
                callback.onSuccess()
            }
        }
    }

    /**
     * Report the error of download and extraction
     */
    suspend fun reportError(stwConfigurationError: STWConfigurationError?) {
        val callback: CompletionCallback = this.callback ?: return
        val currentState = this.lifecycleOwner?.currentState
        // Same gate as notifyCompletion: the error is dropped only once the lifecycle is
        // DESTROYED, and it is delivered on the main dispatcher.
        if (this.lifecycleOwner == null || currentState == null || currentState >= Lifecycle.State.INITIALIZED) {
            withContext(Dispatchers.Main) { callback.onError(stwConfigurationError) }
        }
    }

    /**
     * Re-apply the configuration file already on disk
     */
    suspend fun refreshLastSavedConfiguration() = RefreshConfigurationTask(this).run()

    /**
     * Read the configuration file and extract the data
     */
    suspend fun extractAndSaveData(): Boolean {
        val secureConfigFile = SecureFile.createSecureFile(AppStorage.getConfigurationFile())
        // A missing file is reported as error code 6, and the method returns false before anything
        // is read.
        if (secureConfigFile == null || !secureConfigFile.exists()) {
            Logger.w(
                Pair.create(
                    "AppConfigurationTask",
                    "extractAndSaveData"
                ), "CONFIGURATION", "configuration file does not exist"
            )

            val error = STWConfigurationError(
                6,
                "INVALID_DATA"
            )

            reportError(error)
            return false
        } else try {
            // readContent and the canonical-path checks below can throw IOException; the catch at
            // the end logs it and returns false without calling reportError.
            val configuration = SecureFileStorage().readContent(secureConfigFile.path)
            val data = parseConfiguration(configuration)

            val defaultServer: String? = data?.first

            // The FQDN is the only required field. With it, the method returns true whether or not
            // an icons archive was applied; without it, error 5 is reported and false is returned.
            if (defaultServer != null) {
                val context = SdkEnvironment.sdkState.context
                val preferenceStore = PreferenceStoreFactory.getPreferences(context)
                // The FQDN goes into the PreferenceStoreFactory store, while the
                // received-from-server flag goes into the PreferenceStore store.
                preferenceStore.putString("config_default_fqdn", defaultServer)
                PreferenceStore.getPreferences(context).putBoolean("IS_CONF_SERV_RECEIVED_FROM_SERVER", true)

                val iconsPath = data?.second
                // The icons path comes from the parsed JSON, so it is used only when it resolves
                // inside the configuration directory; a value such as ../x.zip is skipped.
                if (!iconsPath.isNullOrEmpty() && isInsideDirectory(AppStorage.getConfigurationDir(), iconsPath)) {
                    val secureIconsArchiveFile =
                        SecureFile.createSecureFile(AppStorage.getConfigurationDir() + File.separator + iconsPath)

                    if (secureIconsArchiveFile != null && secureIconsArchiveFile.exists()) {
                        // Old icons are removed first so that files missing from the new archive
                        // don't survive. The archive is deleted after unzipping, so a later run
                        // finds no archive and skips this block.
                        FileUtils.deleteDirectory(File(AppStorage.getIconsDir()))
                        CommonUtil.unzipFile(secureIconsArchiveFile.path, AppStorage.getIconsDir())
                        FileUtils.deleteFileByPath(secureIconsArchiveFile.path)
                    }
                }
                return true
            } else {
                val error = STWConfigurationError(
                    5,
                    "INVALID_FQDN"
                )
                reportError(error)
            }
        } catch (ioException: IOException) {
            Logger.e(
                Pair.create(
                    "AppConfigurationTask",
                    "extractAndSaveData"
                ),
                ioException,
                "CONFIGURATION",
                "Error when read the config file!"
            )
        }
        return false
    }

    /**
     * Resolves both paths canonically and compares prefixes. For example, base /data/conf with
     * relativePath ../other/x.zip gives /data/other/x.zip, which does not start with /data/conf/,
     * so the result is false. The added trailing separator stops a sibling such as /data/confX
     * from matching.
     */
    @Throws(IOException::class)
    private fun isInsideDirectory(baseDir: String, relativePath: String): Boolean {
        val base = File(baseDir).canonicalFile
        val target = File(baseDir + File.separator + relativePath).canonicalFile
        val basePath = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
        return target.path.startsWith(basePath)
    }

    companion object {
        val cipherKey = arrayOf(
            "CIPHER_KEY_PLACEHOLDER".toByteArray(StandardCharsets.UTF_8), byteArrayOf(
                2
            )
        )

        /**
         * Returns null for null or empty input, for a null deserialization result, or for
         * malformed JSON, which is logged. Otherwise it returns (confServiceFqdn,
         * skin.android.icons), and either side may be null. Before returning, it passes the parsed
         * item to GeoCoderManager.saveApkConfig, so parsing has a side effect even when the caller
         * then rejects a null FQDN.
         */
        fun parseConfiguration(configurationContent: String?): Pair<String?, String?>? {
            if (!configurationContent.isNullOrEmpty()) {
                try {
                    val configurationDataItem =
                        JsonSerializer()
                            .fromJson(ConfigurationDataItem::class.java, configurationContent)

                    configurationDataItem ?: return null

                    val context = SdkEnvironment.sdkState.context
                    GeoCoderManager(PreferenceStoreFactory.getPreferences(context), 2).saveApkConfig(configurationDataItem)

                    val iconsPath: String? = configurationDataItem.skin?.android?.icons
                    val defaultServer: String? = configurationDataItem.confServiceFqdn

                    //The returned value is the pair of defaultServer and the iconsPath
                    return Pair(defaultServer, iconsPath)
                } catch (ex: JsonSyntaxException) {
                    Logger.e(
                        Pair.create(
                            "AppConfigurationTask",
                            "parseAndSaveData"
                        ),
                        ex,
                        "CONFIGURATION",
                        "Error when create ConfigurationDataItem!"
                    )
                }
            }


            return null
        }

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        /**
         * Expects Base64 of a 12-byte IV followed by GCM ciphertext with its 128-bit tag. For
         * example, 40 decoded bytes give a 12-byte IV and 28 bytes of data, which decrypt to 12
         * bytes of UTF-8 text. Fewer than 12 decoded bytes make copyOfRange throw, and a wrong key
         * or altered data makes doFinal throw AEADBadTagException, a BadPaddingException.
         */
        fun decryptString(strToDecrypt: String, key: ByteArray): String? {
            val encrypted = Base64.decode(strToDecrypt, Base64.DEFAULT) ?: return null

            //extract the IV from the cipherText
            val iv: ByteArray = encrypted.copyOfRange(0, 12)
            val encryptedData: ByteArray = encrypted.copyOfRange(12, encrypted.size)
            val keySpec = SecretKeySpec(key, "AES")
            val gcmSpec = GCMParameterSpec(128, iv)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")

            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)

            return String(cipher.doFinal(encryptedData), StandardCharsets.UTF_8)
        }
    }


}
