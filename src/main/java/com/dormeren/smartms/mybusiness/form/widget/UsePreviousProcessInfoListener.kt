/*
 * Forwards each boolean it receives to the host widget's conditional duplication, passing the same
 * value for both arguments.
 */
package com.dormeren.smartms.mybusiness.form.widget

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import widget.MBWidget

class UsePreviousProcessInfoListener(
    private val host: MBWidget<WidgetItem>
): (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        host.applyConditionalDuplication(value, value)
    }
}
