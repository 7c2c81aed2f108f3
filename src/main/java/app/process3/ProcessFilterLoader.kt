/*
 * Queries the process API for each filter type of the view model's tab, sorts the results into
 * per-kind lists, wraps them in labelled FilterSet groups, renames default template categories,
 * and then publishes everything to the view model in one state update. Types 1, 2 and 3 hold lists
 * of contacts, and each contact is split out into its own ProcessFilterData that shares the
 * parent's id, tab and type. Types 4 to 7 are kept as whole filter objects. When hasFilters is
 * false, every list stays empty, but all the labelled sets are still built, so the UI always
 * receives the same group layout.
 */
package app.process3

import com.dormeren.smartms.R

import android.content.Context
import app.filter.FilterSet
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import java.util.Locale

/**
 * Helper class responsible for fetching the available filters from the SDK and
 * to build the 3 collections of filter groups the UI needs :
 *
 *  - [FilterViewModel.UiState.filterOptions]
 *  - [FilterViewModel.UiState.filterByNameOptions]
 *  - [FilterViewModel.UiState.processCategories]
 */
class ProcessFilterLoader(
    private val appContext: Context,
    private val viewModel: FilterViewModel
) {

    // returns : nothing.
    // the result is set directly on the view model.
    suspend fun load() {
        // checking if there are filters at all
        val hasFilters = STWProcessApi.hasFilters(appContext, viewModel.tabIndex)

        // variables that will store contacts for the "filter by name" options
        val singleContactsList = ArrayList<ProcessFilterData>()
        val contactsList = ArrayList<ProcessFilterData>()
        val contactsGroupList = ArrayList<ProcessFilterData>()
        // variables that will store filters by type for the "filter process by" options
        val statusList = ArrayList<ProcessFilterData>()
        val priorityList = ArrayList<ProcessFilterData>()
        val categoryList = ArrayList<ProcessFilterData>()

        // The API is queried only when the tab reports filters; otherwise the empty lists built
        // above flow through unchanged.
        if (hasFilters) {
            // A null filter result, or a null data list, adds nothing. Otherwise a stored list of
            // three contacts yields three ProcessFilterData entries that differ only in their
            // data.
            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                2
            )?.let { data ->
                @Suppress("UNCHECKED_CAST")
                (data.data as List<STWSingleContact>?)?.forEach { contact ->
                    singleContactsList.add(
                        ProcessFilterData(
                            data.id, data.processTab, data.type, contact
                        )
                    )
                }
            }

            // Type 1 has the same shape as type 2, but it is kept in a separate list so that it
            // can form its own group in filterByNameOptions.
            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                1
            )?.let { data ->
                @Suppress("UNCHECKED_CAST")
                (data.data as List<STWSingleContact>?)?.forEach { contact ->
                    contactsList.add(
                        ProcessFilterData(
                            data.id, data.processTab, data.type, contact
                        )
                    )
                }
            }

            // Type 3 data is cast to STWContact rather than STWSingleContact, and it is split into
            // one entry per group in the same way.
            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                3
            )?.let { data ->
                @Suppress("UNCHECKED_CAST")
                (data.data as List<STWContact>?)?.forEach { group ->
                    contactsGroupList.add(
                        ProcessFilterData(data.id, data.processTab, data.type, group)
                    )
                }
            }

            // Types 4 and 5 both go into statusList, so the status set can hold zero, one or two
            // entries.
            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                4
            )?.let { statusList.add(it) }

            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                5
            )?.let { statusList.add(it) }

            // Types 6 and 7 each contribute at most one whole entry to their list, without being
            // split into individual values.
            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                6
            )?.let { priorityList.add(it) }

            STWProcessApi.getProcessFilter(
                appContext,
                viewModel.tabIndex,
                7
            )?.let { categoryList.add(it) }
        }

        // filter options grouped by kind.
        val filterOptionsList = ArrayList<FilterSet>()

        // building the list
        val allFiltersByG = ArrayList<ProcessFilterData>()
        // The order of these addAll calls fixes the display order: type 2 entries first, then type
        // 1, then type 3.
        allFiltersByG.addAll(singleContactsList)
        allFiltersByG.addAll(contactsList)
        allFiltersByG.addAll(contactsGroupList)
        // filterOptionsList always ends up with exactly four sets in this order, even when some of
        // them are empty.
        filterOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblFilterByG),
                allFiltersByG
            )
        )

        // building the status list
        filterOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblFilterByStatus),
                statusList
            )
        )

        // building the priority list
        filterOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblFilterByPriority),
                priorityList
            )
        )

        // building the category list
        filterOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblFilterByCategory),
                categoryList
            )
        )

        // contact filters grouped by kind (single contacts, contacts, contact groups).
        val filterByNameOptionsList = ArrayList<FilterSet>()
        // These three sets reuse the same list instances that were merged into allFiltersByG, so
        // the same entries appear in both collections.
        filterByNameOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblSingleContacts),
                singleContactsList
            )
        )
        filterByNameOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblContacts),
                contactsList
            )
        )
        filterByNameOptionsList.add(
            FilterSet(
                appContext.resources.getString(R.string.lblContactGroups),
                contactsGroupList
            )
        )

        // building process category list
        val processCategoriesList = ArrayList<STWTemplateCategory>()
        // If getTemplateCategories returns null, processCategoriesList stays empty.
        val templateCategories = STWTemplatesApi.getTemplateCategories(appContext)
        templateCategories?.forEach { templateCategory ->
            var nameToDisplay = templateCategory.categoryName
            // For the default category, the displayed name comes from a resource string: it is
            // lowercased with the default locale and its first character is titlecased, so "MY
            // TEXT" becomes "My text".
            if (templateCategory.isDefault)
                nameToDisplay = appContext.getString(R.string.default_process_name)
                    .lowercase(Locale.getDefault())
                    .replaceFirstChar { it.titlecase(Locale.ROOT) }
            // The new name is written into the category object itself, and that same instance is
            // the one added to the list.
            templateCategory.categoryName = nameToDisplay
            processCategoriesList.add(templateCategory)
        }

        // A single copy() assignment replaces the state, so observers see all four fields change
        // together, while any other fields of the state keep their values.
        viewModel.mutableFilters.value = viewModel.mutableFilters.value.copy(
            hasFilters = hasFilters,
            filterOptions = filterOptionsList,
            filterByNameOptions = filterByNameOptionsList,
            processCategories = processCategoriesList
        )
    }
}
