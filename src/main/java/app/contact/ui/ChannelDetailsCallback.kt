/*
 * Applies a channel-details result to ChannelContactDetailsActivityKt, with mode deciding how the
 * argument is read.
 */
package app.contact.ui

import android.util.Pair
import com.dormeren.smartms.contact.activity.ChannelContactDetailsActivityKt
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup

class ChannelDetailsCallback(val activity: ChannelContactDetailsActivityKt,val mode: Int): (Any?) -> Unit {
    override fun invoke(it : Any?) {
        when (mode) {
            // Mode 0 expects a Pair of subtitle and title; the subtitle is replaced only when it
            // is non-empty, while the title is always set.
            0 -> {
                val pair = it as Pair<*, *>
                if (pair.first != null && !(pair.first as CharSequence?)!!.isEmpty()) {
                    activity.mBinding.subtitleText.text = pair.first as CharSequence?
                }
                activity.mBinding.titleText.text = pair.second as CharSequence?
            }
            else -> {
                // In other modes the menu is ready only for a non-null, auto-connected group with
                // multi-channel allowed, and invalidateOptionsMenu then rebuilds the menu.
                val group = it as STWGroup?
                activity.menuReady = group != null && group.isAutoConnected && STWCallManager.getInstance().isMultiChannelAllowed(activity)
                activity.invalidateOptionsMenu()
            }
        }
    }
}
