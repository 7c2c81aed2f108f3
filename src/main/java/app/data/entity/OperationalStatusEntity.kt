/*
 * Maps one row of the Room operational_status table: a status definition with a server id and a
 * code, described by a label, an optional description and color, a default-filter value and an
 * allowed flag.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The two unique indexes stop any two rows from sharing a server_id or a code. _id is generated by
 * the database when rowId is null on insert.
 */
@Entity(tableName = "operational_status", indices = [Index(value = ["server_id"], unique = true), Index(value = ["code"], unique = true)])
data class OperationalStatusEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val rowId: Int? = null,

    @ColumnInfo(name = "server_id")
    val serverId: Long,

    @ColumnInfo(name = "code")
    val code: String,

    @ColumnInfo(name = "label")
    val label: String,

    @ColumnInfo(name = "description")
    val description: String?,

    @ColumnInfo(name = "color")
    val color: String?,

    @ColumnInfo(name = "default_filter")
    val defaultFilter: Long?,

    @ColumnInfo(name = "allowed")
    val allowed: Int,

    ) {
    override fun toString(): String {
        return "OperationalStatusEntity(_id=${rowId}, server_id=${serverId}, code=${code}, label=${label}, description=${description}, color=${color}, default_filter=${defaultFilter}, allowed=${allowed})"
    }

}
