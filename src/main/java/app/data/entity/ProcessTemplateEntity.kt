package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room table of process templates keyed by templateUuid; flags such as canRepeat and
 * favoriteSet are stored as Int, and description maps to column template_description.
 */
@Entity(tableName = "process_templates")
data class ProcessTemplateEntity(
    @PrimaryKey
    val templateUuid:String,
    val label:String,
    @ColumnInfo(name = "template_description")
    val description:String?,
    val refCategoryUuid:String?,
    val version:Int?,
    val icon:String,
    val canRepeat:Int,
    var favoriteSet:Int,
    var favoriteRank:Long,
    var downloadedVersion:Int,
    val systemCreationDate:String,
    val systemModificationDate:String?,
    val lastUsageDate:String?) {
    /**
     * Ignored by Room, so it is never stored and stays null until set in memory.
     */
    @Ignore var usageCount:Int? = null

}
