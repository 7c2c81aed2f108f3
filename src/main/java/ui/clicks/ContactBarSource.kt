package ui.clicks

/**
 * The screen that hosts the contact bottom bar; it decides what the bar's main button does.
 */
enum class ContactBarSource {
    FROM_CONTACT_FRAGMENT,
    FROM_GROUP_TYPE_DIALOG,
    FROM_ALARM_FRAGMENT,
    FROM_VOIP_SEARCH_ACTIVITY,
    FROM_CONTACT_SELECTED_ACTIVITY
}
