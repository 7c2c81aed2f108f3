/*
 * Wraps a flow of category entity lists so that each collection goes through
 * TemplateCategoriesFlowMapCollector, which turns the entities into STWTemplateCategory lists for
 * the caller.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import app.data.entity.TemplateCategoryEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TemplateCategoriesFlowMap(private val source: Flow<List<TemplateCategoryEntity>?>) : Flow<List<STWTemplateCategory>?> {

    override suspend fun collect(collector: FlowCollector<List<STWTemplateCategory>?>) = source.collect(TemplateCategoriesFlowMapCollector(collector))
}
