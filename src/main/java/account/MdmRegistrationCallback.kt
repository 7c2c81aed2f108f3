package account

import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.RegisterInfo
import com.dormeren.smartms.lib.core.api.account.login.RegistrationCallback
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * Registration step of the MDM login (STWAccountManagerKt.loginWithMDM): once the user is
 * registered, the login is completed with the activation code the MDM provided.
 */
class MdmRegistrationCallback(private val activationCode: String) : RegistrationCallback {

    override fun onSuccess(type: Int, userInfo: RegisterInfo?) {
        Logger.d(Pair.create("AccountManagerKt", "loginWithMDM"), "AUTHENTICATION", " complete login")
        Authenticator.INSTANCE.firstConnection(SdkEnvironment.sdkState.context, true, activationCode, null)
    }

    override fun onServiceConfigurationSuccess() {
        Logger.d(Pair.create("AccountManagerKt", "loginWithMDM"), "AUTHENTICATION", "service configuration success")
    }

    override fun onError(error: STWAccountError?) {
        Logger.w(Pair.create("AccountManagerKt", "loginWithMDM"), "AUTHENTICATION", "registration failed: ${error?.message}")
    }
}
