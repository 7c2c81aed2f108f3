package adapters

import android.view.ViewGroup
import android.widget.TextView
import com.dormeren.smartms.R
import android.widget.LinearLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemSelectionModelListener
import app.contact.ui2.ContactDiffCallback
import app.contact.ui2.GroupViewHolder
import app.contact.ui2.SingleContactViewHolder
import com.dormeren.smartms.contact.view.GroupContactItemViewKt
import com.dormeren.smartms.contact.view.SingleContactItemViewKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * The My Business contact selection list (MBContactSelectionActivity): single contacts and groups
 * in the contact item views, a row checked while its contact is selected. A tap on an enabled row
 * goes to [contactItemCallback], which decides and then calls [selectContact] / [deselectContact].
 * The previous recipients handed to [updateSelectionList] are the contacts that
 * [selectAllContacts] / [deselectAllContacts] check and uncheck together.
 */
class ContactsAdapter : ListAdapter<STWContact, RecyclerView.ViewHolder>(ContactDiffCallback<STWContact>(0)) {

    var contactItemCallback: ((Any) -> Unit)? = null
    var isMultiSelectionEnabled = false
    var searchQuery: String? = null

    private val selectedContacts = ArrayList<STWContact>()
    private var selectionList: List<STWContact> = emptyList()
    private var fromSendingMyBusiness = false
    private var selectFromGroupAllowed = false
    private var enabled = true
    private var selectionListener: ItemSelectionModelListener? = null
    private var displayPreSelection = false
    private var currentGroupLevel = 0
    private var allContacts: List<STWContact> = emptyList()

    /**
     * The group screen's footer row (MBGroupSelectionActivity): once the group's member count is
     * known (STWContactApi.getGroupCountLive) and until the screen's contacts fetch has started
     * ([removeFooter]), a last row tells how many contacts the group holds. A screen that sets
     * no count (MBContactSelectionActivity) never shows it.
     */
    private var groupCount: Int? = null
    private var footerRemoved = false

    private val footerShown: Boolean get() = groupCount != null && !footerRemoved

    /** The group's member count, told on the footer row. */
    fun setGroupCount(count: Int?) {
        val wasShown = footerShown
        groupCount = count
        when {
            footerShown && wasShown -> notifyItemChanged(super.getItemCount())
            footerShown -> notifyItemInserted(super.getItemCount())
            wasShown -> notifyItemRemoved(super.getItemCount())
        }
    }

    /** Drops the footer row for good: the group's members now fill the list. */
    fun removeFooter() {
        val wasShown = footerShown
        footerRemoved = true
        if (wasShown) notifyItemRemoved(super.getItemCount())
    }

    override fun getItemCount(): Int = super.getItemCount() + if (footerShown) 1 else 0

    /** The listener told the checked contacts whenever a row is checked or unchecked. */
    fun setItemSelectionListener(listener: ItemSelectionModelListener?) {
        selectionListener = listener
    }

    /** Whether the candidate (previous) contacts of [updateCandidateContactList] are drawn checked. */
    fun setDisplayPreSelection(display: Boolean) {
        displayPreSelection = display
        notifyDataSetChanged()
    }

    /** The drill-down level of the group screen; group rows offer a deeper level only below 3. */
    fun setCurrentGroupLevel(level: Int) {
        currentGroupLevel = level
        notifyDataSetChanged()
    }

    /** The previous recipients (candidates) that select-all acts on, redrawn at once. */
    fun updateCandidateContactList(contacts: List<STWContact>) {
        selectionList = contacts
        notifyDataSetChanged()
    }

    /** Unchecks these contacts (select-all turned off) and reports the selection left. */
    fun removePreviousContactFromCurrentSelection(contacts: List<STWContact>) {
        selectedContacts.removeAll(contacts)
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    /** Lists these contacts (the group's members) and keeps them as the full list. */
    fun refreshContactList(contacts: ArrayList<STWContact>) {
        allContacts = contacts
        submitList(contacts)
    }

    /** Lists only these search results; null lists the full list again. */
    fun updateSearchResults(listOfContacts: List<STWContact>?) {
        submitList(listOfContacts ?: allContacts)
    }

    private fun notifySelectionChanged() {
        selectionListener?.onSelectionChanged(ArrayList(selectedContacts))
    }

    /** Mode 1, the only one the screen sets, is the My Business sending display of the group rows. */
    fun setDisplayMode(mode: Int) {
        fromSendingMyBusiness = mode == 1
        notifyDataSetChanged()
    }

    fun setExpandedGroup(selectRecipientsFromGroup: Boolean) {
        selectFromGroupAllowed = selectRecipientsFromGroup
        notifyDataSetChanged()
    }

    fun updateSelectionList(contacts: List<STWContact>) {
        selectionList = contacts
    }

    /** Replaces the checked contacts with the screen's current selection and redraws the rows. */
    fun updateSelectedContacts(contacts: List<STWContact>) {
        selectedContacts.clear()
        selectedContacts.addAll(contacts)
        notifyDataSetChanged()
    }

    fun selectContact(contact: STWContact) {
        if (!selectedContacts.contains(contact)) selectedContacts.add(contact)
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    fun deselectContact(contact: STWContact) {
        selectedContacts.remove(contact)
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    fun selectAllContacts() {
        selectionList.forEach { if (!selectedContacts.contains(it)) selectedContacts.add(it) }
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    fun deselectAllContacts() {
        selectedContacts.removeAll(selectionList)
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    fun unSelectAllContacts() {
        selectedContacts.clear()
        notifyDataSetChanged()
    }

    fun enableAll() {
        enabled = true
        notifyDataSetChanged()
    }

    fun disableAll() {
        enabled = false
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (position >= super.getItemCount()) 3 else if (getItem(position) is STWGroup) 2 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if (viewType == 3) return object : RecyclerView.ViewHolder(TextView(parent.context).apply { layoutParams = params }) {}
        return if (viewType == 2) {
            GroupViewHolder(GroupContactItemViewKt(parent.context).apply { layoutParams = params })
        } else {
            SingleContactViewHolder(SingleContactItemViewKt(parent.context).apply { layoutParams = params })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position >= super.getItemCount()) {
            val count = groupCount ?: 0
            (holder.itemView as TextView).text =
                holder.itemView.resources.getQuantityString(R.plurals.contact_list_title, count, count)
            return
        }
        val contact = getItem(position)
        val checked = selectedContacts.contains(contact) || (displayPreSelection && selectionList.contains(contact))
        val itemView = holder.itemView
        if (holder is GroupViewHolder) {
            val groupView = itemView as GroupContactItemViewKt
            // The flags are read by bindGroup, so they are set first.
            groupView.mSelectable = isMultiSelectionEnabled
            groupView.mIsFromSendingMyBusinessProcess = fromSendingMyBusiness
            groupView.mIsSelectFromGroupAllowed = selectFromGroupAllowed
            groupView.mCurrentGroupLevel = currentGroupLevel
            groupView.mSelectedContactList = selectedContacts
            groupView.mPreviousContactList = selectionList
            groupView.bindGroup(contact as STWGroup)
            groupView.setChecked(checked)
            groupView.setSearchContent(searchQuery ?: "")
        } else {
            val contactView = itemView as SingleContactItemViewKt
            contactView.setSelectableContact(isMultiSelectionEnabled)
            contactView.bindContact(contact as STWSingleContact)
            contactView.setSearchContent(searchQuery ?: "")
            contactView.setChecked(checked)
        }
        itemView.isEnabled = enabled
        itemView.setOnClickListener { if (it.isEnabled) contactItemCallback?.invoke(contact) }
    }
}
