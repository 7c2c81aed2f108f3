/*
 * Maps one row of the Room pck table: a recipient number and fqdn, a timestamp and four string
 * values, plus a database-generated id.
 */
package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "pck",
    indices = [],
)

data class PckEntity(
    @ColumnInfo(name = "recipientNumber")
    val recipientNumber: String,

    @ColumnInfo(name = "recipientFqdn")
    val recipientFqdn: String,

    @ColumnInfo(name = "pckTimestamp")
    val pckTimestamp: Long,

    @ColumnInfo(name = "pckIMessageHash")
    val pckIMessageHash: String,

    @ColumnInfo(name = "pckValue")
    val pckValue: String,

    @ColumnInfo(name = "pckId")
    val pckId: String,

    @ColumnInfo(name = "pckRand")
    val pckRand: String,

    ) {

    /**
     * The key sits in the class body, so it stays out of equals, hashCode, copy and toString. Two
     * instances with equal columns but different ids therefore compare equal. It is null on a
     * newly built instance.
     */
    @PrimaryKey(autoGenerate = true)
    var pckDbId: Long? = null

    override fun toString(): String {
        return "PckEntity(recipientNumber=$recipientNumber, recipientFqdn=$recipientFqdn, pckTimestamp=$pckTimestamp, pckIMessageHash=$pckIMessageHash, pckValue=$pckValue, pckId=$pckId, pckRand=$pckRand)"
    }
}
