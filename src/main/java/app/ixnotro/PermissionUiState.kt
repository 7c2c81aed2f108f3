package app.ixnotro

/**
 * One permission the more-features screen asks the user to grant (ForUserGrantFlow,
 * IxnoTroViewModel.permissionsState). No member is read anywhere yet.
 */
class PermissionUiState
