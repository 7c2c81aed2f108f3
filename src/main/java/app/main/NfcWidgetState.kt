package app.main

/**
 * Whether the process form's NFC widget flow is waiting for a tag: MyBusinessWidgetNfcActivity sets
 * it when ProcessFormActivity opens it and clears it when it is destroyed, and NFCBaseActivity
 * forwards business tags only while it is set. The singleton flag was read through
 * the singleton of the VisibilityHolder R8 merge, which cannot compile (and lacks the field), so
 * the two activities use this object instead.
 */
object NfcWidgetState {

    @JvmField
    @Volatile
    var isNfcWidgetClicked: Boolean = false
}
