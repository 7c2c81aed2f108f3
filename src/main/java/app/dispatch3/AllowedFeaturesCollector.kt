/*
 * Watches the allowed-features flow for the "call.out.voip.feature.allowed" key and runs
 * ContextRefreshCoroutine on each value. The flow lives in the view model's scope and is
 * registered under owner index 0. collectLatest cancels an unfinished run when a newer value
 * arrives.
 */
package app.dispatch3

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.collectLatest

suspend fun allowedFeaturesCollector(viewModel: MainScreenViewModel, context: Context) {
    val allowedFeaturesAsFlow = STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModel.viewModelScope, DisposableOwnerAdder(viewModel, 0))
    @Suppress("UNCHECKED_CAST")
    val collector = ContextRefreshCoroutine(viewModel, context, null) as suspend (Boolean) -> Unit
    allowedFeaturesAsFlow.collectLatest(collector)
}
