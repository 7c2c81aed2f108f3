package app.util

import app.storage2.AppStorage
import com.dormeren.smartms.lib.template.security.SecureString
import java.io.File

/**
 * Where the picture of a role icon is stored: <configuration dir>/roleicons/<secure id>.png, by
 * the role icon id, as the MyRules package icons are stored by their package id
 * (RulesPackagePaths.getPackageIconPath). The role-icon manager (MultiTaskHandler) reads and
 * caches the picture from this path.
 */
object ProgressDialogs {

    /**
     * The picture path of the role icon [roleIconId]; empty for an empty id or id 0, which is no
     * role icon (a phone's role_icon_id defaults to 0).
     */
    @JvmStatic
    fun getRoleIconPicturePath(roleIconId: String): String {
        if (roleIconId.isEmpty() || roleIconId == "0") {
            return ""
        }
        val secureId = SecureString.createSecureString(roleIconId)
        return AppStorage.getConfigurationDir() + File.separatorChar +
                "roleicons" + File.separator + secureId + ".png"
    }
}
