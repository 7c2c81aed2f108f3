/*
 * Forwards a duplicate-check result to the widget, using the flag for both updateDuplicateState
 * arguments.
 */
package com.dormeren.smartms.mybusiness.form.widget

class DuplicateStateListener(private val barcodeWidget: BarcodeWidget) : (Boolean) -> Unit {
    override fun invoke(isDuplicate: Boolean) {
        barcodeWidget.updateDuplicateState(isDuplicate, isDuplicate)

    }
}
