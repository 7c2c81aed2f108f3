/*
 * Holds one shared instance with two listener sets, one for contact-list updates and one for
 * public-visibility changes, plus static helpers for contact lookups. Lookups between phones and
 * contacts try the local data providers first and fall back to the search cache when those give
 * nothing. Guest synchronization sends numbers and group ids to ContactHelper only when at least
 * one phone maps to a stored guest contact. Changing the reverse name display setting stores the
 * flag and empties the contact cache and its id maps, so later lookups rebuild those entries.
 */
package app.contact4;

import app.account.AccountManager;
import app.contacts4.ContactHelper;
import app.di.PreferenceStore;
import app.media.CommonUtil;
import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.OnPublicVisibilityChangeListener;
import com.dormeren.smartms.lib.core.api.contact.STWContactUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ContactManager implements ContactUpdateListenerRegistry {
    /**
     * Null until getInstance() first runs.
     */
    public static ContactManager instance;
    // The STWContactUpdateListeners (contact list updates) and the OnPublicVisibilityChangeListeners.
    public final HashSet<STWContactUpdateListener> guestNumbers = new HashSet<>();
    public final HashSet<OnPublicVisibilityChangeListener> guestGroupIds = new HashSet<>();
    public final MessageEventObserver contactObserver = new MessageEventObserver(this);

    // The names STWContactManager registers the two listener sets by.
    public HashSet<STWContactUpdateListener> getContactListUpdateListeners() {
        return guestNumbers;
    }

    public HashSet<OnPublicVisibilityChangeListener> getPublicVisibilityListeners() {
        return guestGroupIds;
    }

    @Override
    public java.util.Collection<STWContactUpdateListener> getListeners() {
        return guestNumbers;
    }

    /**
     * Returns null for a null phone. Otherwise it returns the stored contact with the phone's
     * system contact id, or else the search-cache entry keyed by its international number, which
     * may also be null.
     */
    public static ContactItem getContactForPhone(Context context, PhoneItem phoneItem) {
        if (phoneItem == null) {
            return null;
        }
        ContactItem contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(context, phoneItem.getSystemContactId());
        if (contactItem == null) {
            // Fall back to the search cache by international number
            SearchContactManager.getInstance();
            contactItem = SearchContactManager.getContactFromSearchCache(phoneItem.getInternationalNumber());
        }
        return contactItem;
    }

    /**
     * Groups take their phones from group membership, and single contacts from their system
     * contact id. When that gives null or an empty list, a one-element list is built from the
     * search-cache phone for the system contact id. If there is no such phone, the null or empty
     * result is returned unchanged.
     */
    public static ArrayList getPhonesForContact(ContactItem contactItem) {
        ArrayList<PhoneItem> phones = null;
        if (contactItem == null) {
            return null;
        }
        if (contactItem.isGroup()) {
            ContactDataProvider.getInstance();
            phones = ContactDataProvider.getPhoneItemsInGroup(contactItem);
        } else {
            phones = PhoneDataProvider.getInstance().getPhonesBySystemContactId(contactItem.getSystemContactId());
        }
        if (phones == null || phones.isEmpty()) {
            SearchContactManager.getInstance();
            PhoneItem phoneItem = SearchContactManager.getPhoneFromSearchCache(contactItem.getSystemContactId());
            if (phoneItem != null) {
                phones = new ArrayList<>();
                phones.add(phoneItem);
            }
        }
        return phones;
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls build only one instance.
     */
    public static ContactManager getInstance() {
        synchronized (ContactManager.class) {
            if (instance == null) {
                instance = new ContactManager();
            }
        }
        return instance;
    }

    /**
     * Only logs when the phone list is null or empty, or when no phone resolves to a stored guest
     * contact. Otherwise one ContactHelper call sends every non-blank international number and
     * each group's id as a string. Example: three phones, one with a blank number and one
     * belonging to a guest, plus two groups, send two numbers and two group ids.
     */
    public static void synchronizeGuestContacts(Context context, ArrayList<PhoneItem> phoneItems, List<ContactItem> groupItems) {
        if (phoneItems == null || phoneItems.isEmpty()) {
            Logger.w(Pair.create("STWContactManager", "synchronizeGuestContactList"), "EXTERNAL_USER", "phone list is empty -> No Guest in the list");
        } else if (phoneItems.isEmpty() || !haveAGuest(context, phoneItems)) {
            Logger.w(Pair.create("STWContactManager", "synchronizeGuestContactList"), "EXTERNAL_USER", "No Guest in the list");
        } else {
            ArrayList<String> numbers = new ArrayList();
            List<String> groupIds = new ArrayList();
            for (int i = 0; i < phoneItems.size(); i++) {
                String number = ((PhoneItem) phoneItems.get(i)).getInternationalNumber();
                if (!StringUtil.isBlank(number)) {
                    numbers.add(number);
                }
            }
            if (CommonUtil.isNotEmpty(groupItems)) {
                Iterator it = groupItems.iterator();
                while (it.hasNext()) {
                    groupIds.add(String.valueOf(((ContactItem) it.next()).getGroupId()));
                }
            }
            ContactHelper.Companion.sendGuestContactList(numbers, (ArrayList) groupIds);
        }
    }

    /**
     * Returns true at the first phone whose stored contact is a guest. Phones with no stored
     * contact are logged and skipped, and false comes back only after all phones are checked.
     */
    private static boolean haveAGuest(Context context, ArrayList<PhoneItem> phoneItems) {
        ContactDataProvider contactDataProvider = ContactDataProvider.getInstance();
        ArrayList<PhoneItem> list = phoneItems;
        for (int i = 0; i < list.size(); i++) {
            ContactItem contactItem = contactDataProvider.getContactBySystemContactId(context, ((PhoneItem) list.get(i)).getSystemContactId());
            if (contactItem == null) {
                Logger.w(Pair.create("STWRecipientUtil", "haveAGuest"), "EXTERNAL_USER", "contactItem is null from DB");
            } else if (contactItem.isGuest()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when the account allows settings changes. Otherwise it logs and leaves both the
     * preference and the caches untouched. The flag is stored as the string form of the boolean.
     */
    public static void setReverseContactNameDisplay(Context context, boolean z) {
        if (AccountManager.INSTANCE.isSettingsModificationAllowed(context)) {
            PreferenceStore.getPreferences(context).putString("reverse_contact_name_display", Boolean.toString(z));
            // Cached contacts carry the formatted name, so drop them
            ContactDataProvider.getInstance();
            ItemCache itemCache = ContactDataProvider.contactCache;
            // The cache and both id maps are emptied together, so no entry built under the old
            // name order survives.
            itemCache.clear();
            itemCache.reset();
            ContactDataProvider.systemContactIdByGroupId.clear();
            ContactDataProvider.systemContactIdById.clear();
            return;
        }
        Logger.w(Pair.create("STWContactManager", "enableReverseContactNameDisplay"), "CONTACT", "Settings modification is not allowed");
    }
}
