/*
 * Writes the server name read at start into the settings state, then collects a callback flow fed
 * by ServerNameChangedCollector and copies each emitted name into that state.
 */
package app.ixnotro

import app.account2.ServerNameChangedCollector
import kotlinx.coroutines.flow.callbackFlow
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class AccountServerNameSyncer(private val viewModel: SettingsValviRoViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        val context = MainApplication.context
        val serverName = STWAccountManagerKt.getServerName(context)
        viewModel.state.update { it.copy(serverName = serverName) }
        callbackFlow<Any?> { ServerNameChangedCollector()(this) }.collect {
            // An emission that is not a String, including null, makes this cast throw and ends
            // collection.
            viewModel.state.update { uiState ->
                uiState.copy(serverName = it as String)
            }
        }
    }
}
