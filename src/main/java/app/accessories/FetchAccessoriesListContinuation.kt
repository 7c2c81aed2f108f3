/*
 * Runs one fetch of the accessories list for a voice-call view model and reports its progress
 * through that model's channel state. The state is set to LoadingState first. Then FeatureLambda
 * runs on the IO dispatcher with the given context, source name and targets while the caller
 * suspends. Any failure other than cancellation is logged and published as ErrorState.
 */
package app.accessories

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import contact.status.ErrorState
import contact.status.LoadingState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Coroutines class to handle specific action in the viewModel
 */
class FetchAccessoriesListContinuation(
    private val context: Context,
    private val viewModel: AbstractVoipCall,
    private val sourceName: String,
    private val targets: List<Any>
) {
    suspend fun run() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAccessoriesViewModel", "fetchAccessoriesList"),
            "ACCESSORIES",
            "loading"
        )
        viewModel.channelState.update {
            LoadingState
        }
        try {
            withContext(Dispatchers.IO) {
                FeatureLambda(context, viewModel, sourceName, targets).run()
            }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled scope ends the coroutine instead of being published as
            // ErrorState.
            throw e
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("SettingAccessoriesViewModel", "fetchAccessoriesList"),
                "ACCESSORIES",
                "message: ${e.message}"
            )
            viewModel.channelState.update {
                ErrorState(e)
            }
        }
    }
}
