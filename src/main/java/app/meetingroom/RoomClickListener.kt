/*
 * Handles button taps on the meeting room screen, with the action picked by caseIndex. The create
 * branch either hands off to contact selection or creates the room in the view model's scope,
 * passing RoomActionCallback and RoomCreateCallback as its two callbacks. The other branches close
 * the activity, flip view model flags or clear the search field.
 */
package app.meetingroom

import android.content.Intent
import android.util.Pair
import android.view.View
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.update
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.meetingroom2.createRoomCoroutine

class RoomClickListener(
  val fragment: CreateMeetingRoomFragment,
  val caseIndex: Int
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (caseIndex) {
      0 -> {
        fragment.activity?.finish()
      }
      1 -> {
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Create room button is clicked"
          )

        // The group is read from uiState at click time. Only HOST_PARTICIPANTS leaves for
        // VoipSearchActivityKt, carrying select mode 11 and the current title, and then finishes
        // the hosting activity.
        val group = fragment.viewModel.uiState.value.selectedGroup
        if (group == MeetingRoomGroup.HOST_PARTICIPANTS) {
          STWLoggerHelper.LOGGER
            .d(
              Pair.create("CreateMeetingRoomFragment", "createSecuredRoom"),
              "VOIP",
              "creating a secured meeting room"
            )

          val intent = Intent(fragment.requireContext(), VoipSearchActivityKt::class.java)
          intent.putExtra("contact_select_mode", 11)
          intent.putExtra("video_conference_title", fragment.viewModel.uiState.value.titleContent)
          fragment.activity?.startActivity(intent)
          fragment.activity?.finish()
        } else {
          fragment.viewModel.viewModelScope.launch {
            // Index 11 lands in RoomActionCallback's else branch, which expects a
            // MeetingRoomError. Index 0 of RoomCreateCallback shows the created toast and resets
            // the radios.
            createRoomCoroutine(fragment.viewModel, RoomActionCallback(fragment, 11),
              RoomCreateCallback(fragment, 0) as () -> Unit)
          }
        }
      }
      2 -> {
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Toggle created rooms button is clicked"
          )
        // The new value is the negation of the value read when this branch runs.
        fragment.viewModel.mutableUiState.update {
          it.copy(createdRoomsToggleOn = !fragment.viewModel.mutableUiState.value.createdRoomsToggleOn)
        }
      }
      3 -> {
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Toggle recent rooms button is clicked"
          )
        fragment.viewModel.toggleExternalUserInvitation()
      }
      else -> {
        // Every index outside 0 to 3 clears the search input; with no binding it does nothing.
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Clear icon button is clicked"
          )
        fragment.binding?.searchInput?.text?.clear()
      }
    }
  }
}
