/*
 * Plain role-icon record with no Room table annotation; picture may be absent.
 */
package app.data.entity

data class RoleIconEntity(
    val _id:Int?,
    val roleIconId:Long,
    val name:String,
    val picture:String?,
    val lastModificationDate:String,
    val pictureTimestamp:String
)
