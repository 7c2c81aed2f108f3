/*
 * Builds a template model by copying fields once, at construction, from the entity inside a
 * TemplateApiHolder. Nullable numbers become 0 and integer flags become booleans. A category on
 * the holder is wrapped in an STWTemplateCategory. The icon name stays internal and is turned into
 * a Uri only on request through STWTemplatesApi. Equality and hashing rest on templateId alone,
 * and copy() returns a shallow clone.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

import android.net.Uri
import app.data.entity.TemplateApiHolder
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi

class STWTemplate(templateApiHolder: TemplateApiHolder): Cloneable {
    var templateId: Int = 0
    var templateUUID: String? = null
    var label: String? = null
    var description: String? = null
    var version: Int = 0
    internal var icon: String? = null
    var canRepeat: Boolean = false
    var favoriteSet: Boolean = false
    var favoriteRank: Long= 0
    var downloadedVersion: Int = 0
    var systemCreationDate: String? = null
    var systemModificationDate: String? = null
    var lastUsageDate: String? = null
    var category: STWTemplateCategory? = null
    var categoryUUID: String? = null


    /**
     * The property initializers above run first, so their defaults are overwritten here before any
     * caller can read them.
     */
    init {
        fillAttributes(templateApiHolder)
    }
    private fun fillAttributes(templateApiHolder: TemplateApiHolder) {
        val processTemplateEntity = templateApiHolder.templateEntity
        templateId = processTemplateEntity.usageCount ?: 0
        templateUUID = processTemplateEntity.templateUuid
        label = processTemplateEntity.label
        description = processTemplateEntity.description
        version = processTemplateEntity.version ?: 0
        icon = processTemplateEntity.icon
        // Only a stored 1 counts as true; 0 or any other value gives false, and favoriteSet below
        // follows the same rule.
        canRepeat = processTemplateEntity.canRepeat == 1
        favoriteSet = processTemplateEntity.favoriteSet == 1
        favoriteRank = processTemplateEntity.favoriteRank
        downloadedVersion = processTemplateEntity.downloadedVersion
        systemCreationDate = processTemplateEntity.systemCreationDate
        systemModificationDate = processTemplateEntity.systemModificationDate
        lastUsageDate = processTemplateEntity.lastUsageDate
        categoryUUID = processTemplateEntity.refCategoryUuid
        // With no category on the holder this stays null, while categoryUUID above is still copied
        // from the entity.
        category = if (templateApiHolder.category != null) STWTemplateCategory(templateApiHolder.category!!) else null
    }
    /**
     * Returns null when no icon name is stored; otherwise it passes the name and the caller's
     * iconType to STWTemplatesApi.
     */
    fun getIconUri(iconType: Int): Uri? = icon?.let { iconName -> STWTemplatesApi.getTemplateIconUri(iconName, iconType) }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()
    fun copy(): STWTemplate = clone() as STWTemplate

    /**
     * Templates with the same templateId are equal even if their labels or versions differ, so
     * sets and maps keep only one of them; hashCode uses that same key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as STWTemplate

        if (templateId != other.templateId) return false

        return true
    }

    override fun hashCode(): Int {
        return templateId.hashCode()
    }

    /**
     * The category object is left out of the text; only categoryUUID is printed.
     */
    override fun toString(): String =
            "STWTemplate(templateId=$templateId, templateUUID=$templateUUID, label=$label, description=$description, " +
                    "version=$version, icon=$icon, canRepeat=$canRepeat, favoriteSet=$favoriteSet, favoriteRank=$favoriteRank, " +
                    "downloadedVersion=$downloadedVersion, systemCreationDate=$systemCreationDate, systemModificationDate=$systemModificationDate, " +
                    "lastUsageDate=$lastUsageDate, categoryUUID=$categoryUUID)"


}
