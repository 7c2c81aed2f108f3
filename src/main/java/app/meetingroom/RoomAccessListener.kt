/*
 * Keeps four radio buttons on the meeting room screen mutually exclusive and sends the chosen
 * access group to the fragment's view model. caseIndex picks the branch, and each branch, on a
 * check, clears three radios and calls setGroup with one MeetingRoomGroup.
 */
package app.meetingroom

import android.widget.CompoundButton
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment

class RoomAccessListener(
  val fragment: CreateMeetingRoomFragment,
  val caseIndex: Int
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // Indexes 0, 1 and 2 are explicit; any other value, negative ones included, selects ALL.
    // Uncheck events do nothing in every branch, so clearing radios that also carry this listener
    // causes no second setGroup call.
    when (caseIndex) {
      0 -> {
        if (isChecked) {
          fragment.binding?.recentRadio?.isChecked = false
          fragment.binding?.favoriteRadio?.isChecked = false
          fragment.binding?.allRadio?.isChecked = false

          // setGroup still runs when binding is null, because only the radio updates are skipped.
          fragment.viewModel.setGroup(MeetingRoomGroup.HOST_PARTICIPANTS)
        }
      }
      1 -> {
        if (isChecked) {
          fragment.binding?.recentRadio?.isChecked = false
          fragment.binding?.favoriteRadio?.isChecked = false
          fragment.binding?.selectAllRadio?.isChecked = false

          fragment.viewModel.setGroup(MeetingRoomGroup.GUEST)
        }
      }
      2 -> {
        if (isChecked) {
          fragment.binding?.allRadio?.isChecked = false
          fragment.binding?.favoriteRadio?.isChecked = false
          fragment.binding?.selectAllRadio?.isChecked = false

          fragment.viewModel.setGroup(MeetingRoomGroup.HOST_ONLY)
        }
      }
      else -> {
        if (isChecked) {
          fragment.binding?.recentRadio?.isChecked = false
          fragment.binding?.allRadio?.isChecked = false
          fragment.binding?.selectAllRadio?.isChecked = false

          fragment.viewModel.setGroup(MeetingRoomGroup.ALL)
        }
      }
    }
  }
}
