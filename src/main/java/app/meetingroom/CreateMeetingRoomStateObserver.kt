/*
 * Two flow collectors push the create-meeting-room view model's states into the fragment's views.
 * The data-state collector writes the room counts into two labels, gives non-null lists to the
 * created and recent adapters, and toggles two labels by whether each list is empty. The UI-state
 * collector shows or dismisses a progress dialog kept in the fragment's roomsJob field, swaps the
 * toolbar and the search view, and sets button, counter and section visibility. While the binding
 * is null, the view writes are skipped, but adapter updates and dialog handling still run.
 */
package app.meetingroom

import android.util.Pair
import android.view.View
import app.dialog.ProgressDialogs
import app.meetingroom2.CreateMeetingRoomDataState
import app.meetingroom2.CreateMeetingRoomUIState
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

class CreateMeetingRoomStateObserver(
    private val fragment: CreateMeetingRoomFragment
) : FlowCollector<CreateMeetingRoomDataState> {
    override suspend fun emit(value: CreateMeetingRoomDataState) {
        // Count of created rooms, 0 when the list is null; for example, three rooms gives "3" as
        // the format argument of the label string.
        val isScheduledEmpty = value.createdRooms?.size ?: 0
        fragment.binding?.filterLabel?.text = fragment.getString(
            2132018110,
            isScheduledEmpty.toString()
        )

        val isRecentEmpty = value.recentRooms?.size ?: 0
        fragment.binding?.emptyText?.text = fragment.getString(
            2132018127,
            isRecentEmpty.toString()
        )

        // A null list skips the update entirely, so the adapter keeps whatever it was last given.
        value.createdRooms?.let {
            fragment.createdAdapter.updateItems(it)
        }
        value.recentRooms?.let {
            fragment.recentAdapter.updateItems(it)
        }

        // Only a non-null empty list shows the label; a null list hides it like a non-empty one,
        // because null == true is false.
        if (value.createdRooms?.isEmpty() == true) {
            fragment.binding?.sortLabel?.visibility = View.VISIBLE
        } else {
            fragment.binding?.sortLabel?.visibility = View.GONE
        }

        if (value.recentRooms?.isEmpty() == true) {
            fragment.binding?.countLabel?.visibility = View.VISIBLE
        } else {
            fragment.binding?.countLabel?.visibility = View.GONE
        }
    }
}

class CreateMeetingRoomUIStateObserver(
    private val fragment: CreateMeetingRoomFragment
) : FlowCollector<CreateMeetingRoomUIState> {
    /**
     * The dialog handling depends on roomsJob being shared with the fragment as the holder of the
     * single open dialog.
     */
    override suspend fun emit(value: CreateMeetingRoomUIState) {
        if (value.isLoading) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("CreateMeetingRoomFragment", "displayProgressDialog"),
                "VOIP",
                "show progress dialog"
            )
            // Showing a dialog only when none is held keeps repeated loading emissions from
            // stacking several dialogs.
            if (fragment.roomsJob == null) {
                fragment.roomsJob = ProgressDialogs.show(
                    fragment.activity,
                    null, null, false
                )
            }
        } else {
            // Copying the field into a local lets the null check smart-cast, which a mutable
            // property on another object does not allow.
            val progressDialog = fragment.roomsJob
            if (progressDialog != null) {
                progressDialog.dismiss()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("CreateMeetingRoomFragment", "dismissProgressDialog"),
                    "VOIP",
                    "dismiss progress dialog"
                )
                // Clearing the field lets the next loading state open a fresh dialog; otherwise
                // the null check above would skip showing it.
                fragment.roomsJob = null
            }
        }

        // Search mode and normal mode are exclusive: the search view replaces both the toolbar and
        // the sort layout.
        if (value.searchIsShown) {
            fragment.binding?.toolbar?.visibility = View.GONE
            fragment.binding?.searchView?.visibility = View.VISIBLE
            fragment.binding?.sortLayout?.visibility = View.GONE
        } else {
            fragment.binding?.toolbar?.visibility = View.VISIBLE
            fragment.binding?.searchView?.visibility = View.GONE
            fragment.binding?.sortLayout?.visibility = View.VISIBLE
        }

        val btnCreateEnabled = value.btnCreateEnabled
        fragment.binding?.saveButton?.isEnabled = btnCreateEnabled
        // A disabled save button is dimmed to 30% opacity, and an enabled one is fully opaque.
        fragment.binding?.saveButton?.alpha = if (btnCreateEnabled) 1f else 0.3f

        if (value.btnClearIsShown) {
            fragment.binding?.closeIcon?.visibility = View.VISIBLE
        } else {
            fragment.binding?.closeIcon?.visibility = View.GONE
        }

        // Remaining characters of the 50-character title
        fragment.binding?.footerText?.text = (50 - value.titleContent.length).toString()

        val createdRoomsToggleOn = value.createdRoomsToggleOn
        if (createdRoomsToggleOn) {
            fragment.binding?.headerLayout?.visibility = View.VISIBLE
        } else {
            fragment.binding?.headerLayout?.visibility = View.GONE
        }
        val recentRoomsToggleOn = value.recentRoomsToggleOn
        if (recentRoomsToggleOn) {
            fragment.binding?.clearLayout?.visibility = View.VISIBLE
        } else {
            fragment.binding?.clearLayout?.visibility = View.GONE
        }
        // The two toggles also set the selected state of these icons, so each icon tracks whether
        // its section is shown.
        fragment.binding?.backButton?.isSelected = createdRoomsToggleOn
        fragment.binding?.clearIcon?.isSelected = recentRoomsToggleOn

        if (value.isInviteExternalUserAllowed) {
            fragment.binding?.recentLayout?.visibility = View.VISIBLE
        } else {
            fragment.binding?.recentLayout?.visibility = View.GONE
        }
    }
}
