/*
 * Holds three string fields that Gson maps to and from the JSON keys named in the annotations.
 */
package app.keymodel

import com.google.gson.annotations.SerializedName

data class CskDataModel(
        @SerializedName("cskValue")
        val cskValue: String,
        @SerializedName("cskId")
        val cskId: String,
        @SerializedName("cskRand")
        val cskRand: String
)
