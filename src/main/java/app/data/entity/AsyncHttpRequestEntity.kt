/*
 * Room table row for an HTTP request; a null _id lets Room generate the key on insert.
 */
package app.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "async_http_requests")
data class AsyncHttpRequestEntity(
    @PrimaryKey(autoGenerate = true)
    var _id:Long?,
    val tag:String,
    val type:Int,
    val url:String,
    val header:String,
    val body:String,
    val date:Long
)
