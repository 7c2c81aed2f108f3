/*
 * Sets the view model's configuration server as the default URL only when it is non-blank and no
 * configuration link is set, then runs the MDM login on the IO dispatcher.
 */
package app.dispatch3

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setupConfigurationServer(viewModel: MdmActivationViewModel) {
    val currentConfigservice = viewModel.confServ
    // Example: a blank confServ gives null, and a set confServ with a non-empty configurationLink
    // also gives null, so no builder is created.
    val newConfigServerName = when {
        currentConfigservice.isBlank() -> null
        viewModel.configurationLink.isNotEmpty() -> null
        else -> currentConfigservice
    }
    newConfigServerName?.let {
        STWConfiguration.Builder(MainApplication.context)
            .setDefaultConfigurationServerUrl(viewModel.confServ)
            .build()
    }
    withContext(Dispatchers.IO) {
        mdmLoginAction(viewModel)
    }
}
