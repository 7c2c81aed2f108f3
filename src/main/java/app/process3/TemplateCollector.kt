/*
 * Turns each emitted template list into UI updates: it sorts a copy, then either runs a search or
 * separates out the favorite and recent templates. All callbacks run on the main dispatcher
 * through withContext, while sorting and filtering stay on the collecting context.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class TemplateCollector(
    private val category: String?,
    private val limit: Int,
    private val flagCallback: (List<STWTemplate>?) -> Unit,
    private val templateType: STWTemplateCategory,
    private val followUpUpdate: (List<STWTemplate>?) -> Unit,
    private val repo: TemplatesListViewModel
) : FlowCollector<List<STWTemplate>?> {
    override suspend fun emit(templates: List<STWTemplate>?) {
        // A null emission is skipped, and no callback fires for it.
        if (templates == null) return
        val sortedTemplates = templates.toMutableList()
        if (sortedTemplates.size > 1) {
            // Only the copy is sorted. The favorite and recent lists below are built from the
            // unsorted emitted list.
            sortedTemplates.sortWith(ProcessComparator(4))
        }
        // With a search text only the matching templates are shown
        if (!category.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                searchTemplates(followUpUpdate, repo, sortedTemplates)
            }
            return
        }

        val favoriteTemplates = ArrayList<STWTemplate>()
        for (template in templates) {
            if (template.favoriteSet) {
                favoriteTemplates.add(template)
            }
        }
        withContext(Dispatchers.Main) {
            notifyFavorites(flagCallback, favoriteTemplates)
        }

        val recentTemplates = ArrayList<STWTemplate>()
        for (template in templates) {
            if (template.lastUsageDate != null) {
                recentTemplates.add(template)
            }
        }
        var shownRecentTemplates: List<STWTemplate> = recentTemplates.sortedWith(ProcessComparator(5))
        // Example: with limit 3 and five templates that have a lastUsageDate, only the first three
        // after sorting by ProcessComparator(5) are kept.
        if (shownRecentTemplates.size > limit) {
            shownRecentTemplates = shownRecentTemplates.subList(0, limit)
        }

        val allTemplates = ArrayList<STWTemplate>(shownRecentTemplates.size)
        for (template in shownRecentTemplates) {
            // The category is set on the result of copy(), not on the template taken from the
            // emitted list.
            val newTemplate = template.copy()
            newTemplate.category = templateType
            allTemplates.add(newTemplate)
        }
        withContext(Dispatchers.Main) {
            updateTemplates(followUpUpdate, repo, allTemplates, sortedTemplates)
        }
    }
}
