/*
 * Holds a role icon record that Gson fills from capitalized JSON keys, plus the mutable id and
 * pictureTimeStamp, which map by their own names.
 */
package app.roleicon

import com.google.gson.annotations.SerializedName

public data class RoleIcon(

    public var id:Int? = null,
    @SerializedName("RoleIconId")
    public val roleIconId: Int = 0,

    @SerializedName("Name")
    public val name: String? = null,

    @SerializedName("Picture")
    public val picture: String? = null,

    @SerializedName("LastModificationDate")
    public val lastModificationDate: String? = null,

    public var pictureTimeStamp: Long = 0

)
