package app.ixnotro

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The permissions the user is asked to grant, as lists of their UI states; IxnoTroViewModel
 * re-emits each list through its permissionsFlow.
 */
object ForUserGrantFlow {
    @JvmStatic
    val eventFlow = MutableSharedFlow<List<PermissionUiState>>(replay = 1)
}
