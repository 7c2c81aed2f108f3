/*
 * Renders a row for picking contacts, showing both the checked value passed at bind time and later
 * selection-mode changes. While selection is on, the checkbox is visible and ticked only if the
 * row can be selected. Once selection is off, selected rows get a light blue background instead. A
 * SingleContactSelectionCallback is attached to the selector's selectionEnabled property at most
 * once.
 */
package app.contact.adapter

import com.dormeren.smartms.R

import app.resources.ColorResolver
import android.content.Context
import android.view.View
import app.contact.ui2.AdapterSelector
import app.databinding.ContactRowBinding
import app.process.util.ProcessQueryHelper
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

internal class ContactSelectionViewHolder(val binding: ContactRowBinding) : ContactViewHolder(binding.root) {


    /**
     * selectable is passed straight to the binding's checked value, null included; name becomes
     * the displayed name.
     */
    override fun bind(context: Context, contact: STWContact, name: String?, selectable: Boolean?): View {
        // Set content
        this.contact = contact
        binding.setContact(contact)
        binding.setDisplayName(name)
        binding.setChecked(selectable)
        binding.root.setEnabled(true)
        return binding.root
    }

    override fun updateSelection(context: Context, canSelect: Boolean, isSelected: Boolean, selectionEnabled: Boolean) {
        // Receiving the selection update
        if (selectionEnabled) { // on
            binding.rowLayout.setBackgroundColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
            binding.checkBox.visibility = if (canSelect) View.VISIBLE else View.GONE
            binding.checkBox.setChecked(isSelected && canSelect)
        } else { // off
            binding.checkBox.visibility = View.GONE
            binding.rowLayout.setBackgroundColor(if (canSelect && isSelected)
                ColorResolver.getColor(context, R.color.color_blue_light)
            else
                ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
        }
    }

    /**
     * Matches of query are highlighted in titleText only.
     */
    override fun highlightSearchContent(context: Context, query: String?) {
        ViewHelper.highlightAllOccurrences(binding.titleText, query, context)
    }

    private var selectionCallback: SingleContactSelectionCallback? = null
    /**
     * After the first call the field is set, so a later selector is never registered.
     */
    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {
        if (selectionCallback == null) {
            val callback = SingleContactSelectionCallback(selector, this, context)
            selectionCallback = callback
            selector?.selectionEnabled?.addOnPropertyChangedCallback(callback)
        }
    }
}
