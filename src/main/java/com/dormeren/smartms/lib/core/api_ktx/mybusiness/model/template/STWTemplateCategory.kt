/*
 * Represents a template category built either from explicit values or from a
 * TemplateCategoryEntity. Both constructors set every field, and equality and hashing depend on
 * categoryId only.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

import app.data.entity.TemplateCategoryEntity

class STWTemplateCategory{
    var categoryId: Int = 0
    /**
     * Both constructors assign this and categoryUUID, so neither is read uninitialised after
     * construction.
     */
    lateinit var categoryName: String
    var isDefault: Boolean = false
    lateinit var categoryUUID : String

    constructor(categoryId: Int, categoryName: String, isDefault:Boolean= false, categoryUUID: String){
        this.categoryId = categoryId
        this.categoryName = categoryName
        this.isDefault = isDefault
        this.categoryUUID = categoryUUID

    }

    constructor(templateCategoryEntity: TemplateCategoryEntity) {
        fillAttributes(templateCategoryEntity)

    }
    private fun fillAttributes(templateCategoryEntity: TemplateCategoryEntity) {
        // A null entity id becomes 0. isDefault is true only when the entity stores exactly 1, and
        // the name and UUID are copied as given.
        categoryId = templateCategoryEntity.id ?: 0
        categoryName = templateCategoryEntity.categoryName
        isDefault = templateCategoryEntity.isDefault == 1
        categoryUUID = templateCategoryEntity.categoryUuid
    }

    /**
     * Two categories with id 3 are equal even if their names or UUIDs differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as STWTemplateCategory

        if (categoryId != other.categoryId) return false

        return true
    }

    override fun hashCode(): Int {
        return categoryId.hashCode()
    }
}
