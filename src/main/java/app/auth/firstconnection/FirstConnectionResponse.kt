/*
 * Holds the first-connection reply that Gson fills from the JSON keys named in SerializedName,
 * with value equality over all seven fields. Code outside the class can read only password and
 * msisdn. The email and the four flags serve only equals, hashCode and toString. Every field is
 * nullable and starts null, so a key missing from the JSON stays null.
 */
package app.auth.firstconnection

import com.google.gson.annotations.SerializedName

class FirstConnectionResponse {
    @SerializedName("EmailSentTo")
    private val emailSentTo: String? = null

    @SerializedName("IsSubscriberEmail")
    private val isSubscriberEmail: Boolean? = null

    @SerializedName("UseTokenAuthentication")
    private val useTokenAuthentication: Boolean? = null

    @SerializedName("TokenWithPSK")
    private val tokenWithPSK: Boolean? = null

    @SerializedName("DisplayTokenInput")
    private val displayTokenInput: Boolean? = null

    @SerializedName("Password")
    val password: String? = null

    @SerializedName("Msisdn")
    val msisdn: String? = null

    /**
     * Checks the fields in declaration order and returns false at the first difference; two nulls
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirstConnectionResponse) return false

        if (emailSentTo != other.emailSentTo) return false
        if (isSubscriberEmail != other.isSubscriberEmail) return false
        if (useTokenAuthentication != other.useTokenAuthentication) return false
        if (tokenWithPSK != other.tokenWithPSK) return false
        if (displayTokenInput != other.displayTokenInput) return false
        if (password != other.password) return false
        if (msisdn != other.msisdn) return false

        return true
    }

    /**
     * Hashes the same seven fields as equals with the usual 31 multiplier, so equal objects hash
     * alike; a null field adds 0, so an all-null instance hashes to 0.
     */
    override fun hashCode(): Int {
        var result = emailSentTo?.hashCode() ?: 0
        result = 31 * result + (isSubscriberEmail?.hashCode() ?: 0)
        result = 31 * result + (useTokenAuthentication?.hashCode() ?: 0)
        result = 31 * result + (tokenWithPSK?.hashCode() ?: 0)
        result = 31 * result + (displayTokenInput?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + (msisdn?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the password under the label pwd rather than its property name.
     */
    override fun toString(): String {
        return "FirstConnectionResponse(" +
                "emailSentTo=$emailSentTo, " +
                "isSubscriberEmail=$isSubscriberEmail, " +
                "useTokenAuthentication=$useTokenAuthentication, " +
                "tokenWithPSK=$tokenWithPSK, " +
                "displayTokenInput=$displayTokenInput, " +
                "pwd=$password, " +
                "msisdn=$msisdn" +
                ")"
    }
}
