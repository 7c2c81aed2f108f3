/*
 * Lists contacts and groups with favorites first, then a header row, then the rest, and labels
 * rows for a fast scroller. setContactList splits the input by isFavorite and redraws everything.
 * getItemCount, getContactAt and getItemViewType all derive positions from the two lists, so they
 * must agree that the header sits at index favoriteContacts.size. Binding copies the adapter's
 * selection state, search text and group settings into each row view and attaches click and
 * long-click listeners that get this adapter. Any exception during a bind is logged instead of
 * thrown.
 */
package app.contact.ui2

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.fastscroll.SectionLabelProvider
import app.util.RecipientUtil
import app.voip.click.VoipActionClickListener
import com.dormeren.smartms.contact.view.GroupContactItemViewKt
import com.dormeren.smartms.contact.view.SingleContactItemViewKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.messaging.adapter.MultiLongClickListener
import app.res.DrawableLoader
import renvavel.ChannelViewHolder
import java.util.Locale

class ContactsAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionLabelProvider {

    /**
     * Both lists stay null until the first setContactList, and until then the adapter has no rows.
     */
    private var favoriteContacts: ArrayList<STWContact>? = null
    private var otherContacts: ArrayList<STWContact>? = null
    /**
     * Rows are drawn checked from this list. Assigning it does not redraw rows by itself.
     */
    var selectedContacts: List<STWContact> = ArrayList()
    private var previousContacts: List<STWContact> = ArrayList()
    var fromSendingMyBusiness: Boolean = false
    var selectFromGroupAllowed: Boolean = false
    /**
     * Copied into each group row view at bind time, together with the two flags above.
     */
    var currentGroupLevel: Int = 0

    // 1 enables the selection of contacts
    var selectionMode: Int = 0

    /**
     * Row click: (clicked contact or group, [listIndex], row view); VoipActionClickListener kinds
     * 12/13 call it for enabled rows. Nobody in the tree sets it yet.
     */
    var onItemClick: ((Any?, Any?, Any?) -> Unit)? = null

    /** Which list this adapter shows, handed back with each row click; 0 unless the owner sets it. */
    var listIndex: Int = 0

    /**
     * A null value is passed to the rows as an empty string.
     */
    var searchContent: String? = null

    /**
     * Example: two favorites and three others give 2 + 3 + 1 = 6 rows. With no favorites there is
     * no header, so three others give 3.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (favoriteContacts != null) {
            count += favoriteContacts!!.size
        }
        if (otherContacts != null) {
            count += otherContacts!!.size
        }
        //if the favoriteContacts is not empty or null, we will add one item: favorite header.
        if (favoriteContacts != null && !favoriteContacts!!.isEmpty()) {
            count++
        }
        return count
    }

    // helper method to get the contact
    private fun getContactAt(position: Int): STWContact? {
        // Example with two favorites and three others: positions 0 and 1 are favorites, 2 is the
        // header (null), and 3 to 5 map to others[0] to others[2] via position - 2 - 1.
        var contact: STWContact? = null
        if (favoriteContacts != null && !favoriteContacts!!.isEmpty()) {
            //we will add the contact from favoriteContacts
            if (position < favoriteContacts!!.size) {
                contact = favoriteContacts!![position]
            } else if (position == favoriteContacts!!.size) {
                //the position is the header, leave contact null.
            } else if (otherContacts != null) {
                //the position is in otherContacts.
                contact = otherContacts!![position - favoriteContacts!!.size - 1]
            }
        } else if (otherContacts != null) {
            // Without favorites, positions index otherContacts directly.
            contact = otherContacts!![position]
        }
        return contact
    }

    fun setContactList(contactList: List<STWContact>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactAdapter", "setContactList"), "CONTACT", "Change contactList"
        )
        val tempFavoriteContacts = ArrayList<STWContact>()
        val tempOtherContacts = ArrayList<STWContact>()
        // The split keeps the input order inside each list, and each contact lands in exactly one
        // of them.
        for (contact in contactList) {
            if (contact.isFavorite) {
                tempFavoriteContacts.add(contact)
            } else {
                tempOtherContacts.add(contact)
            }
        }
        favoriteContacts = tempFavoriteContacts
        otherContacts = tempOtherContacts
        // A full redraw is used because both lists are replaced at once.
        notifyDataSetChanged()
    }

    fun setPreviousContacts(contactList: List<STWContact>) {
        previousContacts = contactList
        // The previous list only reaches group rows, through mPreviousContactList.
        notifyDataSetChanged()
    }

    override fun getSectionLabel(position: Int): String {
        val contact = getContactAt(position)
        // Gives the first letter of displayName in upper case. For the header, or an empty or null
        // name, the nullable Char prints as the text null, so the label is NULL.
        return contact?.displayName?.getOrNull(0).toString().uppercase(Locale.US)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val contact = getContactAt(position)
        // A non-null contact of neither type gets the spacer type and binds nothing here. A null
        // contact off the header position goes to the spacer holder.
        if (contact != null) {
            if (VIEW_TYPE_SINGLE_CONTACT == viewType) {
                // The casts rely on getItemViewType having chosen the type from the same contact,
                // so the holder and the contact match the view type.
                bindSingleContactViewHolder(holder as SingleContactViewHolder, contact as STWSingleContact)
            } else if (VIEW_TYPE_GROUP_CONTACT == viewType) {
                bindGroupContactViewHolder(holder as GroupViewHolder, contact as STWGroup)
            }
        } else if (viewType != VIEW_TYPE_FAVORITES_HEADER) {
            bindSpacerHolder(holder as SpacerViewHolder)
        }
    }

    private fun bindSingleContactViewHolder(
        singleContactViewHolder: SingleContactViewHolder,
        singleContact: STWSingleContact
    ) {
        // Any exception in the view calls, including a failed cast of the item view, is logged,
        // and the row keeps whatever it showed before.
        try {
            val singleContactItemView = singleContactViewHolder.itemView as SingleContactItemViewKt
            singleContactItemView.setSelectableContact(selectionMode == 1)
            // Whether the row is checked is decided by RecipientUtil.isSameContact against
            // selectedContacts, not by list membership here.
            val checked = RecipientUtil.isSameContact(singleContact, selectedContacts)
            singleContactItemView.bindContact(singleContact)
            singleContactItemView.setSearchContent(searchContent ?: "")
            singleContactItemView.setChecked(checked)
            // Clicks are handled by VoipActionClickListener with this adapter and the holder, and
            // long presses by MultiLongClickListener in the same way.
            singleContactItemView.setOnClickListener(
                VoipActionClickListener(this,
                    singleContact,
                    13, singleContactViewHolder)
            )
            singleContactItemView.setOnLongClickListener(
                MultiLongClickListener(this,
                    singleContact,
                    4, singleContactViewHolder)
            )
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("ContactAdapter", "bindSingleContactViewHolder"), e, "CONTACT",
                "Error occurred when initialize SingleContactItemView"
            )
        }

    }

    private fun bindGroupContactViewHolder(groupViewHolder: GroupViewHolder, group: STWGroup) {
        try {
            val groupContactItemView = groupViewHolder.itemView as GroupContactItemViewKt
            // The adapter's state is assigned to the view before bindGroup is called.
            groupContactItemView.mSelectable = selectionMode == 1
            groupContactItemView.mIsFromSendingMyBusinessProcess = fromSendingMyBusiness
            groupContactItemView.mIsSelectFromGroupAllowed = selectFromGroupAllowed
            groupContactItemView.mCurrentGroupLevel = currentGroupLevel
            groupContactItemView.mSelectedContactList = selectedContacts
            groupContactItemView.mPreviousContactList = previousContacts
            groupContactItemView.bindGroup(group)
            var groupChecked = false
            val groupId = group.groupId
            // A group is checked only when a selected STWGroup has the same non-null groupId. A
            // group without an id is never checked, and single contacts in the selection are
            // skipped.
            if (groupId != null) {
                for (contact in selectedContacts) {
                    if (contact is STWGroup && groupId == (contact as STWGroup).groupId) {
                        groupChecked = true
                        break
                    }
                }
            }
            // setChecked runs after bindGroup, so the checked state drawn is the one computed
            // here.
            groupContactItemView.setChecked(groupChecked)
            groupContactItemView.setSearchContent(searchContent ?: "")
            groupContactItemView.setOnClickListener(
                VoipActionClickListener(this,
                    group, 12, groupViewHolder)
            )
            groupContactItemView.setOnLongClickListener(
                MultiLongClickListener(this,
                    group, 3, groupViewHolder)
            )
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("ContactAdapter", "bindGroupContactViewHolder"), e, "CONTACT",
                "Error occurred when initialize GroupContactItemView"
            )
        }

    }

    /**
     * Spacer rows carry no data, so there is nothing to bind.
     */
    private fun bindSpacerHolder(spacerViewHolder: SpacerViewHolder) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_SINGLE_CONTACT -> {
                val context = parent.context
                val singleContactItemView = SingleContactItemViewKt(context)
                singleContactItemView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                return SingleContactViewHolder(singleContactItemView)
            }
            VIEW_TYPE_GROUP_CONTACT -> {
                val context = parent.context
                val groupContactItemView = GroupContactItemViewKt(context)
                groupContactItemView.setLayoutParams(
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                return GroupViewHolder(groupContactItemView)
            }
            VIEW_TYPE_FAVORITES_HEADER -> {
                // The header row is an empty LinearLayout 50 pixels high (layout params are in
                // pixels) showing a drawable background.
                val frameLayout = LinearLayout(parent.context)
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    50
                )
                frameLayout.setLayoutParams(layoutParams)
                frameLayout.setBackground(
                    DrawableLoader.load(parent.context,
                        2131230985)
                )
                return ChannelViewHolder(frameLayout)
            }
            else -> {
                // Any other type, the spacer included, inflates the spacer layout.
                val view = LayoutInflater.from(parent.context).inflate(2131558996, parent, false)
                return SpacerViewHolder(view)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        val contact = getContactAt(position)
        // The header check comes first because the header position has a null contact, which would
        // otherwise fall to the spacer type.
        return if (favoriteContacts != null && !favoriteContacts!!.isEmpty() && position == favoriteContacts!!.size) {
            VIEW_TYPE_FAVORITES_HEADER
        } else if (contact is STWGroup) {
            VIEW_TYPE_GROUP_CONTACT
        } else if (contact is STWSingleContact) {
            VIEW_TYPE_SINGLE_CONTACT
        } else {
            VIEW_TYPE_SPACER
        }
    }


    companion object {

        /**
         * Header is 0, spacer -1, single contact 1 and group 2. onCreateViewHolder treats any
         * unknown type as a spacer.
         */
        private val VIEW_TYPE_FAVORITES_HEADER = 0
        private val VIEW_TYPE_SPACER = -1
        private val VIEW_TYPE_SINGLE_CONTACT = 1
        private val VIEW_TYPE_GROUP_CONTACT = 2
    }

}

/** Single contact row holder of [ContactsAdapter2]: a plain holder over its SingleContactItemViewKt. */
class SingleContactViewHolder(itemView: SingleContactItemViewKt) : RecyclerView.ViewHolder(itemView)

/** Group row holder of [ContactsAdapter2]: a plain holder over its GroupContactItemViewKt. */
class GroupViewHolder(itemView: GroupContactItemViewKt) : RecyclerView.ViewHolder(itemView)

/** Spacer row holder of [ContactsAdapter2] (the inflated spacer layout, never bound). */
class SpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
