/*
 * Same payload as StartCellularCall, and toString prints that class name too.
 */
package app.contacts5

data class StartCellularCallCopy(val phoneNumber: String) : ContactFilter() {
    override fun toString(): String = "StartCellularCall(phoneNumber=$phoneNumber)"
}
