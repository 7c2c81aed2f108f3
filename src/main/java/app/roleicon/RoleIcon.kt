package app.roleicon

import P9.b_2

/**
 * id and pictureTimeStamp carry no serialization annotation and are mutable, unlike the mapped
 * fields.
 */
public data class RoleIcon(

    public var id:Int? = null,
    @b_2("RoleIconId")
    public val roleIconId: Int = 0,

    @b_2("Name")
    public val name: String? = null,

    @b_2("Picture")
    public val picture: String? = null,

    @b_2("LastModificationDate")
    public val lastModificationDate: String? = null,

    public var pictureTimeStamp: Long = 0

)
