package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room table of process templates keyed by template_uuid; flags such as can_repeat and
 * favorite_set are stored as Int, and description maps to column template_description.
 */
@Entity(tableName = "process_templates")
data class ProcessTemplateEntity(
    @PrimaryKey
    val template_uuid:String,
    val label:String,
    @ColumnInfo(name = "template_description")
    val description:String?,
    val ref_category_uuid:String?,
    val version:Int?,
    val icon:String,
    val can_repeat:Int,
    var favorite_set:Int,
    var favorite_rank:Long,
    var downloaded_version:Int,
    val system_creation_date:String,
    val system_modification_date:String?,
    val last_usage_date:String?) {
    /**
     * Ignored by Room, so it is never stored and stays null until set in memory.
     */
    @Ignore var usageCount:Int? = null

}
