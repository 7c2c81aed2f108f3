/*
 * View model for the template list that logs its creation and clearing and turns a flat template
 * list into one tab per category; LoadTemplatesJob uses that grouping on non-empty results.
 */
package app.process3

import android.util.Pair
import app.dispatch3.OpenIdViewModel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateTabModel
import kotlinx.coroutines.Job

class  TemplatesListViewModel : OpenIdViewModel(){

    private val TAG = "TemplatesListViewModel"

    private val LOG_CATEGORY = "MY_BUSINESS"

   var job: Job? = null

    init {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "init"), LOG_CATEGORY, "viewmodel is initialized")
    }

    override fun onCleared() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onCleared"), LOG_CATEGORY, "viewmodel is cleared")
        super.onCleared()
    }

    /**
     * @return list of template categories from a list of templates
     */
   fun groupByCategory(templates: List<STWTemplate?>?): ArrayList<STWTemplateTabModel?>? {
        val templateTabList: MutableList<STWTemplateTabModel?> = ArrayList<STWTemplateTabModel?>()
        val categories: MutableList<STWTemplateCategory?> = ArrayList<STWTemplateCategory?>()

        // Both templates and each of its elements must be non-null, or !! throws.
        for (template: STWTemplate? in templates!!) {
            val category: STWTemplateCategory? = template!!.category
            // Templates with a null category get no tab, and a category already in categories (by
            // equals) is skipped, so tabs follow first-seen order.
            if (category != null && !categories.contains(category)) {
                categories.add(category)
                val modelList:ArrayList<STWTemplate?> = ArrayList<STWTemplate?>()
                // Rescans the whole list and keeps input order, so grouping is quadratic. Example:
                // A(X), B(Y), C(X), D(null) gives tabs X:[A, C] and Y:[B].
                for (stwTemplate: STWTemplate? in templates) {
                    if (stwTemplate!!.category == category) {
                        modelList.add(stwTemplate)
                    }
                }
                templateTabList.add(STWTemplateTabModel(category, modelList as List<STWTemplate>))
            }
        }
        // The cast holds because templateTabList was built as an ArrayList.
        return templateTabList as ArrayList<STWTemplateTabModel?>?
    }
}
