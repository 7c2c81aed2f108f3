/*
 * Handles the video streaming button: logs the press, starts streaming for the selected STWContact
 * items and then leaves selection mode.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class VideoStreamingAction(private val fragment: ContactFragment) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactFragmentKt", "initObservers"),
            "CONTACT",
            "Video Streaming call button is pressed"
        )
        // binding!! and requireContext() throw if the fragment has no binding or is not attached,
        // so this must run while the view is alive.
        with(fragment.binding!!.header.contactBottomBar) {
            fragment.viewModel.startVideoStreaming(fragment.requireContext(), fragment.selectionState?.items?.filterIsInstance<STWContact>().orEmpty())
        }
        with(fragment) {
            updateSelectionMode(false)
        }
    }
}
