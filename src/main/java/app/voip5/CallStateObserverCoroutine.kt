/*
 * Collects urgentFlow from the activity's view model and passes each ApiResult to a
 * CallErrorContinuation for the activity.
 */
package app.voip5

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import voip.viewmodel.BaseVoIPViewModel

/**
 * Run a coroutine to observe [BaseVoIPViewModel.urgentFlow] changes
 */
class CallStateObserverCoroutine(private val activity: BaseVoipActivity) : suspend (CoroutineScope) -> Unit {
    /**
     * collectLatest cancels a handler still running for an older result once a newer one is
     * emitted.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.baseVoipViewModel.urgentFlow
            .collectLatest(CallErrorContinuation(activity, null) as suspend (ApiResult<*>?) -> Unit)
    }
}
