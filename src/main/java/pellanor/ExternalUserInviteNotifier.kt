package pellanor

import account.AccountManager
import app.media.CommonUtil
import com.dormeren.smartms.lib.core.api.account.settings.STWExternalUserListener

/**
 * Tells the registered external-user listeners that inviting external users was allowed or
 * forbidden (kind 13 of the R8-merged [DradaVoCalibrationTask], body unchanged), run by
 * CugSettingsRareTask when the setting changes.
 */
class ExternalUserInviteNotifier(val target: Any?, val flag: Boolean) : Runnable {

    override fun run() {
        val manager = target as AccountManager
        val logoutCallbacks = CommonUtil.copyToHashSet(manager.logoutCallbacks)
        for (callback in logoutCallbacks.orEmpty()) {
            (callback as STWExternalUserListener).onInviteExternalUserChanged(flag)
        }
    }
}
