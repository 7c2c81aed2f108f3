package app.data.entity

/**
 * Private primary constructor; the public one takes systemContactId before id, so positional calls
 * bind in that order.
 */
data class SystemFavoriteContact private constructor(
    val id:Int?,
    val systemContactId:String,
    val phoneNumber:String
) {
    // callers pass the system contact id first
    constructor(systemContactId:String, id:Int?, phoneNumber:String) : this(id, systemContactId, phoneNumber)
}
