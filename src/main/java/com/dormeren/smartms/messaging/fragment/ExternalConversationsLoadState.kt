/*
 * Sets the thread screen's progress bar and empty text from the load state of the external
 * conversations.
 */
package com.dormeren.smartms.messaging.fragment

import android.view.View
import loadstate.CallStateContract
import loadstate.ContactLoadState
import loadstate.LoadedState

private suspend fun ThreadFragmentKt.handleExternalConversationsLoadState(contactState: ContactLoadState) {

    if (contactState.state is LoadedState || contactState.state is CallStateContract) {
        // Loaded and call states both count as finished: the external list is selected even when
        // another tab is showing, but the views refresh only for tab 1.
        selectTheLoadedExternalConversations()
        binding?.progressBar?.visibility = View.GONE
        // 1 is the external conversations tab
        if (mSwitchType == 1) {
            updateViewsWhenExternalConversationsAreLoaded()
        }
    } else {
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.emptyText?.visibility = View.GONE
    }
}
