package app.contact.ui

import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactSelectedActivity

/**
 * Updates left tab string and applies it to UI.
 */
class SwitchLeftTabUpdater(
    private val activity: ContactSelectedActivity
) {
    /**
     * A null tab string falls back to the company tab label.
     */
    fun collect(tabString: String?) {
        activity.mBinding.contactsInclude.switchView.setLeftTabString(
            tabString ?: activity.getString(R.string.tab_label_company)
        )
    }
}
