package app.dispatch3

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.callback.SwitchCallbackAdapter
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class MdmActivationViewModel(val restrictions: Bundle) : BaseViewModel() {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before assignment,
     * as mdmLoginAction does.
     */
    lateinit var configurationLink: String
    lateinit var organizationId: String
    lateinit var activationCode: String
    lateinit var confServ: String
    lateinit var userIdentifier: String


    /**
     * State starts at IdleStep and is exposed read-only through state.
     */
    val mutableState = MutableStateFlow<Step>(IdleStep.INSTANCE)

    val state: StateFlow<Step> = mutableState.asStateFlow()


    init {

        viewModelScope.launch {
            // The account registration and login events reach this view model (adapter kind 1).
            STWAccountManagerKt.subscribeFor(arrayOf("account.registration.success", "account.registration.error", "account.registration.service.configuration.success", "account.registration.service.organization.success", "account.login.success", "account.login.error", "account.login.synchronization.started", "account.login.synchronization.finished"), SwitchCallbackAdapter(this@MdmActivationViewModel, 1))
        }

        viewModelScope.launch {
            validateRestrictions(this@MdmActivationViewModel)
        }

    }

    /**
     * Copies the managed app restrictions into the fields (the QR code configuration link among
     * them); the phone number wins over the user id as the user identifier.
     */
    fun loadConfiguration() {
        configurationLink = restrictions.getString("qrcode_configuration", "")
        organizationId = restrictions.getString("organization_id", "")
        activationCode = restrictions.getString("activation_code", "")
        confServ = restrictions.getString("conf_service", "")
        val phoneNumber = restrictions.getString("phone_number", "")
        userIdentifier = if (phoneNumber.isNotEmpty()) phoneNumber else restrictions.getString("user_id", "")
    }

    /** Builds the SDK configuration from the link; ConfigurationCompletionCallback reports step 2 or the error. */
    fun setupConfiguration(configurationData: String) {
        STWConfiguration.ConfigurationBuilder().setConfigurationData(configurationData).build(ConfigurationCompletionCallback(this))
    }

    /** Starts the login (steps 2 and 3): the configuration server first, then the MDM login. */
    fun authenticate() {
        viewModelScope.launch { setupConfigurationServer(this@MdmActivationViewModel) }
    }
}
