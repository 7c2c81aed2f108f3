/*
 * Runs when the search stream closes, logging it and detaching the search view's listener so that
 * no further text changes are reported.
 */
package com.dormeren.smartms.contact.fragment

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.BaseSearchView

class SearchViewCloseAction(private val view: BaseSearchView) : () -> Unit {
    override fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactFragmentKt", "displaySearchView"),
            "CONTACT",
            "awaitClose"
        )
        view.setSearchListener(null)
    }
}
