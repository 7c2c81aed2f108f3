/*
 * Sets the thread screen's progress bar and header from the load state of the internal
 * conversations, refreshing the views only while tab 0 is shown.
 */
package com.dormeren.smartms.messaging.fragment

import android.view.View
import loadstate.CallStateContract
import loadstate.ContactLoadState
import loadstate.LoadedState

private suspend fun ThreadFragmentKt.handleInternalConversationsLoadState(contactState: ContactLoadState) {
    if (contactState.state is LoadedState || contactState.state is CallStateContract) {
        selectTheLoadedInternalConversations()
        binding?.progressBar?.visibility = View.GONE
        // 0 is the internal conversations tab
        if (mSwitchType == 0) {
            updateViewsWhenInternalConversationsAreLoaded()
        }
    } else {
        // Unlike the external handler, a pending state only hides the header and leaves the
        // progress bar as it is.
        binding?.headerText?.visibility = View.GONE
    }
}
