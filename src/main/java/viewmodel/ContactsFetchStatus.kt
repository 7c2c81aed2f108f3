package viewmodel

/**
 * Where the contacts fetch of a contact list screen stands (the status of
 * ContactListViewModel.contactsFetchState): not started yet, running, or done with its contacts in
 * the state's currentZoneData. MBGroupSelectionActivity drops its loading footer once the status
 * has moved past NOT_INITIALIZED.
 */
enum class ContactsFetchStatus {
    NOT_INITIALIZED,
    LOADING,
    LOADED
}
