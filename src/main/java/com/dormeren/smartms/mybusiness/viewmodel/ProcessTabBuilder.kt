/*
 * Splits a process list into tab models in a fixed tab order and hands them to a callback on the
 * main thread. Each tab gets the processes whose tab value matches it, and tabs 3 and 4 are sorted
 * newest update first. While a search is active, tabs with no matching processes are left out;
 * without a search, every tab is built even when it is empty.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class ProcessTabBuilder(
    private val processList: List<STWProcess>,
    private val searchContent: String?,
    private val callback: (List<STWProcessTabModel>) -> Unit
) {
    suspend operator fun invoke() {
        // Tab ids in display order
        val attr = arrayOf(
            5,
            7,
            1,
            2,
            3,
            4
        )

        val tabList = mutableListOf<STWProcessTabModel>()
        for (attrValue in attr) {
            var processesList = processList.filter { process -> process.tab == attrValue }
            // Other tabs keep the order the processes had in the input list.
            if (attrValue == 3 || attrValue == 4) {
                processesList = processesList.sortedWith(LastUpdateComparator()).toList()
            }
            // Example: with search "abc" and nothing in tab 7, the result holds five tabs; with no
            // search it holds all six.
            if (!searchContent.isNullOrEmpty() && processesList.isEmpty()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessListViewModel", "getCategoryModel"),
                    "MY_BUSINESS_PROCESS",
                    " tab =  $attrValue : have an Empty process List"
                )
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessListViewModel", "getCategoryModel"),
                    "MY_BUSINESS_PROCESS",
                    "Create tab =  $attrValue"
                )
                tabList.add(STWProcessTabModel(attrValue, processesList))
            }
        }


        withContext(Dispatchers.Main) {
            callback(tabList)
        }
    }


}
