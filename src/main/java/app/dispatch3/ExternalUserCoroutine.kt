/*
 * Coroutine body that subscribes to the external-user feature flag and mirrors each emitted value
 * into the view model's _isExternalUserInvitationAllowed.
 */
package app.dispatch3

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class ExternalUserCoroutine(
    private val owner: BaseViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The subscription lives in viewModelScope rather than in this coroutine's scope, and kind
        // 3 of SubscriptionListener passes its Disposable to addDisposable.
        val allowedFeaturesAsFlow = STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.external-user.changed",
            owner.viewModelScope,
            SubscriptionListener(owner, 3)
        )
        allowedFeaturesAsFlow.collectLatest { owner._isExternalUserInvitationAllowed.value = it }
    }

}
