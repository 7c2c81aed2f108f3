/*
 * Pairs a phone number with an integer emergency alert level as a plain value.
 */
package app.data.entity

data class PhoneNumberWithEmergencyAlert(val phoneNumber: String, val alertLevel: Int) {
    override fun toString(): String {
        return "PhoneNumberWithEmergencyAlert(phoneNumber=$phoneNumber, alertLevel=$alertLevel)"
    }
}
