package app.data.entity

//data class to load phone numbers for role icons
data class RoleIconWithPhoneNumber(
    val roleIcon: RoleIconEntity,
    val phoneNumber:String
)
