/*
 * Converts template items into process template entities for storage, singly or as a list. Most
 * fields are copied as they are. canRepeat and favoriteSet are stored as 1 or 0. A null
 * templateUUID, label, icon or systemCreationDate makes !! throw a NullPointerException.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

import app.data.entity.ProcessTemplateEntity
import com.dormeren.smartms.lib.core.data.item.TemplateItem

object TemplateMapper {
    fun toProcessTemplateEntityList(templateItemList: List<TemplateItem>): List<ProcessTemplateEntity> {
        // Keeps the input order with one entity per item; an exception on any item aborts the
        // whole list.
        return templateItemList.map { toProcessTemplateEntity(it) }
    }

    fun toProcessTemplateEntity(templateItem: TemplateItem): ProcessTemplateEntity {
        val processTemplateEntity = ProcessTemplateEntity(
            templateUuid = templateItem.templateUUID!!,
            label = templateItem.label!!,
            description = templateItem.description,
            refCategoryUuid = templateItem.categoryUUID,
            version = templateItem.version,
            icon = templateItem.icon!!,
            canRepeat = if (templateItem.canRepeat) 1 else 0,
            favoriteSet = if (templateItem.favoriteSet) 1 else 0,
            favoriteRank = templateItem.favoriteRank,
            downloadedVersion = templateItem.downloadedVersion,
            systemCreationDate = templateItem.systemCreationDate!!,
            systemModificationDate = templateItem.systemModificationDate,
            lastUsageDate = templateItem.lastUsageDate
        )

        // When the item's id string is non-null and non-empty, it is parsed into usageCount, so
        // "5" gives usageCount 5; a non-numeric string makes toInt throw NumberFormatException.
        if (!templateItem.id.isNullOrEmpty()) {
            processTemplateEntity.usageCount = templateItem.id?.toInt()
        }

        return processTemplateEntity
    }
}
