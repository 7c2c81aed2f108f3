/*
 * Keeps isInviteExternalUserAllowed in the view model's queryState in step with the external-user
 * feature. The callback handed to getAllowedFeaturesAsFlow rereads the flag and writes it there.
 */
package app.meetingroom2

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

class ExternalUserObserver(private val viewModel: SearchMeetingRoomViewModel) {
    /**
     * Suspends while the flow is collected, so it should run in its own coroutine; collectLatest
     * does nothing with the values.
     */
    suspend operator fun invoke() {
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.external-user.changed",
            viewModel.viewModelScope,
            { _ ->
                viewModel.queryState.update { currentState ->
                    currentState.copy(isInviteExternalUserAllowed = STWContactApi.isExternalUserInvitationAllowed(
                        MainApplication.context
                    ))
                }
            }
        ).collectLatest { _ ->
        }
    }
}
