/*
 * Holds one contact record as Gson reads it from JSON. Each property is bound to a capitalised
 * JSON key, and a key that is absent leaves its property null.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import com.google.gson.annotations.SerializedName

/**
 * Only organizationName is a var, so it alone can be reassigned after parsing.
 */
data class PlatformContactItem(
    @SerializedName(value = "Msisdn")
    val msisdn: String? = null,

    @SerializedName(value = "Fqdn")
    val fqdn: String? = null,

    @SerializedName(value = "FirstName")
    val firstName: String? = null,

    @SerializedName(value = "LastName")
    val lastName: String? = null,

    @SerializedName(value = "Email")
    val email: String? = null,

    @SerializedName(value = "Position")
    val position: String? = null,

    @SerializedName(value = "OrganizationName")
    var organizationName: String? = null,
)
