/*
 * Initializes the MyRules module from the account phone number. It does nothing when no MyRules
 * packages are installed, and it logs a warning and stops when the number is null or empty.
 * Otherwise it passes the number, a ProcessDeleter and a preference store to
 * MyRulesManager.initialize.
 */
package callbacks2

import android.content.Context
import android.util.Pair
import app.keystore.MyRulesPreferenceStore
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.myrules.MyRulesManager

abstract class MyRulesSetup {
    companion object {
        @JvmField
        var disposable: Disposable? = null

        fun setupMyRulesModule(context: Context) {

            if (!STWMyToolsApi.hasMyRulesPackages(context)) return

            val userPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context)

            if (userPhoneNumber.isNullOrEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("MyRulesConnectionManager", "setupMyRulesModule"),
                    "MESSAGE", "user userPhoneNumber is empty")
                return
            }

            // Every plus sign is removed, not only a leading one: for example "+123456" becomes
            // "123456".
            val formattedPhoneNumber = userPhoneNumber.replace("+", "")

            MyRulesManager.initialize(
                context,
                formattedPhoneNumber,
                ProcessDeleter(),
                MyRulesPreferenceStore(context)
            )
        }
    }
}
