/*
 * Pushes two boolean call flags onto a call screen's button view on the main dispatcher, and
 * decides whether a contact fragment accepts back presses from two flags and a count.
 */
package app.ptt2

import com.dormeren.smartms.call.features.channel.activity.ChannelCallActivity
import com.dormeren.smartms.call.features.channel.activity.DMChannelCallActivity
import contact.ContactFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun collectChannelCallState(activity: ChannelCallActivity, it: Boolean, it1: Boolean) {
    // The button view is touched only on the main dispatcher, so callers can run these functions
    // from flow collectors on any dispatcher.
    withContext(Dispatchers.Main) {
        activity.channelCallView.initButtonsView(it, it1)
    }
}

suspend fun collectDmCallState(activity: DMChannelCallActivity, it: Boolean, it1: Boolean) {
    withContext(Dispatchers.Main) {
        activity.channelCallView.initButtonsView(it, it1)
    }
}

fun collectContactBackPress(
    fragment: ContactFragment,
    it: Boolean,
    it1: Boolean,
    it2: Int
) {
    // The branches are checked in order, so a count of -1 enables back press whatever the flags;
    // for example it=true, it1=true, it2=3 disables it, while it1=false disables it unless it2 is
    // -1.
    when {
        it2 == -1 -> {
            fragment.setBackPressedEnabled(true)
        }
        // Back press stays enabled when the count is zero, or when the fragment option is off
        (it1 && it && it2 == 0) || it1 && !it -> {
            fragment.setBackPressedEnabled(true)
        }
        else -> {
            fragment.setBackPressedEnabled(false)
        }
    }
}
