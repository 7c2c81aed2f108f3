package app.data.entity

/**
 * Plain class with no Room annotations; _id is nullable and picture may be absent.
 */
data class RoleIconEntity(
    val _id:Int?,
    val role_icon_id:Long,
    val name:String,
    val picture:String?,
    val last_modification_date:String,
    val picture_timestamp:String
)
