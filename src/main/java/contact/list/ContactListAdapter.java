/*
 * RecyclerView adapter that shows contacts as single-contact rows, group rows or a loading row,
 * and gives fast scroll a section letter per position. Row type comes from the item: 2 for a
 * single contact, 3 for a group and 1 for the footer slot or a null entry, and onCreateViewHolder
 * and onBindViewHolder both branch on these codes. Binding reads the shared ContactSelectedModel
 * to mark each row as selected, already received, or part of a first selection, and passes on the
 * current search text. Taps reach the ContactSelectionListener through the view holders created
 * here.
 */
package contact.list;

import app.contact.listeners.ContactMarker;
import app.ui.fastscroll.SectionLabelProvider;
import app.util.ContactUtil;
import app.util.ListUtils;
import app.util.RecipientUtil;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.contact.GroupContactItemView;
import com.dormeren.smartms.ui.view.contact.SingleContactItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ContactListAdapter extends RecyclerView.Adapter implements ContactMarker, SectionLabelProvider {
    /**
     * Rows are made selectable only when this equals 1.
     */
    public int selectionMode;
    public final ContactSelectionListener listener;
    public ContactSelectedModel selectedModel;
    public String searchContent;
    /**
     * Null until setContactList runs, and while null or empty the adapter reports no rows.
     */
    public ArrayList contacts;
    /**
     * Inflated by onCreateViewHolder the first time a loading row is needed, then reused.
     */
    public View footerView;
    /**
     * Fixed to false in the constructor, so getItemCount never adds the footer slot.
     */
    public final boolean hasFooter;
    public final ArrayList previousSelectedPhones;
    public final ArrayList previousSelectedContacts;

    public ContactListAdapter(ContactSelectedModel contactSelectedModel, ContactSelectionListener contactSelectionListener) {
        this.searchContent = null;
        this.hasFooter = false;
        this.previousSelectedPhones = new ArrayList();
        this.previousSelectedContacts = new ArrayList();
        this.contacts = null;
        this.selectedModel = contactSelectedModel;
        this.listener = contactSelectionListener;
    }

    @Override
    public final String getSectionLabel(int i) {
        ContactItem contactItem = getContactItem(i);
        // Positions with no contact get an empty label. Otherwise the label is the name's first
        // character, upper-cased with Locale.US so the device locale cannot change it (Turkish 'i'
        // stays 'I'). An empty name gets an empty label.
        String name = contactItem != null ? contactItem.getContactName() : null;
        return name != null && !name.isEmpty() ? String.valueOf(name.charAt(0)).toUpperCase(Locale.US) : "";
    }

    @Override
    public final int getItemCount() {
        List list = this.contacts;
        // A missing or empty list gives zero rows even when a footer is enabled.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Example: 10 contacts give 10 rows, or 11 with hasFooter.
        return this.hasFooter ? this.contacts.size() + 1 : this.contacts.size();
    }

    @Override
    public final int getItemViewType(int i) {
        List list = this.contacts;
        // The position equal to the list size is the footer slot and a null entry is a
        // placeholder; both map to 1, the loading type.
        if (list != null && i != list.size() && this.contacts.get(i) != null) {
            return ((ContactItem) this.contacts.get(i)).isGroup() ? 3 : 2;
        }
        return 1;
    }

    public final void setContactList(List list) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactAdapter", "setContactList"), "CONTACT", "Change contactList");
        // Stores the list returned by ListUtils.copyList, then notifyDataSetChanged rebinds every
        // row because no per-item change is computed.
        this.contacts = ListUtils.copyList(list);
        notifyDataSetChanged();
    }

    public final ContactItem getContactItem(int i) {
        List list = this.contacts;
        // Gives null for a missing or empty list, a negative index, or a position past the end
        // such as the footer slot.
        if (list == null || list.isEmpty() || i < 0 || i >= this.contacts.size()) {
            return null;
        }
        return (ContactItem) this.contacts.get(i);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        ContactItem contactItem = getContactItem(i);
        // Footer and placeholder positions have no contact, so nothing is bound for them.
        if (contactItem == null) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            return;
        }
        // Both single and group rows receive this same list of previously selected phones.
        ArrayList arrayList = this.previousSelectedPhones;
        if (2 == itemViewType) {
            SingleContactViewHolder singleContactViewHolder = (SingleContactViewHolder) viewHolder;
            try {
                boolean z = true;
                ((SingleContactItemView) singleContactViewHolder.itemView).setSelectable(this.selectionMode == 1);
                ArrayList<PhoneItem> phoneReceivedList = this.selectedModel.getPhoneReceivedList();
                // Received and selected flags are both found by matching the contact's system id
                // against the model's received and selected phone lists.
                boolean isContactInPhoneList = RecipientUtil.isContactInPhoneList(contactItem.getSystemContactId(), phoneReceivedList);
                ArrayList<PhoneItem> phoneSelectedList = this.selectedModel.getPhoneSelectedList();
                ((SingleContactItemView) singleContactViewHolder.itemView).setExistInPhoneSelected(RecipientUtil.isContactInPhoneList(contactItem.getSystemContactId(), phoneSelectedList));
                ((SingleContactItemView) singleContactViewHolder.itemView).setIsExistInReceivedPhone(isContactInPhoneList);
                // First selection holds only while no business contact and no phone is selected
                // yet. Example: one selected phone turns it false for every row.
                if (!this.selectedModel.getContactBusinessContactList().isEmpty() || !this.selectedModel.getPhoneSelectedList().isEmpty()) {
                    z = false;
                }
                ((SingleContactItemView) singleContactViewHolder.itemView).setIsFirstSelection(z);
                ((SingleContactItemView) singleContactViewHolder.itemView).setSelectedPhonesList(this.selectedModel.getPhoneSelectedList());
                ((SingleContactItemView) singleContactViewHolder.itemView).setIsFromSendingMyBusinessProcess(false);
                ((SingleContactItemView) singleContactViewHolder.itemView).setPreviousSelectedPhonesList(arrayList);
                ((SingleContactItemView) singleContactViewHolder.itemView).setContactItem(contactItem);
                ((SingleContactItemView) singleContactViewHolder.itemView).setSearchContent(this.searchContent);
                return;
            } catch (Exception e) {
                STWLoggerHelper.LOGGER.e(Pair.create("ContactAdapter", "bindSingleContactViewHolder"), e, "CONTACT", "Error occurred when initialize SingleContactItemView");
                return;
            }
        }
        if (3 == itemViewType) {
            GroupContactViewHolder groupContactViewHolder = (GroupContactViewHolder) viewHolder;
            try {
                boolean z2 = true;
                ((GroupContactItemView) groupContactViewHolder.itemView).setSelectable(this.selectionMode == 1, contactItem.isGroupDenyTransmission());
                // Groups are matched against contact lists, the received group business contacts
                // and the selected business contacts, not against phone lists.
                boolean isContactInList = ContactUtil.isContactInList(this.selectedModel.getGroupContactBusinessReceivedList(), contactItem);
                boolean isContactInList2 = ContactUtil.isContactInList(this.selectedModel.getContactBusinessContactList(), contactItem);
                ((GroupContactItemView) groupContactViewHolder.itemView).setExistInContactSelected(isContactInList2);
                ((GroupContactItemView) groupContactViewHolder.itemView).setIsExistInReceivedContact(isContactInList);
                // Same first-selection rule as single rows.
                if (!this.selectedModel.getContactBusinessContactList().isEmpty() || !this.selectedModel.getPhoneSelectedList().isEmpty()) {
                    z2 = false;
                }
                ((GroupContactItemView) groupContactViewHolder.itemView).setIsFirstSelection(z2);
                ((GroupContactItemView) groupContactViewHolder.itemView).setSelectFromGroupAllowed(false);
                ((GroupContactItemView) groupContactViewHolder.itemView).setSelectedContactList(this.selectedModel.getContactBusinessContactList());
                ((GroupContactItemView) groupContactViewHolder.itemView).setIsFromSendingMyBusinessProcess(false);
                ((GroupContactItemView) groupContactViewHolder.itemView).setCurrentGroupLevel(0);
                ((GroupContactItemView) groupContactViewHolder.itemView).setSelectedPhonesList(this.selectedModel.getPhoneSelectedList());
                ((GroupContactItemView) groupContactViewHolder.itemView).setPreviousSelectedPhonesAndContactList(arrayList, this.previousSelectedContacts);
                ((GroupContactItemView) groupContactViewHolder.itemView).setContactItem(contactItem);
                ((GroupContactItemView) groupContactViewHolder.itemView).setSearchContent(this.searchContent);
            } catch (Exception e2) {
                // Failures are logged and the group row keeps whatever was set before the error.
                STWLoggerHelper.LOGGER.e(Pair.create("ContactAdapter", "bindGroupContactViewHolder"), e2, "CONTACT", "Error occurred when initialize GroupContactItemView");
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ContactSelectionListener contactSelectionListener = this.listener;
        if (2 == i) {
            SingleContactItemView singleContactItemView = new SingleContactItemView(viewGroup.getContext());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width row whose height
            // fits its content.
            singleContactItemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            return new SingleContactViewHolder(singleContactItemView, contactSelectionListener);
        }
        if (3 == i) {
            GroupContactItemView groupContactItemView = new GroupContactItemView(viewGroup.getContext());
            groupContactItemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            return new GroupContactViewHolder(groupContactItemView, contactSelectionListener);
        }
        // Every other view type gets the footer view, inflated from a layout resource only on
        // first need and reused for later loading holders.
        if (this.footerView == null) {
            this.footerView = LayoutInflater.from(viewGroup.getContext()).inflate(2131558996, viewGroup, false);
        }
        return new LoadingViewHolder(this.footerView);
    }
}
