package phoneinput

/**
 * Told by a number input view when its country or national number changes.
 */
fun interface OnNumberChangedListener {
    fun onNumberChanged(countryCode: String?, nationalPhoneNumber: String)
}
