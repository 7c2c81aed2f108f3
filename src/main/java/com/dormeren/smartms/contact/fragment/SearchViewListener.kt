/*
 * Bridges search view callbacks to the contact fragment: typed text is logged and sent into a
 * channel, and the search back button cancels the search.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.annotation.SuppressLint
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import logging.LogHelper
import kotlinx.coroutines.channels.SendChannel

class SearchViewListener constructor(
    private val channel: SendChannel<String>,
    private val fragment: ContactFragment
) : com.dormeren.smartms.ui.view.SearchViewListener {
    @SuppressLint("LogNotSmartMs")
    override fun onTextSearchChanged(content: String) {
        LogHelper.logValue(
            "onTextSearchChanged : content = ",
            content,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactFragmentKt", "displaySearchView"),
            "CONTACT"
        )
        // trySend does not suspend; its result is ignored, so text sent to a closed or full
        // channel is dropped.
        channel.trySend(content)
    }

    override fun onViewHidden() {
    }

    override fun onSearchBackPressed() {
        fragment.cancelSearch()
    }
}
