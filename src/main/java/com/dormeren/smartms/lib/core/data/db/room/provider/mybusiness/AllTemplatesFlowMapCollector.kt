/*
 * Converts each emitted entity list into STWTemplate objects and forwards it downstream.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import app.data.entity.ProcessTemplateEntity
import kotlinx.coroutines.flow.FlowCollector
import app.data.entity.TemplateApiHolder

class AllTemplatesFlowMapCollector<T>(private val downstream: FlowCollector<List<STWTemplate>?>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A null list is forwarded as null; the cast is unchecked, and each holder is built with
        // null as its second argument.
        downstream.emit((value as List<ProcessTemplateEntity>?)?.map { STWTemplate(TemplateApiHolder(it, null)) })
    }
}
