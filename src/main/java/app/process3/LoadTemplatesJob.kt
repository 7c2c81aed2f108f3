/*
 * Fetches templates for the given category as a flow and hands each emitted list to a
 * TemplateCollector, which sorts and filters it and then sends it to the callbacks and the view
 * model.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory

suspend fun loadTemplatesJob(
    context: Context,
    category: String?,
    limit: Int,
    flagCallback: (List<STWTemplate>?) -> Unit,
    templateType: STWTemplateCategory,
    followUpUpdate: (List<STWTemplate>?) -> Unit,
    repo: TemplatesListViewModel
) {
    val flow = STWTemplatesApi.getAllTemplatesAsFlow(context, null, category)
    // collect suspends until the flow completes, so this job lasts as long as the flow keeps
    // emitting.
    flow.collect(
        TemplateCollector(
            category = category,
            limit = limit,
            flagCallback = flagCallback,
            templateType = templateType,
            followUpUpdate = followUpUpdate,
            repo = repo
        )
    )
}
