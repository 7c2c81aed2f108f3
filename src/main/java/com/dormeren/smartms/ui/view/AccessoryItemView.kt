/*
 * Renders one selectable accessory row. The constructor inflates the row layout into this
 * ConstraintLayout and binds it. After that, updateContactName sets the title text and setChecked
 * swaps the icon between a checked and an empty check box drawable. The binding is created once in
 * init, so both setters work only on a constructed view.
 */
package com.dormeren.smartms.ui.view

import logging.LogHelper
import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import databinding.InclAccessoryItemViewBinding

class AccessoryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: InclAccessoryItemViewBinding

    // initialize the view
    init {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactItemForAccessoryView", "init"), "ACCESSORY", "create inflate the view"
        )
        // Inflate the layout without attaching it to the root yet
        val view = LayoutInflater.from(context)
            .inflate(R.layout.incl_accessory_item_view, this, false)

        // Attach the layout to this view
        addView(view)
        binding = InclAccessoryItemViewBinding.bind(view)
    }

    /** Shows [name] as the row's title. */
    fun updateContactName(name: String?) {
        binding.titleText.text = name
    }

    fun setChecked(isChecked: Boolean) {
        LogHelper.logValue(
            "update selected: ", isChecked, STWLoggerHelper.LOGGER,
            Pair.create("ContactItemForAccessoryView", "updateContactName"), "ACCESSORY"
        )
        // Only the drawable changes; the row keeps no checked state of its own, so callers must
        // pass the current state each time.
        if (isChecked) {
            binding.iconView.setImageResource(R.drawable.ic_check_box_24px)
        } else {
            binding.iconView.setImageResource(R.drawable.ic_check_box_outline_blank_24px)
        }
    }

}
