package com.dormeren.smartms.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import contact.status.OperationalStatusState

/**
 * The button of the contact, dialer and voip screens that shows the user's operational status
 * (its label, in the status colour); BaseFragment opens OperationalStatusActivity on a click and
 * feeds it OperationalStatusViewModel.operationalStatus.
 */
class OperationalStatusButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /** Shows the status of the state; the button is hidden while operational statuses are not allowed. */
    fun updateStatus(state: OperationalStatusState?) {
        if (state?.isAllowed == false) {
            visibility = GONE
            return
        }
        val status = state?.operationalStatus ?: return
        text = status.label
        status.color?.takeIf { it.isNotEmpty() }?.let { color ->
            runCatching { Color.parseColor(color) }.onSuccess { setTextColor(it) }
        }
    }

    fun setHidden(hidden: Boolean) {
        visibility = if (hidden) GONE else VISIBLE
    }
}
