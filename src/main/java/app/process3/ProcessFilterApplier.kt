package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory

/**
 * class responsible of applying new filters.
 */
class ProcessFilterApplier(
    private val appContext: Context,
    private val filterData: ProcessFilterData,
    private val viewModel: FilterViewModel
) {

    // returns : nothing.
    // the filters are then reset on the view model
    suspend fun apply() {
        // If the tab and type have no filter, nothing is changed and the view model is not reset.
        val currentFilter = STWProcessApi.getProcessFilter(
            appContext, filterData.processTab, filterData.type
        ) ?: return

        // Types not handled below (4, 5 and others) fall to the else branch, which sends null for
        // that type.
        when {
            // case where the selected filter is a process category
            filterData.type == 7 -> {
                // The removed value is taken out only when the current list is non-empty; an empty
                // list is sent back unchanged.
                var values = currentFilter.data as List<STWTemplateCategory>
                if (values.isNotEmpty())
                    values = values - (filterData.data as STWTemplateCategory)
                STWProcessApi.filter(
                    appContext, filterData.processTab, filterData.type, values
                )
            }
            filterData.type == 6 ->
                {
                    // Priority values are held as Int, so the selected data must itself be an Int
                    // or the cast throws.
                    var values = currentFilter.data as List<Int>
                    if (values.isNotEmpty()) {
                        values = values - (filterData.data as Int)
                    }
                    STWProcessApi.filter(
                        appContext,
                        filterData.processTab,
                        filterData.type,
                        values
                    )
                }

            // case where the selected filter is a contact or a single contact
            (filterData.type == 1
                || filterData.type == 2) -> {
                // Types 1 and 2 share one branch because both hold STWSingleContact values.
                var values = currentFilter.data as List<STWSingleContact>
                if (values.isNotEmpty()) {
                    values = values - (filterData.data as STWSingleContact)
                }
                STWProcessApi.filter(
                    appContext,
                    filterData.processTab,
                    filterData.type,
                    values
                )
            }

            // case where the selected filter is a contact group
            filterData.type == 3 -> {
                var values = currentFilter.data as List<STWContact>
                if (values.isNotEmpty())
                    values = values - (filterData.data as STWContact)
                STWProcessApi.filter(
                    appContext,
                    filterData.processTab,
                    filterData.type,
                    values
                )
            }

            else -> {
                STWProcessApi.filter(appContext, filterData.processTab, filterData.type, null)
            }
        }

        // Runs after every handled type, so the view model reloads its filters from the SDK.
        viewModel.resetFilters(appContext)
    }
}
