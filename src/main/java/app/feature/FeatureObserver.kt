/*
 * Exposes a feature's enabled state as a StateFlow and subscribes to its events through the api.
 * observe seeds the flow and logs the value. It then hands the resulting disposable to
 * onDisposable. Later events reach FeatureEventListener, which launches work in scope with this
 * observer.
 */
package app.feature

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class FeatureObserver(
    val api: ObservableApi,
    val enabled: Boolean,
    @JvmField val featureNames: Array<String>,
    @JvmField val onUpdate: ((STWEvent) -> Boolean)?,
    val onDisposable: (Disposable?) -> Unit,
    val listener: ((STWEvent) -> Boolean)?,
) {

    /**
     * Event actions are launched here, on the main dispatcher.
     */
    val scope = CoroutineScope(Dispatchers.Main)
    @JvmField val stateFlow = MutableStateFlow(false)

    fun observe(): StateFlow<Boolean> {
        val isEnabled = enabled
        // Each call resets the flow to enabled and overwrites any value set since.
        stateFlow.value = isEnabled
        STWLoggerHelper.LOGGER.d(
            Pair.create("FeatureObserver", "feature update"),
            "APPLICATION",
            "${featureNames.contentToString()} is enabled= $isEnabled"
        )
        // Falls back to the unfiltered subscription when there is no listener or it yields no disposable
        listener?.let {
            // If this call returns null, onDisposable is called twice: first with null, then with
            // the disposable from the fallback subscription.
            api.subscribeFor(featureNames, it, FeatureEventListener(this, 0))
                .also { disposable -> onDisposable(disposable) }
        } ?: onDisposable(api.subscribeFor(featureNames, FeatureEventListener(this, 1)))
        // Each call to observe subscribes again, so repeated calls add subscriptions.
        return stateFlow.asStateFlow()
    }
}
