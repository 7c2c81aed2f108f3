package app.data.entity

/*
  Data class containing the minimum fields of a contact to return during API calls
  */
data class LiteSingleContact(
    val _id: Int? = null,
    val systemContactId: Long? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String = "",
    val alias: String? = null,
    val sortKey: String? = null,
    val photoUri: String? = null,
    val email: String? = null,
    val isFavorite: Boolean = false,
    val contactType: Int = -1,
    val typeMgm: Long = 0,
    val isPushed: Long = 0,
    val customStatus: String? = null,
    val position: String? = null,
    val geolocationUserAvailability: Long = -1,
    val userReachability: Long = 1,
    val isGuest: Long = 0,
    val userConnectedStatus : Long = 1,
    val wtSupervisoryLevel: Long? = 0,
    val lastLocalUpdate: String? = null,
    val contactOperationalStatusId: Long = 0,
    val groupIds: String? = null,
    val pictureTimestamp: String? = "-1",
) {
}
