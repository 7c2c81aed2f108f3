/*
 * Collects a boolean flow, making every row of the widget visible on true and removing them from
 * layout on false.
 */
package com.dormeren.smartms.mybusiness.form.widget

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class VisibilityCollector(private val widget: MBConditionalDisplayWidget<*>): FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        widget.mRows.forEach {
            it.visibility = if (value) View.VISIBLE else View.GONE
        }
    }
}
