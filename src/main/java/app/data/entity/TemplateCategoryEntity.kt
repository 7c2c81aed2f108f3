package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * category_uuid is not the key; Room assigns id on insert while it is null.
 */
@Entity(tableName = "template_categories")
data class TemplateCategoryEntity(
    val category_uuid:String,
    val is_default:Int,
    val category_name:String
){
    /**
     * Declared outside the constructor, so copy() and equals() ignore it.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int? = null
}
