/*
 * Renders one directory contact row and keeps its look in step with the adapter's selection mode.
 * The adapter calls bind to fill the row, then updateSelection whenever selection state changes.
 * registerForSelectionCallback attaches a ViewHolderSelectionCallback to the selector's
 * selectionEnabled property once per holder. highlightSearchContent marks query matches in the
 * title.
 */
package app.contact.adapter

import com.dormeren.smartms.R

import app.resources.ColorResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.contact.ui2.AdapterSelector
import app.databinding.ContactItemBinding2
import app.process.util.ProcessQueryHelper
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

internal class ContactDirectoryViewHolder(val binding: ContactItemBinding2) : ContactViewHolder(binding.root) {

    /**
     * Only an STWContactDirectory fills the row; any other contact type leaves the bound views as
     * they were and just returns the root view.
     */
    override fun bind(context: Context, contact: STWContact, name: String?, selectable: Boolean?): View {
        // Set content
        if (contact is STWContactDirectory) {
            this.contact = contact

            // Shows only the first phone; a null or empty phone list gives a null subtitle.
            binding.subtitleText.setText(contact.phones?.firstOrNull()?.internationalNumber)
            binding.setName(name)
            binding.setContact(contact)
            binding.titleText.setText(contact.displayName)
            binding.root.setEnabled(true)
        }
        return binding.root
    }
    
    /**
     * With selection on, the checkbox shows only when canSelect is true and is ticked only when
     * both canSelect and isSelected are. With selection off, the checkbox hides and a row that is
     * both selectable and selected gets the light blue background. For example canSelect=true,
     * isSelected=true, selectionEnabled=false gives a hidden box on a blue row.
     */
    override fun updateSelection(context: Context, canSelect: Boolean, isSelected: Boolean, selectionEnabled: Boolean) {
        // Receiving the selection update
        if (selectionEnabled) { // on
            binding.itemLayout.setBackgroundColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
            binding.checkBox.visibility = if (canSelect) View.VISIBLE else View.GONE
            binding.checkBox.setChecked(isSelected && canSelect)
        } else { // off
            binding.checkBox.visibility = View.GONE
            binding.itemLayout.setBackgroundColor(if (canSelect && isSelected)
                ColorResolver.getColor(context, R.color.color_blue_light)
            else
                ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
        }
    }

    override fun highlightSearchContent(context: Context, query: String?) {
        ViewHelper.highlightAllOccurrences(binding.titleText, query, context)
    }

    private var selectionCallback: ViewHolderSelectionCallback? = null
    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {
        // The field is set even when selector is null, so after the first call later calls do
        // nothing, whatever selector they pass.
        if (selectionCallback == null) {
            val callback = ViewHolderSelectionCallback(selector, this, context)
            selectionCallback = callback
            selector?.selectionEnabled?.addOnPropertyChangedCallback(callback)
        }
    }

    companion object {
        /** A directory contact row (directory_contact_single_item_view) inflated into [parent]. */
        fun createViewHolder(parent: ViewGroup): ContactDirectoryViewHolder =
            ContactDirectoryViewHolder(
                DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.directory_contact_single_item_view, parent, false)
            )
    }
}
