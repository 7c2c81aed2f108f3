/*
 * Converts template category items into stored category entities, singly or as a list, and wraps a
 * stored entity as an STWTemplateCategory. The item's isIsDefault flag is stored as 1 or 0. A null
 * categoryUUID or categoryName makes !! throw a NullPointerException.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

import app.data.entity.TemplateCategoryEntity
import com.dormeren.smartms.lib.core.data.item.TemplateCategoryItem

object TemplateCategoryMapper {
    fun toTemplateCategoryEntityList(templateCategoryItemList: List<TemplateCategoryItem>): List<TemplateCategoryEntity> {
        // Keeps the input order with one entity per item; an exception on any item aborts the
        // whole list.
        return templateCategoryItemList.map { toTemplateCategoryEntity(it) }
    }

    /** The API model of a stored category. */
    fun toCategory(templateCategoryEntity: TemplateCategoryEntity): STWTemplateCategory =
        STWTemplateCategory(templateCategoryEntity)

    fun toTemplateCategoryEntity(templateCategoryItem: TemplateCategoryItem): TemplateCategoryEntity {
        val templateCategoryEntity = TemplateCategoryEntity(
            categoryUuid = templateCategoryItem.categoryUUID!!,
            isDefault = if (templateCategoryItem.isIsDefault) 1 else 0,
            categoryName = templateCategoryItem.categoryName!!
        )

        // Sets id only when the item's id is non-null and non-empty, so "12" becomes 12; a
        // non-numeric string makes toInt throw NumberFormatException.
        if (!templateCategoryItem.id.isNullOrEmpty()) {
            templateCategoryEntity.id = templateCategoryItem.id?.toInt()
        }

        return templateCategoryEntity
    }
}
