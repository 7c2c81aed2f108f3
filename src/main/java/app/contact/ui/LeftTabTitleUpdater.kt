/*
 * Sets the left tab label of the contacts switch view, or the contact_title_tab string when
 * displayValue is null.
 */
package app.contact.ui

import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt

class LeftTabTitleUpdater(
    val activity : VoipSearchActivityKt
) {
    fun update(displayValue: String?) {
        activity.mBinding.contactsInclude.switchView.setLeftTabString(
            displayValue ?: activity.getString(R.string.contact_title_tab)
        )
    }
}
