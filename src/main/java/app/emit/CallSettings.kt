package app.emit

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The channels use case of the view models: whether multiple VoIP channels are allowed, as a flow
 * the feature events keep current (the subscription is handed to getDisposable).
 */
class CallSettings {
    operator fun invoke(scope: CoroutineScope, getDisposable: (Disposable) -> Unit): StateFlow<Boolean> =
        STWCallApi.getAllowedFeaturesAsFlow("multiple.channels.voip.feature.allowed", scope, getDisposable)
}
