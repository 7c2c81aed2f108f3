/*
 * Converts each emitted entity list into STWTemplate objects and passes it on.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import app.data.entity.ProcessTemplateEntity
import kotlinx.coroutines.flow.FlowCollector
import app.data.entity.TemplateApiHolder

class RecentUsedTemplatesFlowMapCollector<T>(private val downstream: FlowCollector<List<STWTemplate>?>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Null passes through as null; each entity is wrapped in a holder whose second argument is
        // always null, in the same way as the all-templates collector.
        downstream.emit((value as List<ProcessTemplateEntity>?)?.map { STWTemplate(TemplateApiHolder(it, null)) })
    }
}
