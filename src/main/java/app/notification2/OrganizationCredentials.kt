/*
 * Holds the four strings that identify an organization account, and the Gson names map their JSON
 * keys. Only the organization id, phone number and activation code have getters. fqdn is read only
 * by equals, hashCode and toString.
 */
package app.notification2

import com.google.gson.annotations.SerializedName

class OrganizationCredentials(@SerializedName("organization_id") private val organizationId: String,
                              @SerializedName("phone_number") private val phoneNumber: String,
                              @SerializedName("activation_code") private val activationCode: String,
                              @SerializedName("fqdn") private val fqdn: String) {

    fun getOrganizationId(): String {
        return organizationId
    }

    fun getPhoneNumber(): String {
        return phoneNumber
    }

    fun getActivationCode(): String {
        return activationCode
    }

    /**
     * Two instances are equal only when all four fields match, so credentials that differ only in
     * fqdn count as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrganizationCredentials) return false

        if (organizationId != other.organizationId) return false
        if (phoneNumber != other.phoneNumber) return false
        if (activationCode != other.activationCode) return false
        if (fqdn != other.fqdn) return false

        return true
    }

    /**
     * Uses the same four fields as equals, so equal credentials hash alike. With field hashes a,
     * b, c and d, the result is ((a*31+b)*31+c)*31+d, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = organizationId.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + activationCode.hashCode()
        result = 31 * result +fqdn.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrganizationId = ${organizationId}, " +
                "PhoneNumber = $phoneNumber, " +
                "ActivationCode = $activationCode, " +
                "FQDN = $fqdn"
    }
}
