package app.client.core.util;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;


import app.util.ContactUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contact helpers of the contact, message and call screens that stand nowhere else; the screens
 * call app.util.ContactUtil and app.util.ViewHelper directly for the rest.
 */
public final class ContactIconUtils {

    private ContactIconUtils() {
    }

    /** Whether the user belongs to at least one of the groups. */
    public static boolean isCurrentUserInGroups(Context context, List<ContactItem> groups) {
        if (groups != null) {
            for (ContactItem group : groups) {
                if (ContactUtil.isUserGroupMember(context, group)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The contacts of the phones (STWContactManager.getSingleContactByPhoneItem); phones without a contact are left out. */
    public static List<ContactItem> toContactItems(Context context, List<PhoneItem> phones) {
        List<ContactItem> contacts = new ArrayList<>();
        if (phones != null) {
            for (PhoneItem phone : phones) {
                ContactItem contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phone);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    /** The modes that act on a single pick (as VoipSearchActivityKt.isSelectionMode lists them). */
    public static boolean isSingleSelectMode(int selectMode) {
        return selectMode == 17 || selectMode == 16 || selectMode == 15 || selectMode == 10
                || selectMode == 1 || selectMode == 7 || selectMode == 6 || selectMode == 9;
    }

    /** Whether the mode's selection is fixed to a single pick, i.e. not a multi-selection. */
    public static boolean isFixedSelectionMode(int selectMode) {
        return isSingleSelectMode(selectMode);
    }

    /** Whether one of the phones is an admin phone. */
    public static boolean hasAdminPhone(List<PhoneItem> phones) {
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (phone.isAdminType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the phones is not a company directory (server-pushed) phone. */
    public static boolean hasExternalPhone(List<PhoneItem> phones) {
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (!phone.isPushedFromServer()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the phones is a normal phone: neither a business (server-pushed) nor an MGM phone. */
    public static boolean hasNormalPhone(List<PhoneItem> phones) {
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (!phone.isPushedFromServer() && phone.getMgmType() == PhoneItem.MGM_TYPE_NORMAL) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The phones pushed from the server. */
    public static List<PhoneItem> filterServerPhones(List<PhoneItem> phones) {
        List<PhoneItem> result = new ArrayList<>();
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (phone.isPushedFromServer()) {
                    result.add(phone);
                }
            }
        }
        return result;
    }

    /** The business (MGM) phones of a phone-book contact. */
    public static List<PhoneItem> filterBusinessPhones(List<PhoneItem> phones) {
        List<PhoneItem> result = new ArrayList<>();
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (phone.getMgmType() == PhoneItem.MGM_TYPE_MGM) {
                    result.add(phone);
                }
            }
        }
        return result;
    }

    /** The phones left once every phone of the system contact is removed. */
    public static ArrayList<PhoneItem> removeContactPhones(ArrayList<PhoneItem> phones, String systemContactId) {
        ArrayList<PhoneItem> result = new ArrayList<>();
        if (phones != null) {
            for (PhoneItem phone : phones) {
                if (systemContactId == null || !systemContactId.equals(phone.getSystemContactId())) {
                    result.add(phone);
                }
            }
        }
        return result;
    }

    /** Whether one of the groups takes only its available members as recipients. */
    public static boolean existContactGroupWithAvailableOnlyReception(List<ContactItem> groups) {
        if (groups != null) {
            for (ContactItem group : groups) {
                if (group.isOnlyAvailableRecipientEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The contacts that hold the number (STWContactManager.getContactByNumber). */
    public static Set<ContactItem> getContactsForNumber(Context context, String phoneNumber) {
        Set<ContactItem> contacts = new HashSet<>();
        List<ContactItem> found = STWContactManager.getInstance().getContactByNumber(context, phoneNumber);
        if (found != null) {
            contacts.addAll(found);
        }
        return contacts;
    }

    /** Only the local account may transfer a transferred call again: whether the transferor's contacts are the user's own. */
    public static boolean canTransferToContacts(Context context, Set<ContactItem> transferorContacts) {
        PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(context);
        if (userPhone == null || transferorContacts == null) {
            return false;
        }
        ContactItem userContact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, userPhone);
        return userContact != null && transferorContacts.contains(userContact);
    }

    /**
     * The shown number of a floor owner by its profile type (as ChannelItemView formats it): type 1 strips the
     * domain part and the international prefix, types 2 and 3 keep the number, any other gives null.
     */
    public static String getParticipantDisplayName(String participantNumber, int participantType) {
        if (participantNumber == null || participantNumber.isEmpty()) {
            return null;
        }
        if (participantType == 1) {
            return participantNumber.contains("@") ? participantNumber.split("@")[0].replace("+", "") : participantNumber;
        }
        return participantType == 2 || participantType == 3 ? participantNumber : null;
    }
}
