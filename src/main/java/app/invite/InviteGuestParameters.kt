/*
 * Holds the fields of a guest invitation and renders them as readable text. Gson's SerializedName
 * maps each field to a capitalised JSON key such as "Msisdn", so renaming a Kotlin property does
 * not change the serialized form.
 */
package app.invite

import com.google.gson.annotations.SerializedName

/**
 * Parameters for inviting a guest.
 */

class InviteGuestParameters(@SerializedName("Msisdn") private val msisdn: String,
                            @SerializedName("FirstName") private val firstName: String,
                            @SerializedName("LastName") private val lastName: String,
                            @SerializedName("Email") private val email: String?,
                            @SerializedName("InvitationDetails") private val invitationDetails: String?,
                            @SerializedName("SendSms") private val sendSms: Boolean,
                            @SerializedName("SendEmail") private val sendEmail: Boolean) {
    override fun toString(): String {
        val sb = StringBuilder()
        // The labels use m-prefixed names that differ from the JSON keys. String values are
        // wrapped in single quotes and booleans are not, so a null email prints as
        // mGuestEmail='null', because StringBuilder appends a null String as the text null.
        sb.append("InviteGuestParameters{")
                .append("mGuestMsisdn='").append(msisdn).append('\''.toChar())
                .append(", mGuestFirstName='").append(firstName).append('\''.toChar())
                .append(", mGuestLastName='").append(lastName).append('\''.toChar())
                .append(", mGuestEmail='").append(email).append('\''.toChar())
                .append(", mInvitationDetails='").append(invitationDetails).append('\''.toChar())
                .append(", mSendSms=").append(sendSms)
                .append(", mSendEmail=").append(sendEmail)
                .append('}'.toChar())

        return sb.toString()
    }
}
