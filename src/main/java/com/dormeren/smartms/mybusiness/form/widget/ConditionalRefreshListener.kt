/*
 * Forwards each boolean it receives to the host's conditional duplication, passing it twice.
 */
package com.dormeren.smartms.mybusiness.form.widget

import widget.NFCWidget

class ConditionalRefreshListener(
    private val host: NFCWidget
): (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        host.applyConditionalDuplication(value, value)
    }
}
