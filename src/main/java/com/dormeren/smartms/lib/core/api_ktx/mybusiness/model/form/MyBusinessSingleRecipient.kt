/*
 * A single recipient keyed by international number, with optional fqdn and name parts; two
 * instances are equal when their numbers match, whatever the other fields hold.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

data class MyBusinessSingleRecipient(
        var internationalNumber: String,
        var fqdn: String?,
        var firstName: String? = null,
        var lastName: String? = null
) : RecipientModel() {
    override fun equals(other: Any?): Boolean {
        return other is MyBusinessSingleRecipient && internationalNumber == other.internationalNumber
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
