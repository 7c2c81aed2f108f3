/*
 * Renders a contact entry row whose status icon opens contact details, and follows the adapter's
 * selection mode through a badge that holds a select box. bind stores the contact and shows name
 * as the subtitle. updateSelection toggles the badge and the background.
 * registerForSelectionCallback hooks a GroupContactSelectionCallback to the selector once per
 * holder.
 */
package app.contact.adapter

import com.dormeren.smartms.R

import app.resources.ColorResolver
import android.content.Context
import android.view.View
import app.contact.ui2.AdapterSelector
import app.databinding.ContactItemBinding4
import app.process.util.ProcessQueryHelper
import app.util.ViewHelper
import app.voip.click.ContactDetailsClickListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

internal class ContactEntryViewHolder(val binding: ContactItemBinding4) : ContactViewHolder(binding.root) {


    /**
     * The selectable argument is unused here. The click listener is rebuilt on every bind so that
     * a recycled row opens the details of the contact it now shows.
     */
    override fun bind(context: Context, contact: STWContact, name: String?, selectable: Boolean?): View {
        // Set content
        this.contact = contact
        binding.setContact(contact)
        binding.setSubtitle(name)
        binding.root.setEnabled(true)
        binding.statusIcon.setOnClickListener(ContactDetailsClickListener(contact, context))
        return binding.root
    }

    /**
     * When canSelect is false with selection on, the badge hides but selectBox keeps whatever
     * checked state it last had. With selection off, only a row that is both selectable and
     * selected turns light blue.
     */
    override fun updateSelection(context: Context, canSelect: Boolean, isSelected: Boolean, selectionEnabled: Boolean) {
        // Receiving the selection update
        if (selectionEnabled) { // on
            binding.itemLayout.setBackgroundColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
            if (canSelect) {
                binding.badgeLayout.visibility = View.VISIBLE
                binding.selectBox.setChecked(isSelected)
            } else binding.badgeLayout.visibility = View.GONE
        } else { // off
            binding.badgeLayout.visibility = View.GONE
            binding.itemLayout.setBackgroundColor(if (canSelect && isSelected)
                ColorResolver.getColor(context, R.color.color_blue_light)
            else
                ProcessQueryHelper.resolveThemeColor(context, R.attr.colorHighlight, R.color.color_white))
        }
    }

    override fun highlightSearchContent(context: Context, query: String?) {
        ViewHelper.highlightAllOccurrences(binding.nameText, query, context)
    }

    private var selectionCallback: GroupContactSelectionCallback? = null
    /**
     * Registration happens at most once per holder, even if the first selector passed was null.
     */
    override fun registerForSelectionCallback(context: Context, selector: AdapterSelector?) {
        if (selectionCallback == null) {
            val callback = GroupContactSelectionCallback(selector, this, context)
            selectionCallback = callback
            selector?.selectionEnabled?.addOnPropertyChangedCallback(callback)
        }
    }
}
