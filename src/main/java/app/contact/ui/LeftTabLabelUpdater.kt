/*
 * Sets the left tab text of the activity's switch view, using a string resource when the label is
 * null.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt

class LeftTabLabelUpdater constructor(
    val activity: VCardSearchActivityKt,
) {

    suspend fun update(label: String?) {
        activity.mBinding.contactsInclude.switchView.setLeftTabString(
            label ?: activity.getString(2132017469)
        )

    }
}
