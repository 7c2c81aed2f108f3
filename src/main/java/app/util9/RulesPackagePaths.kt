package app.util9

import app.storage2.AppStorage
import com.dormeren.smartms.lib.template.security.SecureString
import java.io.File

/**
 * Where a MyRules package and its icon are stored, by the secure id of the package name:
 * <myrules dir>/packages/<id> and <myrules dir>/packageicons/<id>.png. These are the package-path
 * members of the R8-merged ChannelMenuBuilder companion, as a class of their own (same bodies).
 */
object RulesPackagePaths {

    @JvmStatic
    fun getPackagePath(packageName: String): String {
        val dottedAppId = SecureString.createSecureString(packageName)
        return AppStorage.getMyRulesDir() +
                File.separator +
                "packages" +
                File.separator +
                dottedAppId
    }

    @JvmStatic
    fun getPackageIconPath(packageName: String): String {
        val dottedAppId = SecureString.createSecureString(packageName)
        return AppStorage.getMyRulesDir() + File.separatorChar +
                "packageicons" + File.separator + dottedAppId + ".png"
    }
}
