package app.account2

/**
 * What changed in the user's account, as AccountChangeListener sends it into the account-changes
 * flow (one value per STWAccountChanged callback).
 */
enum class AccountChangeEvent {
    ProfileInformationChanged,
    ProfilePictureChanged,
    ProfileSettingsUpdated
}
