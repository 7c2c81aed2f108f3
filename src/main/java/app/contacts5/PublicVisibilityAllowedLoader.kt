package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.CoroutineScope

/**
 * ProcessContactSelectedPictureViewModel's start job: publishes whether the user may change his
 * public visibility (the screen's switch is hidden when not), as its UI state's only flag.
 */
class PublicVisibilityAllowedLoader(
    private val viewModel: ProcessContactSelectedPictureViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiState.value =
            ProcessContactSelectedPictureUIState(STWContactApi.isPublicVisibilityAllowed(MainApplication.context))
    }
}
