/*
 * Spinner listener that turns the chosen recipient filter into a list type on the view model. It
 * matches by comparing the item's name with three localized option strings.
 */
package app.contact.ui

import com.dormeren.smartms.R

import android.view.View
import android.widget.AdapterView
import app.callforwarding.StatusIconAdapter
import com.dormeren.smartms.contact.activity.MBContactSelectionActivity

class RecipientFilterSelectedListener(private val activity: MBContactSelectionActivity, private val filterOptions: StatusIconAdapter):
    AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // The position is stored even when the name matches no option.
        activity.selectedSpinnerPosition = position
        val defaultFilter: String = activity.getResources().getString(R.string.default_recipient_filter_option)
        val onlineFilter: String = activity.getResources().getString(R.string.online_recipient_filter_option)
        val previousFilter: String = activity.getResources().getString(R.string.previous_filter_option)
        val selectedOption: String = filterOptions.items[position].name
        // Default maps to list type 1, online to 2 and previous to 0. Any other name leaves the
        // view model's list type unchanged, and if two options share the same text, the first
        // match wins.
        if (selectedOption == defaultFilter) {
            activity.viewModel.setListType(1)
        } else if (selectedOption == onlineFilter) {
            activity.viewModel.setListType(2)
        } else if (selectedOption == previousFilter) {
            activity.viewModel.setListType(0)
        }
    }
    /**
     * Losing the selection keeps the current list type.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

}
