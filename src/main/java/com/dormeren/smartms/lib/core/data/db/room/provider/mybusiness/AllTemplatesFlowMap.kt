/*
 * Wraps a flow of template entity lists so that every collection runs it through
 * AllTemplatesFlowMapCollector, delivering STWTemplate lists to the caller's collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import app.data.entity.ProcessTemplateEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AllTemplatesFlowMap(private val source: Flow<List<ProcessTemplateEntity>?>) : Flow<List<STWTemplate>?> {

    override suspend fun collect(collector: FlowCollector<List<STWTemplate>?>) = source.collect(AllTemplatesFlowMapCollector(collector))
}
