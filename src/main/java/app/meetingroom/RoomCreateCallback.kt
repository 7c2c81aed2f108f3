/*
 * Supplies zero-argument callbacks for the create room screen: index 0 reports a created room and
 * resets the selection, and any other index builds an OpenRoomHandler.
 */
package app.meetingroom

import android.widget.Toast
import app.jitsi.OpenRoomHandler
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment

class RoomCreateCallback(val fragment: CreateMeetingRoomFragment, val caseIndex: Int) :
  Function0<Any?> {
  override fun invoke(): Any? {
    // Index 0 returns Unit; otherwise the result is a new handler, or null when the fragment has
    // no activity.
    return when (caseIndex) {
      0 -> {
        Toast.makeText(
          fragment.requireContext(),
          fragment.getString(2132018140, fragment.viewModel.uiState.value.titleContent),
          Toast.LENGTH_LONG
        )
          .show()

        // The radios end with only recentRadio checked, the same state RoomAccessListener index 2
        // leaves, and setGroup is called directly with HOST_ONLY.
        fragment.binding?.allRadio?.isChecked = false
        fragment.binding?.favoriteRadio?.isChecked = false
        fragment.binding?.selectAllRadio?.isChecked = false
        fragment.binding?.recentRadio?.isChecked = true
        fragment.viewModel.setGroup(MeetingRoomGroup.HOST_ONLY)
        fragment.binding?.searchInput?.text?.clear()
        Unit
      }
      else -> fragment.activity?.let { OpenRoomHandler(it) }
    }
  }
}
