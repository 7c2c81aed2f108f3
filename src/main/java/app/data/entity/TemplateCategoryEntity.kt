package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * categoryUuid is not the key; Room assigns id on insert while it is null.
 */
@Entity(tableName = "template_categories")
data class TemplateCategoryEntity(
    val categoryUuid:String,
    val isDefault:Int,
    val categoryName:String
){
    /**
     * Declared outside the constructor, so copy() and equals() ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int? = null
}
