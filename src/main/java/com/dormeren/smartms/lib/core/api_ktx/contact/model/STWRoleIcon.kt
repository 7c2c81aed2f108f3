/*
 * Holds a role icon's id, name, optional picture and two optional date values kept as strings.
 * equals and hashCode cover all five properties, so two icons are equal only when their picture
 * values also compare equal.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.graphics.Bitmap

data class STWRoleIcon(
    var id: Int = 0,
    val name: String,
    val picture: Bitmap? = null,
    val lastModificationDate: String? = null,
    val pictureTimeStamp: String? = null
) {
    /**
     * Combines each property with the factor 31, and a null property adds 0. id is a var, so
     * changing it changes the hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (picture?.hashCode() ?: 0)
        result = 31 * result + (lastModificationDate?.hashCode() ?: 0)
        result = 31 * result + (pictureTimeStamp?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is STWRoleIcon) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (picture != other.picture) return false
        if (lastModificationDate != other.lastModificationDate) return false
        if (pictureTimeStamp != other.pictureTimeStamp) return false

        return true
    }

    override fun toString(): String {
        return "STWRoleIcon(id=$id, name=$name, picture=$picture, lastModificationDate=$lastModificationDate, pictureTimeStamp=$pictureTimeStamp)"
    }
}
