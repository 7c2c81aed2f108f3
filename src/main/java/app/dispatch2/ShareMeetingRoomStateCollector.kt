package app.dispatch2

import android.util.Pair
import android.view.View
import app.dialog.ProgressDialogs
import app.meetingroom2.ShareMeetingRoomUIState
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the search state of ShareMeetingRoomFragment: the progress dialog, the calendar-invite section
 * and the picked period. (Kind 20 of UiStateCollector.)
 */
class ShareMeetingRoomStateCollector(@JvmField val target: ShareMeetingRoomFragment) : FlowCollector<ShareMeetingRoomUIState> {

    override suspend fun emit(value: ShareMeetingRoomUIState) {
        val state = value
        val fragment = target
        if (state.isLoading) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ShareMeetingRoomFragment", "displayProgressDialog"),
                "VOIP",
                "show progress dialog"
            )
            // Only one progress dialog is kept; repeated loading emissions do not open a
            // second one.
            if (fragment.callback == null) {
                fragment.callback = ProgressDialogs.show(
                    fragment.activity,
                    null, null, false
                )
            }
        } else {
            fragment.callback?.let {
                it.dismiss()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ShareMeetingRoomFragment", "dismissProgressDialog"),
                    "VOIP",
                    "dismiss progress dialog"
                )
                // Clearing the reference lets the next loading state show a fresh dialog,
                // and a second non-loading emission does nothing.
                fragment.callback = null
            }
        }
        if (state.calendarInvite) {
            fragment.binding?.shareLayout?.visibility = View.VISIBLE
        } else {
            fragment.binding?.shareLayout?.visibility = View.GONE
        }
        fragment.binding?.editText?.setText(state.selectedPeriod)
    }
}
