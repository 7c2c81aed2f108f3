/*
 * Reacts to an on/off duty availability feature change by marking the view model's filter options
 * outdated and reloading the contacts that match the current search text.
 */
package com.dormeren.smartms.contact.fragment

import contact.ContactFragment
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import logging.LogHelper

class SubscribeSearchAction(private val fragment: ContactFragment) : (String?) -> Unit {
    override fun invoke(searchContent: String?) {
        LogHelper.logValue(
            "subscribeForOnOffDutyAvailability => feature changed when searchContent = ",
            searchContent,
            STWLoggerHelper.LOGGER,
            Pair.create("ContactFragmentKt", "initSubscribeEvent"),
            "CONTACT"
        )
        with(fragment) {
            viewModel.filterOptionsOutdated = true
            // Null or empty text such as "" reloads the full company lists, while "abc" reruns the
            // search for "abc".
            if (searchContent.isNullOrEmpty()) {
                getCompanyContactLists()
            } else {
                handleSearch(searchContent)
            }
        }
    }
}
