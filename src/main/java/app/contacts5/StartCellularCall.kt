/*
 * ContactFilter case carrying the phone number for a cellular call.
 */
package app.contacts5

data class StartCellularCall(val phoneNumber: String) : ContactFilter()
