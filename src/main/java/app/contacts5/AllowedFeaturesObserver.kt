/*
 * Turns the voice-over-IP feature flags into menu option updates on the contact list view model,
 * which also takes in the flow's subscription disposables.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.collectLatest

/**
 * The flow emits the video flag first and the call flag second, while onMenuOptionsChanged takes
 * call first.
 */
internal suspend fun allowedFeaturesObserver(viewModel: ContactListViewModel) =
    STWCallApi.getAllowedFeaturesAsFlow(
        "broadcast.video.voip.feature.allowed",
        viewModel.viewModelScope,
        { disposable -> viewModel.addDisposable(disposable) },
    )
        .collectLatest({ (isVideoOptionMenuVisible, isCallOptionMenuVisible) ->
            viewModel.onMenuOptionsChanged(isCallOptionMenuVisible, isVideoOptionMenuVisible)
        })
