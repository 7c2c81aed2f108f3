/*
 * Re-applies the configuration already on disk on the IO dispatcher, refusing when the
 * disposable-QR-configuration flag is set or the file is absent. On success it rebuilds the TLS
 * loader, reloads the VoIP CA certificates, marks the configuration as downloaded and notifies the
 * callback. Failures in this class are reported as error code 2 through the owning
 * AppConfigurationTask.
 */
package app.async.tasks

import android.util.Pair
import app.media.CommonUtil
import app.storage2.AppStorage
import app.tls.TlsLoader
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.PreferenceStoreFactory

class RefreshConfigurationTask(private val configurationTask: AppConfigurationTask) {


    /**
     * Runs on Dispatchers.IO because refresh reads files and preferences; the notifiers switch
     * back to the main dispatcher for the callback.
     */
    suspend fun run() = withContext(Dispatchers.IO) {
        refresh()
    }


    private suspend fun refresh() {
        val context = SdkEnvironment.sdkState.context
        if (PreferenceStoreFactory.getPreferences(context).getBoolean("is_QR_code_configuration_disposable", false)) {
            Logger.e(
                Pair.create(
                    "AppConfigurationTask",
                    "refreshLastSavedConfiguration"
                ),
                "CONFIGURATION",
                "Your not allowed to refresh the last saved configuration"
            )

            val error = STWConfigurationError(
                2,
                "UNKNOWN_ERROR"
            )
            configurationTask.reportError(error)
            return
        }
        val configurationFile = SecureFile.createSecureFile(AppStorage.getConfigurationFile())
        // Rejects only an existing SecureFile whose file is absent; extractAndSaveData repeats the
        // existence check and reports code 6 itself.
        if (configurationFile != null && !configurationFile.exists()) {
            val error = STWConfigurationError(
                2,
                "UNKNOWN_ERROR"
            )
            configurationTask.reportError(error)
            return
        }
        // A false result, including the IOException case, leads to code 2 below, in addition to
        // any error that extractAndSaveData has already reported.
        if (configurationTask.extractAndSaveData()) {
            // Swaps the shared TlsLoader under its lock so that readers using the same lock see a
            // loader created after the configuration was applied.
            synchronized(TlsLoader.sLock) { TlsLoader.sInstance = TlsLoader() }
            VoipSessionManager.getInstance().caBuff = CommonUtil.extractCertificates()
            val preferenceStore = PreferenceStoreFactory.getPreferences(context)
            // Stored as the string "true", not as a boolean.
            preferenceStore.putString("is_config_downloaded", true.toString())
            configurationTask.notifyCompletion()
        } else {
            val error = STWConfigurationError(
                2,
                "UNKNOWN_ERROR"
            )
            configurationTask.reportError(error)
        }
    }
}
