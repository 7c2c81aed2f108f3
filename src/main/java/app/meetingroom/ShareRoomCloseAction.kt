/*
 * Closes the meeting-room sharing screen when invoked as a no-argument function: kinds 0 and 1
 * both finish the host activity, skipped if the fragment is detached, and any other kind navigates
 * up one destination through the fragment's NavController.
 */
package app.meetingroom

import android.app.Activity
import androidx.navigation.fragment.NavHostFragment
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment

class ShareRoomCloseAction(
    private val fragment: ShareMeetingRoomFragment,
    private val kind: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                val activity: Activity? = fragment.activity
                if (activity != null) {
                    activity.finish()
                }
            }

            1 -> {
                val activity: Activity? = fragment.activity
                if (activity != null) {
                    activity.finish()
                }
            }

            else -> {
                NavHostFragment.findNavController(fragment).navigateUp()
            }
        }
    }
}
