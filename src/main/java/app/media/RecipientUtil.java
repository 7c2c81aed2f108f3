package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.account.AccountManager;
import app.sip.FallbackServerManager;
import app.voip3.BeaconIdFormatter;
import profile.picture.ContactNameFormat;
import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.logger.Logger;
import core.SdkEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * Utility class for recipient data formatting and conversion
 */
public abstract class RecipientUtil {

    /**
     * Separates a recipient number from its FQDN in lightweight recipient strings, as in
     * "123@host".
     */
    public static final String RECIPIENT_LIGHTWAY_DATA_SEPARATOR = "@";


    /**
     * Splits recipient data at the first "@" into (number, fqdn). "123@host" gives ("123",
     * "host"), and "123" gives ("123", null). Blank input returns null rather than a pair.
     */
    public static Pair<String, String> parseRecipient(final String recipientData) {
        Logger.d(Pair.create("STWRecipientUtil", "transferCall"), "VOIP|VOIP_STACK", Intrinsics.stringPlus("recipientData :", recipientData));
        if (StringUtil.isBlank(recipientData)) {
            return null;
        }
        String number = recipientData;
        String fqdn = null;
        // Without the separator, the whole input is kept as the number and the fqdn stays null.
        if (recipientData.contains(RECIPIENT_LIGHTWAY_DATA_SEPARATOR)) {
            String[] cells = recipientData.split(RECIPIENT_LIGHTWAY_DATA_SEPARATOR);
            number = cells[0];
            // A trailing separator, as in "123@", yields one cell because split drops trailing
            // empty strings, so the fqdn stays null.
            if (cells.length > 1) {
                fqdn = cells[1];
            }
        }
        return new Pair<>(number, fqdn);
    }

    /**
     * Remove recipient number from thread
     *
     * @param recipientIds     string containing the thread recipients numbers/ids, separated
     *                         by a space
     * @param numberToRemove   number to remove
     * @return the remaining recipients sorted and separated by a space, null if none remains,
     * or the given recipients if one of the inputs is empty
     */
    public static String removeRecipientNumber(String recipientIds, String numberToRemove) {
        if (StringUtil.isBlank(recipientIds) || StringUtil.isBlank(numberToRemove)) {
            Logger.d(Pair.create("STWRecipientUtil", "removeRecipientFromThread"), "CONTACT", "removeRecipientIdByNumber : input is empty");
            return recipientIds;
        }
        Logger.d(Pair.create("STWRecipientUtil", "removeRecipientFromThread"), "CONTACT", "removeRecipientIdByNumber");

        // Trimming first keeps leading or trailing spaces from producing empty ids in the split
        // below.
        recipientIds = recipientIds.trim();
        TreeSet<String> arrayResult = null;

        // Only all-digit lists are split on spaces. Any other value, such as a single non-numeric
        // id, is compared as one whole id. For example "33 11 22" with "11" removed gives "22 33".
        String[] arrayIds = isNumericRecipientNumber(recipientIds) ? recipientIds.split(" ") : new String[]{recipientIds};
        for (String id : arrayIds) {
            if (!numberToRemove.equals(id)) {
                // The set is created lazily, so the method can return null when every id was
                // removed.
                if (arrayResult == null) {
                    arrayResult = new TreeSet<>();
                }
                arrayResult.add(id);
            }
        }
        // The TreeSet sorts the remaining ids lexically and drops duplicates.
        return arrayResult != null ? TextUtils.join(" ", arrayResult) : null;
    }


    /**
     * Sorts and joins the given international numbers using the given delimiter
     *
     * @param delimiter          - string or character that will be used to separate the
     *                           given international numbers in the resulting string
     * @param recipientsList     phone items whose international numbers are joined
     * @return String containing the given international numbers in lexical order, separated by the given delimiter
     */
    public static String joinInternationalNumbers(String delimiter, List<PhoneItem> recipientsList) {
        // A null or empty list gives an empty string, never null.
        if (recipientsList != null && !recipientsList.isEmpty()) {
            // The TreeSet removes duplicate numbers and orders them lexically, so the same
            // recipients always join to the same string.
            TreeSet<String> recipientsNumbers = new TreeSet<>();
            for (PhoneItem p : recipientsList) {
                recipientsNumbers.add(p.getInternationalNumber());
            }
            return TextUtils.join(delimiter, recipientsNumbers);
        }
        return "";
    }

    /**
     * Builds "number@fqdn" entries joined by commas, keeping the list's order and duplicates. For
     * example [A(fqdn x), B(no fqdn)] gives "A@x,B@<active fqdn>".
     */
    public static String formatPhoneItemsWithFqdn(ArrayList<PhoneItem> recipients) {
        if (recipients.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recipients.size(); i++) {
            PhoneItem phoneItemUser = recipients.get(i);
            String userURI = phoneItemUser.getInternationalNumber();
            // A blank number is skipped, but the "@" and fqdn are still appended, so such an entry
            // starts with "@".
            if (!StringUtil.isBlank(userURI)) {
                builder.append(userURI);
            }
            builder.append("@");
            String fqdn = phoneItemUser.getFqdn();
            if (StringUtil.isBlank(fqdn)) {
                // Items without their own FQDN fall back to the currently active server FQDN.
                fqdn = FallbackServerManager.getActiveFqdn();
            }
            builder.append(fqdn);

            // The comma goes only between entries, so there is no trailing separator.
            if (i != recipients.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * @param recipients collection of PhoneItem
     * @return String containing each distinct phone item number followed by "@" and its FQDN, separated by commas
     */
    public static String getPhoneNumbersWithFqdnSeparated(Collection<PhoneItem> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            Logger.d(Pair.create("STWRecipientUtil", "getPhoneNumberWithFQDNSeparated"), "CONTACT", "error --> getPhoneNumberWithFQDNSeparated : listPhoneItem is empty");
            return "";
        }

        // A list is used instead of a set so the first-seen order is kept while duplicates are
        // still skipped by contains().
        List<String> resultList = new ArrayList<>();
        for (PhoneItem phoneItem : recipients) {
            String number = phoneItem.getInternationalNumber();
            String fqdn = phoneItem.getFqdn();
            if (StringUtil.isBlank(fqdn)) {
                // A blank FQDN is replaced by the active server FQDN before comparing, so two
                // items that differ only by a missing FQDN can collapse into one entry.
                fqdn = FallbackServerManager.getActiveFqdn();
            }
            String temp = BeaconIdFormatter.concat(number, "@", fqdn);
            if (!resultList.contains(temp)) {
                resultList.add(temp);
            }
        }
        return TextUtils.join(",", resultList);
    }


    /**
     * Joins group ids as "group:<id>" with commas. Returns null when the list is null or empty, or
     * when no id was kept.
     */
    public static String joinGroupIds(List<ContactItem> contactGroups) {
        if (contactGroups != null && !contactGroups.isEmpty()) {
            List<String> resultList = new ArrayList<>();
            for (ContactItem contactItem : contactGroups) {
                String groupId = contactItem.getGroupId() + "";
                if (StringUtil.isBlank(groupId)) {
                    Logger.w(Pair.create("STWRecipientUtil", "getGroupIdsWithSeparator"), "CONTACT", "Empty groupId");
                    continue;
                }
                // For example, groups 5 and 7 give "group:5,group:7".
                resultList.add("group:" + groupId);
            }
            return !resultList.isEmpty() ? TextUtils.join(",", resultList) : null;
        } else {
            Logger.d(Pair.create("STWRecipientUtil", "getGroupIdsWithSeparator"), "CONTACT", "<warning --> getGroupIdsWithSeparator : contactGroupList is empty");
            return null;
        }
    }

    /**
     * Format : "numberUser1 numberUser2 numberUser3 ..."
     *
     * @param listAllPhoneItems
     * @param phoneItemUser     : user to remove from recipients
     * @return the sorted numbers of the other phone items, separated by a space
     */
    public static String joinOtherNumbers(List<PhoneItem> listAllPhoneItems, PhoneItem phoneItemUser) {
        // Only a null list is handled here. An empty list also yields "" through the empty join.
        if (listAllPhoneItems == null) {
            return "";
        }
        TreeSet<String> arrayResult = new TreeSet<>();
        for (PhoneItem phone : listAllPhoneItems) {
            // Exclusion relies on PhoneItem.equals, not on comparing numbers.
            if (!phone.equals(phoneItemUser)) {
                arrayResult.add(phone.getInternationalNumber());
            }
        }
        return TextUtils.join(" ", arrayResult);
    }


    /**
     * Transforms the given phoneItems into a HashMap<String, HashMap<String, Object>>
     *
     * @param recipientsList the list of PhoneItems to process
     * @return a Map with key the String representation of phoneNumber and value an inner Map linking "FN" with the first name, "LN" with the last
     * name, "Alias" with the alias when it may be shown, as well as "IsGuest" with its boolean value; null if no subscriber was added
     */
    public static HashMap<String, HashMap<String, Object>> getSubscriberNames(Context applicationContext, List<PhoneItem> recipientsList) {
        // Stays null until the first subscriber is added, so callers get null when nothing
        // qualified.
        HashMap<String, HashMap<String, Object>> subscriberNames = null;
        if (recipientsList != null && !recipientsList.isEmpty()) {
            String number;
            String firstName;
            String lastName;
            boolean isGuest;
            ContactItem contactItem;
            for (PhoneItem subscriber : recipientsList) {
                number = subscriber.getInternationalNumber();
                // Entries without a number are skipped because the number is the key of the outer
                // map.
                if (StringUtil.isBlank(number)) {
                    continue;
                }

                contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(applicationContext, subscriber.getSystemContactId());
                // Subscribers with no stored contact are left out of the result instead of getting
                // empty names.
                if (contactItem == null) {
                    Logger.w(Pair.create("STWRecipientUtil", "getSubscriberNames"), "MY_BUSINESS", "contactItem is null from DB");
                    continue;
                }

                firstName = contactItem.getFirstName();
                lastName = contactItem.getLastName();
                String alias = contactItem.getAlias();
                isGuest = contactItem.isGuest();

                // put first name, last name and isGuest values in inner Map then put this Map in the outer Map with key the number
                HashMap<String, Object> value = new HashMap<>();
                value.put("FN", firstName);
                value.put("LN", lastName);

                if (!StringUtil.isBlank(alias)) {

                    // "isMobile" means the number is the logged-in account's user name, which is
                    // the own user.
                    boolean isMobile = Objects.equals(subscriber.getInternationalNumber(), account.AccountManager.INSTANCE.getUserName(SdkEnvironment.sdkState.context));
                    boolean canUserSetAlias = STWAccountSettings.getInstance().isUserAliasAllowed(SdkEnvironment.sdkState.context);
                    ContactNameFormat contactNameFormat = AccountManager.INSTANCE.getAliasStatus();
                    // This is the same rule as isSubscriberAliasVisible. The own user's alias is
                    // hidden only when user aliases are not allowed and the status is
                    // ALIAS_INACTIVE. Others' aliases are hidden whenever the status is
                    // ALIAS_INACTIVE.
                    if (!((isMobile && !canUserSetAlias && contactNameFormat == ContactNameFormat.ALIAS_INACTIVE) || (!isMobile && contactNameFormat == ContactNameFormat.ALIAS_INACTIVE))) {
                        value.put("Alias", alias);
                    }
                }

                value.put("IsGuest", isGuest);
                if (subscriberNames == null) {
                    subscriberNames = new HashMap<>();
                }
                // A repeated number overwrites the earlier entry, so the last one wins.
                subscriberNames.put(number, value);
            }
        }
        return subscriberNames;
    }

    /**
     * Alias displayed :
     * <p>
     * - for the own user, the alias is hidden when the alias is not allowed and the alias status is ALIAS_INACTIVE, otherwise it is shown
     * - for other subscribers, the alias is shown unless the alias status is ALIAS_INACTIVE
     */
    public static boolean isSubscriberAliasVisible(STWSubscriber subscriber) {
        // Both settings are read on every call, so changes apply without caching.
        boolean canUserSetAlias = STWAccountSettings.getInstance().isUserAliasAllowed(SdkEnvironment.sdkState.context);
        ContactNameFormat contactNameFormat = AccountManager.INSTANCE.getAliasStatus();
        if (subscriber.isMe(SdkEnvironment.sdkState.context) && !canUserSetAlias && contactNameFormat == ContactNameFormat.ALIAS_INACTIVE)
            return false;
        else return subscriber.isMe(SdkEnvironment.sdkState.context) || contactNameFormat != ContactNameFormat.ALIAS_INACTIVE;
    }

    /**
     * Matches on the international number string exactly. Null items in the list are skipped.
     */
    public static boolean isPhoneInList(String phoneNumber, ArrayList<PhoneItem> phoneItems) {
        boolean isExist = false;
        if (phoneItems == null || StringUtil.isBlank(phoneNumber)) {
            STWLoggerHelper.LOGGER.d(Pair.create("STWRecipientUtil", "isPhoneExistInPhoneList"), "CONTACT", "isPhoneExistInPhoneList : phoneList and/or phoneNumber is null ");
            return false;
        }
        for (PhoneItem phone : phoneItems) {
            if (phone != null && phoneNumber.equals(phone.getInternationalNumber())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    /**
     * Membership uses PhoneItem.equals through the collection's contains().
     */
    public static boolean containsPhoneItem(Collection<PhoneItem> listPhoneItems, PhoneItem phoneItem) {
        if (listPhoneItems == null || listPhoneItems.isEmpty()) {
            Logger.d(Pair.create("STWRecipientUtil", "isExistPhoneItemInListPhoneItems"), "CONTACT", "isExistPhoneItemInListPhoneItems : listPhoneItems is empty or null");
            return false;
        }
        return listPhoneItems.contains(phoneItem);
    }


    /**
     * Returns the regular admins of the thread without the given admin
     *
     * @param threadId  conversation id
     * @param adminToRemove number to deactivate admin mode if is currently assigned
     */
    public static String getRegularAdminsExcluding(String threadId, String adminToRemove) {
        // Returns the thread's regular admins, sorted and space-separated, without the given
        // number. Returns null for a blank id, an unknown thread, a thread with no admins, or when
        // no admin remains.
        if (StringUtil.isBlank(threadId)) {
            Logger.d(Pair.create("STWRecipientUtil", "removeRegularAdminFromThread"), "CONTACT", "conversationId : input is empty");
            return null;
        }

        ThreadItem thread = ThreadDataProvider.getInstance().getThreadById(threadId);

        if (thread != null && thread.getRegularAdmin() != null) {

            // With nothing to exclude, the stored value is returned as is, unsorted and untrimmed.
            if (StringUtil.isBlank(adminToRemove)) {
                return thread.getRegularAdmin();
            }

            TreeSet<String> arrayResult = null;
            // Admins are stored space-separated. For example "22 11" with "11" removed gives "22".
            String[] arrayIds = thread.getRegularAdmin().trim().split(" ");
            for (String id : arrayIds) {
                if (!adminToRemove.equals(id)) {
                    if (arrayResult == null) {
                        arrayResult = new TreeSet<>();
                    }
                    arrayResult.add(id);
                }
            }
            return arrayResult != null ? TextUtils.join(" ", arrayResult) : null;
        }
        return null;
    }

    /**
     * Removes every item with that number from the given list in place and returns the same list.
     * The list must therefore support removal through its iterator.
     */
    public static List<PhoneItem> removePhoneItemsByNumber(String toRemovePhone, List<PhoneItem> listPhoneItems) {
        if (listPhoneItems == null) {
            return listPhoneItems;
        }

        if (StringUtil.isBlank(toRemovePhone)) {
            return listPhoneItems;
        }

        Iterator<PhoneItem> iterator = listPhoneItems.iterator();
        while (iterator.hasNext()) {
            PhoneItem phoneItem = iterator.next();
            if (phoneItem != null && toRemovePhone.equals(phoneItem.getInternationalNumber())) {
                iterator.remove();
            }
        }
        return listPhoneItems;
    }


    /**
     * @param str STWThread recipients numbers/ids, separated by a space
     * @return true if str is numeric, false otherwise
     */
    public static boolean isNumericRecipientNumber(String str) {
        if (StringUtil.isBlank(str)) {
            Logger.d(Pair.create("STWRecipientUtil", "isNumericRecipientNumbers"), "CONTACT", "isNumericString : str is empty");
            return false;
        }
        // Spaces are ignored, so "12 34" is numeric. Any other character, such as "+" or a letter,
        // makes it non-numeric.
        return str.replace(" ", "").matches("[0-9]*");
    }


    /**
     * Check if all items of list are marked as push from push list
     *
     * @param pushedList List of PhoneItems
     * @return true if all items pushed and not empty, otherwise false
     */
    public static boolean isAllPushedFromServer(ArrayList<PhoneItem> pushedList) {
        // An empty or null list counts as not pushed.
        if (pushedList == null || pushedList.isEmpty()) {
            return false;
        }

        for (PhoneItem pushedItem : pushedList) {
            if (!pushedItem.isPushedFromServer()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as isAllPushedFromServer but always visits every item instead of
     * stopping at the first false.
     */
    public static boolean isAllPushedFromServerList(List<PhoneItem> pushedList) {
        if (pushedList == null || pushedList.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (PhoneItem pushedItem : pushedList) {
            if (result && pushedItem.isPushedFromServer()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
