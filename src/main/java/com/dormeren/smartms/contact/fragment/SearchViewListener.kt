package com.dormeren.smartms.contact.fragment

import android.annotation.SuppressLint
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.BaseSearchView
import j8.TextLogHelper
import kotlinx.coroutines.channels.SendChannel

/**
 * Bridges search view callbacks into a channel, so typing is fed to the debounce flow instead of
 * searching directly.
 */
class SearchViewListener constructor(
    private val channel: SendChannel<String>,
    private val fragment: ContactFragmentKt
) : BaseSearchView.SearchListener {
    @SuppressLint("LogNotSmartMs")
    override fun onTextSearchChanged(content: String) {
        TextLogHelper.log(
            "onTextSearchChanged : content = ",
            content,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactFragmentKt", "displaySearchView"),
            "CONTACT"
        )
        // trySend never suspends on this UI callback; if the channel cannot accept the value, the
        // text is dropped rather than blocking typing.
        channel.trySend(content)
    }

    override fun onViewHidden() {
    }

    override fun onSearchBackPressed() {
        // Back in the search view cancels the search through the fragment, not through the
        // channel.
        fragment.cancelSearch()
    }
}
