/*
 * Coordinates fetching and applying the remote settings file named by a timestamp kept in
 * preferences. handleRemoteSettingsTimestamp stores a new timestamp and calls
 * downloadRemoteSettings. That method builds the file path from the stored value and starts a
 * binary download whose delegate, on success, calls retryDownloadRemoteSettingsIfNeeded. The retry
 * method compares the file timestamp with the last applied update time, then stops, runs
 * BackgroundTask on an existing file, or downloads again. The RemoteSettings network receiver is
 * registered when no network is available or a download fails, and unregistered when a download
 * starts or nothing is left to do.
 */
package app.settings2

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import app.emergency4.MultiTaskHandler
import app.media.FileUtilImpl
import app.media.FileUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.tasks2.BackgroundTask
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.messaging.fragment.ActionInvoker
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.BinaryDownloadRequest
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.util.UUID

object RemoteSettingsManager {

    /**
     * The file timestamp must be saved first, because the target path is derived from it; with
     * none saved, the path is built from 0.
     */
    @JvmStatic
    fun downloadRemoteSettings(context: Context) {
        // Without network nothing is downloaded; registering the receiver is how a later attempt
        // gets triggered.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(
                Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "ROLE_ICON|PICTURE_DOWNLOAD",
                "listen to network until become available then start retry download Remote Settings"
            )
            // Start listening to NetworkManager in order to handle downloading remote settings file
            // when the network became available.
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.RemoteSettings)
            return
        }

        // Unregistered because a download is now under way. Example: a saved timestamp of 1700
        // gives the path getRemoteSettingsPath("1700").
        NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.RemoteSettings)

        // Compute path of file
        val path = AppStorage.getRemoteSettingsPath(
            PreferenceStore.getPreferences(context).getLong(0L, "UserProfileSettingsFileTimestamp").toString()
        )
        Logger.d(Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), "Remote_Settings", "temp file Path : $path")
        try {
            // Each request gets a fresh random id and up to 3 retries. The completed file is kept
            // on disk so retryDownloadRemoteSettingsIfNeeded can find it. The delegate is bound to
            // the same path so that failures can delete it.
            BinaryDownloadRequest(
                SdkEnvironment.sdkState.context,
                UUID.randomUUID().toString(),
                SecureFileStorage(),
                MultiTaskHandler(0)
            )
                .addHeader("Content-Type", "application/json")
                .setMethod("GET")
                .setFileToDownload(context, path)
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(RemoteSettingsDownloadDelegate(context, path))
                .startOperation()
        } catch (e: Exception) {
            // Only these exception types are logged and swallowed, with no retry scheduled;
            // anything else is rethrown to the caller.
            when (e) {
                is IllegalArgumentException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), e, "Remote_Settings",
                        " Missing some arguments"
                    )
                }
                is SecurityException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), e, "Remote_Settings",
                        " Security exception"
                    )
                }
                is FileNotFoundException, is MalformedURLException -> {
                    Logger.e(
                        Pair.create("RemoteSettingsManager", "downloadRemoteSettings"), e, "MY_BUSINESS|TEMPLATE",
                        "Error while trying to download remote settings file"
                    )
                }
                else -> {
                    throw e
                }
            }
        }
    }

    /**
     * Ignores a timestamp equal to the saved one unless the saved value is 0. The new value is
     * saved before the download because downloadRemoteSettings builds its path from it. Example:
     * saved 1700 and received 1700 returns early; saved 1700 and received 1800 saves 1800 and
     * downloads; saved 0 and received 0 saves 0 and downloads.
     */
    @JvmStatic
    fun handleRemoteSettingsTimestamp(context: Context, userProfileSettingsFileTimestamp: Long) {
        Logger.i(
            Pair.create(
                "RemoteSettingsManager",
                "handleRemoteSettings"
            ),
            "Remote_Settings",
            "userProfileSettingsFileTimestamp = $userProfileSettingsFileTimestamp"
        )
        val savedTimestamp = PreferenceStore.getPreferences(context).getLong(0L, "UserProfileSettingsFileTimestamp")
        if (savedTimestamp != 0L && savedTimestamp == userProfileSettingsFileTimestamp) {
            Logger.w(
                Pair.create("RemoteSettingsManager", "doLogic"), "Remote_Settings",
                "ignore DeviceConfiguration received : same DeviceConfiguration received !"
            )
            return
        }
        // Save the timestamp to download the corresponding remote settings file
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).put("UserProfileSettingsFileTimestamp", userProfileSettingsFileTimestamp)
        // Download settings
        downloadRemoteSettings(context)
    }

    /**
     * Retry download remote settings file or applying the settings if the file already exists.
     */
    @JvmStatic
    fun retryDownloadRemoteSettingsIfNeeded(context: Context) {
        // Both values default to 0 when absent.
        val userProfileSettingsFileTimestamp =
            PreferenceStore.getPreferences(context).getLong(0L, "UserProfileSettingsFileTimestamp")
        val userProfileSettingsUpdateTimestamp =
            PreferenceStore.getPreferences(context).getLong(0L, "UserProfileSettingsUpdateTime")

        Logger.i(
            Pair.create("RemoteSettingsManager", "retryDownloadRemoteSettingsIfNeeded"), "Remote_Settings",
            "userProfileSettingsFileTimestamp = $userProfileSettingsFileTimestamp" +
                    ", userProfileSettingsUpdateTimestamp = $userProfileSettingsUpdateTimestamp"
        )

        // Example: file 1700 with update 1800 stops here. File 1800 with update 1700 goes to the
        // second branch. File 0 with update 0 falls through to the last branch, since 0 is not
        // greater than 0.
        if (userProfileSettingsUpdateTimestamp != 0L && userProfileSettingsUpdateTimestamp >= userProfileSettingsFileTimestamp) {
            // Nothing should be applied here already the settings are updated.
            Logger.w(
                Pair.create("RemoteSettingsManager", "doLogic"), "Remote_Settings",
                "ignore the retry received :  the settings file has been downloaded and applied successfully !"
            )
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.RemoteSettings)
        }
        else if (userProfileSettingsFileTimestamp > userProfileSettingsUpdateTimestamp) {
            // Try to download remote settings file or just applying the settings if the file already exists.
            Logger.d(
                Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"), "Remote_Settings",
                "Try to download remote settings file or just applying the settings if the file already exists"
            )
            // Check if settings file already exists
            val remoteSettingsFilePath =
                AppStorage.getRemoteSettingsPath(userProfileSettingsFileTimestamp.toString())
            val separator = FileUtils.separator
            // An existing file for this timestamp is applied directly instead of downloaded again,
            // which is the path taken after onCompleted with HTTP 200.
            if (FileUtilImpl.isExist(remoteSettingsFilePath)) {
                Logger.d(
                    Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"),
                    "Remote_Settings",
                    "Settings file exists => parse and apply settings"
                )
                // The task runs on the IO dispatcher and receives the launched coroutine's scope.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    BackgroundTask(context)
                        .invoke(this)
                }
            } else {
                // With no file on disk the download starts again, subject to the same network
                // check.
                downloadRemoteSettings(context)
            }
        } else {
            Logger.d(
                Pair.create("RemoteSettingsManager", "retryParseAndApplySettingsIfNeeded"),
                "Remote_Settings",
                "The file is not exists or may be it's not updated, try download remote settings file"
            )
            // Reached only when no update time is saved and the file timestamp is 0 or lower;
            // nothing is downloaded, and the receiver is just removed.
            NetworkManager.getInstance().unregisterNetworkReceiver(NetworkComponent.RemoteSettings)
        }
    }
}
