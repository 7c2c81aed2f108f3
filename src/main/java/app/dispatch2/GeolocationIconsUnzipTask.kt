package app.dispatch2

import android.util.Pair
import app.media.CommonUtil
import app.media.FileUtils
import app.storage2.AppStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.File
import java.io.IOException

/**
 * Unzips the downloaded geolocation icons archive into the geolocation icons folder
 * (handleDownloadGeolocationIconsSuccess). (Kind 12 of ViewActionTask.)
 */
class GeolocationIconsUnzipTask : () -> Any? {

    override fun invoke(): Any? = run {
        // handleDownloadGeolocationIconsSuccess
        val zipPath = "${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons.zip"
        val destFolder = "${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons"
        // Any previous icons folder is deleted first so the unzip does not mix old and new
        // icons. A failed cleanup is only logged and the unzip is still tried.
        if (FileUtils.exists(destFolder)) {
            try {
                val secureFile = SecureFile.createSecureFile("${AppStorage.getGeolocationDir()}${File.separatorChar}geolocationicons")
                if (secureFile != null) {
                    FileUtils.deleteDirectory(secureFile)
                }
            } catch (e1: IOException) {
                Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e1, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to clean geolocation icons folder")
            } catch (e2: IllegalArgumentException) {
                Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e2, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to clean geolocation icons folder")
            }
        }
        try {
            CommonUtil.unzipFile(zipPath, AppStorage.getGeolocationDir() + File.separatorChar + "geolocationicons")
            // The archive is deleted only after a successful unzip; on failure it stays on
            // disk.
            FileUtils.deleteFileByPath(zipPath)
        } catch (e: IOException) {
            Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to unzip geolocation icons file")
        } catch (e: SecurityException) {
            Logger.e(Pair.create("GeolocationPinManager", "handleDownloadGeolocationIconsSuccess"), e, "GEOLOC_WHERE_ARE_YOU", "Error occurred when trying to unzip geolocation icons file")
        }
        Unit
    }
}
