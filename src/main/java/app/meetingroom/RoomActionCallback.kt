/*
 * Routes callbacks from the meeting room screen to fragment actions, with the action fixed by
 * caseIndex at construction. Each branch casts the untyped argument to the type it expects: a
 * room, a link string, a nullable Boolean or a MeetingRoomError. A callback must therefore be
 * built with the index that matches what it will receive, or the cast throws ClassCastException.
 * Most branches log the click first, then share, copy, edit, delete or open a room, reload the
 * list, or report a creation error.
 */
package app.meetingroom

import android.os.Bundle
import android.util.Pair
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import dialogs.DialogHelper
import app.dispatch3.DialogClickListener
import app.jitsi.OpenRoomHandler
import app.settings.DialogButtonClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

class RoomActionCallback(val fragment: CreateMeetingRoomFragment, val caseIndex: Int) :
  Function1<Any?, Unit> {
  override fun invoke(i: Any?) {
    // Indexes 0 and 2 behave the same, as do 3 and 4. Index 6 copies like 3 but without logging,
    // and 9 shows the same delete dialog as 7 without logging.
    when (caseIndex) {
      0 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Share room button is clicked"
          )
        fragment.openShareRoom(i)
      }
      1 -> {
        i as String
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Recent room item is clicked"
          )
        val handler = fragment.openRoomHandler
        // Nothing happens when the fragment has no handler; a non-null handler that is not an
        // OpenRoomHandler makes the cast throw.
        if (handler != null) {
          (handler as OpenRoomHandler).openRoom(i)
        }
      }
      2 -> {
        i as STWMeetingRoom

        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Share room button is clicked"
          )
        fragment.openShareRoom(i)
      }
      3 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Copy room link button is clicked"
          )
        fragment.copyMeetingRoomLink(i)
      }
      4 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Copy room link button is clicked"
          )
        fragment.copyMeetingRoomLink(i)
      }
      5 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Edit room button is clicked"
          )
        // The search keyword is reset before leaving the screen. The room travels under the key
        // room_to_edit, which putSerializable accepts because STWMeetingRoom is Serializable.
        fragment.binding?.searchView?.setSearchKeyword("")
        val bundle = Bundle()
        bundle.putSerializable("room_to_edit", i)
        NavHostFragment.findNavController(fragment).navigate(R.id.editMeetingRoom, bundle)
      }
      6 -> {
        i as STWMeetingRoom
        fragment.copyMeetingRoomLink(i)
      }
      7 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Delete room button is clicked"
          )
        // Only the confirm dialog is shown here; the room is handed on to DialogClickListener, and
        // this branch deletes nothing itself.
        DialogHelper.showConfirmDialog(
          fragment.requireContext(),
          2132018141,
          2132018142,
          2132018613,
          2132017363,
          true,
          DialogClickListener(25, fragment, i),
          DialogButtonClickListener(14)
        )
      }
      8 -> {
        // A null flag is ignored. A non-null one, true or false alike, reloads the rooms and then
        // resets should_refresh to null on the current back stack entry, so a later read of that
        // entry gets null and skips the reload.
        i as Boolean?
        if (i != null) {
          fragment.viewModel.loadMeetingRooms()
          NavHostFragment.findNavController(fragment).currentBackStackEntry?.savedStateHandle?.set<Boolean>("should_refresh", null)
        }
      }
      9 -> {
        i as STWMeetingRoom
        DialogHelper.showConfirmDialog(
          fragment.requireContext(),
          2132018141,
          2132018142,
          2132018613,
          2132017363,
          true,
          DialogClickListener(25, fragment, i),
          DialogButtonClickListener(14)
        )
      }
      10 -> {
        i as STWMeetingRoom
        STWLoggerHelper.LOGGER
          .d(
            Pair.create("CreateMeetingRoomFragment", "initViews"),
            "VOIP",
            "Created room item is clicked"
          )
        val handler = fragment.openRoomHandler
        if (handler != null) {
          (handler as OpenRoomHandler).openRoom(i.link)
        }
      }
      else -> {
        // error reported while creating a meeting room
        i as MeetingRoomError
        // Codes 1, 3, 4, 5, 7, 8 and 9 share one message dialog, and codes 2 and 6 each get their
        // own toast. Any other code, such as 0 or 10, shows nothing.
        when (i.code) {
          1, 3, 4, 5, 7, 8, 9 -> {
            DialogHelper.showMessageDialog(
              fragment.requireContext(),
              fragment.getString(2132018146),
              fragment.getString(2132018160),
              2132018613,
              0,
              0,
              true,
              DialogButtonClickListener(15),
              DialogButtonClickListener(16)
            )
          }
          2 -> {
            Toast.makeText(
              fragment.requireContext(),
              fragment.getString(2132018144),
              Toast.LENGTH_LONG
            )
              .show()
          }
          6 -> {
            Toast.makeText(
              fragment.requireContext(),
              fragment.getString(2132018150),
              Toast.LENGTH_LONG
            )
              .show()
          }
        }
      }
    }
  }
}
