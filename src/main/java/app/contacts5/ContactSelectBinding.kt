package app.contacts5

import android.app.Activity

/**
 * Binds a contact-selection screen (BaseSelectContactActivity.onCreate) to this view model before
 * its lists are built: the filter mode follows the screen's new_filter_enabled resource and the
 * company contacts are filtered by the stored filter choice (updateFilterMode), so the first
 * company list already honours the user's filters.
 */
fun ContactSelectViewModel.bindActivity(activity: Activity) {
    updateFilterMode(activity)
}

/**
 * The business contact picker (MBContactSelectionActivity.onCreate) binds itself as the other
 * contact-selection screens do (bindActivity), before its lists and filters are set up.
 */
fun ContactListViewModel.setup(activity: Activity) {
    bindActivity(activity)
}

/**
 * The business group screen (MBGroupSelectionActivity.onCreate) binds itself as the other
 * contact-selection screens do (bindActivity), before it fetches the group's contacts.
 */
fun ContactListViewModel.initialize(activity: Activity) {
    bindActivity(activity)
}
