/*
 * Reports how configuration setup ended by writing a new value to the MDM activation view model's
 * mutable state: an error state with the configuration error's code and message, or step 2 success
 * after the stored company id is cleared.
 */
package app.dispatch3

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.configuration.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class ConfigurationCompletionCallback(private val viewModel: MdmActivationViewModel) : CompletionCallback {

    override fun onError(error: STWConfigurationError?) {
        val stwError = (error as STWConfigurationError)
        STWLoggerHelper.LOGGER.w(
            Pair.create("MDMViewModel", "mConfigurationCallback"),
            "AUTHENTICATION",
            "STWConfigurationError = " + stwError.code
        )
        viewModel.mutableState.value = ErrorState2(stwError.code, stwError.message)

    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MDMViewModel", "mConfigurationCallback"),
            "AUTHENTICATION",
            "on success"
        )
        // The company id is cleared before the state changes, so whatever reacts to step 2 already
        // sees it removed.
        STWAccountManager.getInstance().clearCompanyId(MainApplication.context)
        viewModel.mutableState.value = StepSuccess(2)
    }
}
