/*
 * Gson model holding the http and sip ports, both kept as nullable strings.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class PortsDataItem(
    @field:SerializedName("http")
    val http: String?,
    @field:SerializedName("sip")
    val sip: String?,
)
