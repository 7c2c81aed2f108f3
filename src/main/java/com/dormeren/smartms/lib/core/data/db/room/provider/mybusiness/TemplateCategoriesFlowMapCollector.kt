/*
 * Maps each emitted category entity list to STWTemplateCategory objects before handing it to the
 * downstream collector.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.TemplateCategoryMapper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import app.data.entity.TemplateCategoryEntity
import kotlinx.coroutines.flow.FlowCollector

class TemplateCategoriesFlowMapCollector<T>(private val downstream: FlowCollector<List<STWTemplateCategory>?>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Order and size are kept, one category per entity; a null list is emitted as null rather
        // than as an empty list.
        downstream.emit((value as List<TemplateCategoryEntity>?)?.map { TemplateCategoryMapper.toCategory(it) })
    }
}
