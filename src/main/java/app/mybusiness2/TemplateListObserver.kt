/*
 * Acts as a one-argument callback that a TemplateListFragment observer calls, and it applies the
 * value according to kind. With kind 0 it treats the value as template tab models and rebuilds the
 * adapter's tabs, cached templates, section titles, expansion map and flat item array before
 * notifying. Any other kind treats the value as favourite templates, stores them on the fragment,
 * and either shows the favourite view or reports an empty header.
 */
package app.mybusiness2

import android.util.Pair
import android.util.SparseArray
import android.view.View
import app.util.ListUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateTabModel

//region Initialization
class TemplateListObserver(private val fragment: TemplateListFragment,  private val kind: Int):
    Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // The cast is unchecked and accepts null, which leaves tabModels null and produces
                // empty sections.
                val list = p1 as List<STWTemplateTabModel>?
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TemplateListFragmentKt", "initObservers"),
                    "MY_BUSINESS",
                    "all Template List, size = ${list?.size}"
                )
                fragment.mAdapter.tabModels = ListUtils.toArrayList(list) as List<STWTemplateTabModel>?
                fragment.mAdapter.cachedTemplates = fragment.mAdapter.getAllTemplates()

                // Section titles are keyed by tab index, one entry per tab, holding its category
                // name.
                fragment.mAdapter.sectionTitles = SparseArray()

                val newSectionExpanded = LinkedHashMap<String?, Int>()

                fragment.mAdapter.tabModels?.let { tabModels ->
                    for (i in tabModels.indices) {
                        val categoryName = tabModels[i].category.categoryName

                        fragment.mAdapter.sectionTitles.put(i, categoryName)

                        // Until the adapter's initialState is set, every category starts expanded
                        // (1). After that, known categories keep their old value and new ones
                        // start collapsed (0). With old {A:0} and tabs A and B, the result is
                        // {A:0, B:0}. Tabs that share a category name write to the same key.
                        if (!fragment.mAdapter.initialState) {
                            newSectionExpanded[categoryName] = 1
                        } else if (fragment.mAdapter.sectionExpanded.containsKey(categoryName)) {
                            val oldExpandedState = fragment.mAdapter.sectionExpanded[categoryName]
                            if (oldExpandedState != null) {
                                newSectionExpanded[categoryName] = oldExpandedState
                            }
                        } else {
                            newSectionExpanded[categoryName] = 0
                        }
                    }
                }
                fragment.mAdapter.sectionExpanded = newSectionExpanded

                // The array is sized as the template count plus the section count, so 5 templates
                // in 2 sections give a capacity of 7. It starts empty, so the adapter is left to
                // fill it.
                val flatItemsSize = (fragment.mAdapter.cachedTemplates?.size ?: 0) + fragment.mAdapter.sectionTitles.size()
                fragment.mAdapter.flatItems = SparseArray(flatItemsSize)
                fragment.mAdapter.notifyDataSetChanged()

            }
            else -> {
                val listOfFavorites = p1 as List<STWTemplate>?
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TemplateListFragmentKt", "initObservers"),
                    "MY_BUSINESS",
                    "listOfFavorites, size = ${listOfFavorites?.size}"
                )
                listOfFavorites?.let { list ->
                    fragment.favoriteProcesses = list
                    // An empty list hands the empty-state handling to updateFavoriteHeader(false),
                    // a non-empty list shows and fills the favourite view, and a null value
                    // changes nothing.
                    if (list.isEmpty()) {
                        fragment.updateFavoriteHeader(false)
                    }else {
                        fragment.mBinding.favoriteProcessView.visibility = View.VISIBLE
                        fragment.mBinding.favoriteProcessView.setFavoriteList(list)
                    }
                }
            }
        }
    }

}
//endregion
