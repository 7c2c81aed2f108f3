/*
 * Logout callback that flags a logout in progress on start, ignores errors, and on finish hands
 * the held context to SessionUtil.stopCallAndResetApp.
 */
package app.account3

import app.main.AccountServiceManager
import app.util.SessionUtil
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack

class LogoutListener(private val holder: AppContextHolder) : LogoutCallBack {
    override fun onStart() {
        AccountServiceManager.logoutInProgress = true
    }

    override fun onError(error: STWAccountError) {
        // Erreur de déconnexion ignorée
    }

    override fun onFinish() {
        SessionUtil.stopCallAndResetApp(holder.context)
    }
}
