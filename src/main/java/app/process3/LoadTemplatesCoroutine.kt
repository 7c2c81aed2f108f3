/*
 * Loads templates for a query, category and type and reports them to observers as category tabs.
 * The suspend entry passes Lifecycle.State.RESUMED and a block to lifecycle.r. That block builds a
 * LoadTemplatesJob and invokes it, which calls the template feature API and routes the answer.
 */
package app.process3

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.r
import app.mybusiness2.TemplateListObserver
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory

suspend fun loadTemplatesCoroutine(lifecycle: Lifecycle,
    context: Context,
    s: String,
    type: Int,
    observer: TemplateListObserver,
    category: STWTemplateCategory?,
    errorObserver: TemplateListObserver,
    viewModel: TemplatesListViewModel) = lifecycle.r(Lifecycle.State.RESUMED) {
    LoadTemplatesJob(context, s, type, observer, category,errorObserver, viewModel)()
}

private class LoadTemplatesJob  constructor(private val context: Context,
                                            private val query: String?,
                                            private val type: Int,
                                            private val observer: TemplateListObserver,
                                            private val category: STWTemplateCategory?,
                                            private val errorObserver: TemplateListObserver,
                                            private val viewModel: TemplatesListViewModel) {
    operator fun invoke() {
        // Both an empty result and a failure send null to errorObserver, so the exception is
        // dropped and the two cases look the same; only a non-empty list is grouped by the view
        // model before reaching observer.
        MyBusiness.getTemplateFeatureApi().loadTemplates(query, category, type, { result: List<STWTemplate> ->
            if (result.isEmpty()) {
                errorObserver.observe(null)
            } else {
                val stwTemplates = viewModel.groupByCategory(result)
                observer.observe(stwTemplates)
            }
        }) { ex: Exception -> errorObserver.observe(null) }
    }
}
