/*
 * Handles three edit-screen clicks chosen by the action code. Code 0 flags the previous back-stack
 * entry for refresh and runs the room update, code 1 clears the name field, and any other value
 * triggers back navigation.
 */
package app.meetingroom

import androidx.lifecycle.viewModelScope
import app.meetingroom2.UpdateMeetingRoomHandler
import kotlinx.coroutines.launch
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment

class EditMeetingRoomClickHandler(
    private val fragment: EditMeetingRoomFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // The refresh flag is set before the update starts and does not depend on the update's
            // outcome.
            0 -> {
                // Ask the previous screen to refresh when it comes back
                NavHostFragment.findNavController(fragment).previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("should_refresh", true)
                // The update runs in the view model's scope, so it outlives this fragment's view;
                // it reports back through the fragment's onError and success.
                fragment.viewModel.viewModelScope.launch {
                    UpdateMeetingRoomHandler(fragment.viewModel, fragment::onError, fragment::success)()
                }
            }
            1 -> fragment.binding?.edtMeetingName?.text?.clear()
            else -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
