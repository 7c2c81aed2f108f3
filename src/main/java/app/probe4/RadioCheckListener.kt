/*
 * Listens for radio changes in two different fragments, with the kind fixed at construction
 * choosing which. Kind 0 shows or hides ScheduleFragment's share button. Any other kind sets the
 * contact filter on ShareMeetingRoomFragment's view model.
 */
package app.probe4

import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import app.meetingroom.model.ContactKind

class RadioCheckListener(private val owner: Fragment, private val kind: Int) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (kind) {
            0 -> {
                // This cast throws ClassCastException if a kind 0 listener is attached to any
                // other fragment; the cast for other kinds below behaves the same way.
                val frag = owner as ScheduleFragment;
                when (checkedId) {
                    R.id.radio_no ->
                        frag.binding.shareButton.visibility = View.GONE

                    R.id.radio_yes -> {
                        frag.binding.shareButton.requestFocus()
                        frag.binding.shareButton.visibility = View.VISIBLE;
                    }
                }
            }

            else -> {
                val frag = owner as ShareMeetingRoomFragment
                when (checkedId) {
                    // If binding is null, every branch value is null, so no Int checkedId matches
                    // and the filter is left unchanged.
                    frag.binding?.contactRadioButton?.id -> {
                        frag.viewModel.setFilter(ContactKind.CONTACT)
                    }
                    frag.binding?.conversationRadioButton?.id -> {
                        frag.viewModel.setFilter(ContactKind.CONVERSATION)
                    }
                    frag.binding?.emailRadioButton?.id -> {
                        frag.viewModel.setFilter(ContactKind.EMAIL)
                    }
                }
            }
        }
    }
}
