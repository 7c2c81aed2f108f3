package app.dispatch2

import android.util.Pair
import app.media.CommonUtil
import app.media.FileUtils
import app.mybusiness.helper.MyBusinessFileStorage
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.File
import java.io.IOException

/**
 * Unzips the downloaded template icons archive into the template icons folder
 * (handleDownloadTemplateIconsSuccess). (Kind 15 of ViewActionTask.)
 */
class TemplateIconsUnzipTask : () -> Any? {

    override fun invoke(): Any? = run {
        // handleDownloadTemplateIconsSuccess
        val zipPath = "${MyBusinessFileStorage.getTemplatesDirectory()}${File.separatorChar}templateicons.zip"
        val destFolder = MyBusinessFileStorage.getTemplateIconsPath()
        // Same order as the geolocation icons: clear the old folder, unzip, then delete the
        // archive only on success.
        if (FileUtils.exists(destFolder)) {
            try {
                val secureFile = SecureFile.createSecureFile(MyBusinessFileStorage.getTemplateIconsPath())
                if (secureFile != null) {
                    FileUtils.deleteDirectory(secureFile)
                }
            } catch (e1: IOException) {
                Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e1, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to clean template icons folder")
            } catch (e2: IllegalArgumentException) {
                Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e2, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to clean template icons folder")
            }
        }
        try {
            CommonUtil.unzipFile(zipPath, MyBusinessFileStorage.getTemplateIconsPath())
            FileUtils.deleteFileByPath(zipPath)
        } catch (e: IOException) {
            Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to unzip template icons file")
        } catch (e: SecurityException) {
            Logger.e(Pair.create("MyBusinessManager", "handleDownloadTemplateIconsSuccess"), e, "MY_BUSINESS|TEMPLATE", "Error occurred when trying to unzip template icons file")
        }
        Unit
    }
}
