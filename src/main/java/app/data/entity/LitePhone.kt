package app.data.entity

/*
  Data class containing the minimum fields of a phone on the DB
  */
data class LitePhone(
    val _id: Int?,
    val systemContactId: Long?,
    val internationalNumber: String,
    val isPushed: Long,
    val mgmType: Long,
    val fqdn: String?,
    val type: Long
)
