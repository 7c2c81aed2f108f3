/*
 * Loads the MDM restrictions off the main thread and moves the activation view model on: error 1
 * when there are none, step 1 after applying a configuration link, or step 3 when all three
 * activation fields are present.
 */
package app.dispatch3

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun validateRestrictions(viewModel: MdmActivationViewModel) {
    withContext(Dispatchers.Default) {
        viewModel.loadConfiguration()
    }
    if (viewModel.restrictions.isEmpty()) {
        viewModel.mutableState.value = ErrorState2(
            errorCode = 1,
            message = "empty restriction (Bundle)"
        )
        return
    }
    // The configuration link takes precedence; when neither branch matches, the state is left
    // unchanged.
    if (viewModel.configurationLink.isNotEmpty()) {
        withContext(Dispatchers.IO) {
            viewModel.setupConfiguration(viewModel.configurationLink)
        }
        viewModel.mutableState.value = StepSuccess(1)
    } else if (viewModel.organizationId.isNotEmpty() && viewModel.userIdentifier.isNotEmpty() && viewModel.activationCode.isNotEmpty()) {
        viewModel.mutableState.value = StepSuccess(3)
    }
}
