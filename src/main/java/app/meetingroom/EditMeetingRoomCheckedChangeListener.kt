/*
 * Keeps three edit-screen radio buttons mutually exclusive and reruns the view model's search with
 * a matching selectedType string whenever one of them becomes checked.
 */
package app.meetingroom

import android.widget.CompoundButton
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment

class EditMeetingRoomCheckedChangeListener(
    private val fragment: EditMeetingRoomFragment,
    private val option: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking does nothing, so clearing the other buttons below starts no second search,
        // even if that fires their own listeners.
        if (isChecked) {
            // Judging by which two buttons each branch unchecks, option 0 belongs to the confirmed
            // button, 1 to the default one, and any other value to the personal one.
            when (option) {
                0 -> {
                    fragment.binding?.editRadioDefault?.isChecked = false
                    fragment.binding?.editRadioPersonal?.isChecked = false
                    fragment.viewModel.search(
                        selectedType = "organization-and-guests"
                    )
                }
                1 -> {
                    fragment.binding?.editRadioConfirmed?.isChecked = false
                    fragment.binding?.editRadioPersonal?.isChecked = false
                    fragment.viewModel.search(
                        selectedType = "organization"
                    )
                }
                else -> {
                    fragment.binding?.editRadioDefault?.isChecked = false
                    fragment.binding?.editRadioConfirmed?.isChecked = false
                    fragment.viewModel.search(
                        selectedType = "public"
                    )
                }
            }
        }
    }
}
