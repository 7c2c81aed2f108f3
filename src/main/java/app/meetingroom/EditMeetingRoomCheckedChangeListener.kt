package app.meetingroom

import android.widget.CompoundButton
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment

/**
 * Makes the three radios mutually exclusive by hand and searches for the chosen option's key.
 */
class EditMeetingRoomCheckedChangeListener(
    private val fragment: EditMeetingRoomFragment,
    private val option: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking fires here too, and is ignored, so clearing the other radios below does not
        // recurse into a search.
        if (isChecked) {
            // option 0 is organization and guests, 1 organization, any other value public.
            when (option) {
                0 -> {
                    fragment.binding?.organizationRadio?.isChecked = false
                    fragment.binding?.publicRadio?.isChecked = false
                    fragment.viewModel.search(
                        query = "organization-and-guests"
                    )
                }
                1 -> {
                    fragment.binding?.organizationAndGuestsRadio?.isChecked = false
                    fragment.binding?.publicRadio?.isChecked = false
                    fragment.viewModel.search(
                        query = "organization"
                    )
                }
                else -> {
                    fragment.binding?.organizationRadio?.isChecked = false
                    fragment.binding?.organizationAndGuestsRadio?.isChecked = false
                    fragment.viewModel.search(
                        query = "public"
                    )
                }
            }
        }
    }
}
