package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import java.util.ArrayList

object RecipientUtil {

    /**
     * check if the contact is found in given list of phone number
     *
     * @param systemContactId: the ID of the contact
     * @param phoneList: the array list of ContactMobile Number
     * @return true if the contact is found in phoneList
     */
    @JvmStatic
    fun isContactInPhoneList(systemContactId: String?, phoneList: ArrayList<PhoneItem?>?): Boolean {
        // An empty or null id returns false before scanning, so two missing ids never count as a
        // match.
        if (phoneList == null || StringUtils.isEmpty(systemContactId)) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isContactExistInPhoneList"), "CONTACT", "isContactExistInPhoneList : phoneList and/or systemContactId is null ")
            return false
        }
        var isContactInPhoneList = false
        for (phoneItem in phoneList) {
            // Null entries in the list are skipped rather than failing the lookup.
            if (null != phoneItem) {
                if (systemContactId == phoneItem.systemContactId) {
                    isContactInPhoneList = true
                    break
                }
            }
        }
        return isContactInPhoneList
    }

    /**
     * Retrieve a PhoneItem from a phone number
     *
     * @param context: the context
     * @param number: the phone number
     * @return the PhoneItem related to the phone number
     */
    @JvmStatic
    fun findPhoneItem(context: Context?, number: String): PhoneItem? {
        // Tries the number as given first; the stripped form is only tried when this lookup finds
        // nothing.
        var phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, number)
        if (phoneItem != null)
            return phoneItem
        else {
            if (StringUtils.isEmpty(number)) return null
            var phoneNumberRecipient = number
            // Only numeric numbers lose their '+' signs here; any other one is looked up again
            // unchanged.
            if (isNumericRecipient(number))
                phoneNumberRecipient = number.replace("+", "")

            phoneItem = STWContactManager.getInstance().getPhoneByNumber(context, phoneNumberRecipient)
            return phoneItem
        }
    }

    /**
     * check if a contact is found in a given list of contacts
     *
     * @param stwContact: the contact to find in the given list
     * @param stwContactList: the array list of contacts
     * @return true if the contact is found in the list
     */
    @JvmStatic
    fun isSameContact(stwContact: STWSingleContact, stwContactList: List<STWContact?>?): Boolean {
        if (stwContactList == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isContactExistInPhoneList"), "CONTACT", "isContactExistInPhoneList : STWContactList and/or stwContact is null ")
            return false
        }
        var isContactInPhoneList = false
        for (contact in stwContactList) {
            var isSingleContact = false
            // Groups are never matched; only single contacts are compared with isTheSameContact.
            val isGroup = contact is STWGroup
            if (contact is STWSingleContact){
                isSingleContact = isTheSameContact(contact, stwContact)
            }
            if (isSingleContact) {
                isContactInPhoneList = true
                break
            }
        }
        return isContactInPhoneList
    }

    /** The same contact: equal, or the same stored contact (same contact id). */
    private fun isTheSameContact(first: STWSingleContact, second: STWSingleContact): Boolean =
        first == second || (first.contactId != null && first.contactId == second.contactId)

    @JvmStatic
    fun isPhoneItemInList(listPhoneItems: Collection<PhoneItem?>?, phoneItem: PhoneItem?): Boolean {
        if (phoneItem == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isExistPhoneItemInListPhoneItems"), "CONTACT", "isExistPhoneItemInListPhoneItems : phoneItem is null")
            return false
        }
        // Membership uses PhoneItem equality via contains, so it depends on how PhoneItem defines
        // equals.
        return if (listPhoneItems == null || listPhoneItems.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isExistPhoneItemInListPhoneItems"), "CONTACT", "isExistPhoneItemInListPhoneItems : listPhoneItems is empty or null")
            false
        } else listPhoneItems.contains(phoneItem)
    }

    /**
     * Determines if the given number string is a numeric type or not
     * It checks after trimming '+' char from the string
     *
     * @param number: the number to check
     * @return boolean is the string numeric
     */
    @JvmStatic
    fun isNumericRecipient(number: String?): Boolean {
        if (StringUtils.isEmpty(number)) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isNumericRecipientNumbers"), "CONTACT", "isNumericString : str is empty")
            return false
        }
        // Both '+' and spaces are removed before the digit check, so "+33 6 12" counts as numeric.
        val tempNumber = number?.replace("+", "")
        val finalNumber = tempNumber?.replace(" ", "")
        // The pattern allows zero digits, so a string made only of '+' and spaces also counts as
        // numeric.
        val regex = "[0-9]*"
        return finalNumber?.matches(regex.toRegex()) ?: false
    }

    /**
     * check if the phone number is equal to my current account number
     *
     * @param context: context to use
     * @param phoneNumber number to verify
     * @return true if phone number belongs to current account
     */
    @JvmStatic
    fun isMe(context: Context?, phoneNumber: String?): Boolean {
        var isMe = false
        if (!StringUtils.isEmpty(phoneNumber)) {
            val accountPhoneNumber = STWAccountManager.getInstance().getAccountPhoneNumber(context!!)
            if (!StringUtils.isEmpty(accountPhoneNumber)) {
                // Both numbers lose every '+' before comparing, so "+336" and "336" are the same
                // account; spaces are kept.
                val modifiedAccountPhoneNumber = accountPhoneNumber!!.replace("+", "")
                val modifiedPhoneNumber = phoneNumber?.replace("+", "")
                if (modifiedAccountPhoneNumber == modifiedPhoneNumber) {
                    isMe = true
                    STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isMe"), "PHONE", "phone number is the same as the current user phone number.")
                    return isMe
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "isMe"), "PHONE", "phone number is different from the current user phone number.")
        return isMe
    }

    /**
     * extract group ID and recipient from the groupUser string received from server
     *
     * @param groupUser the groupUser string received from server
     * @return .first groupIds list : list containing the group ids
     * @return .second phoneNumbers list : list containing the phone numbers
     */
    @JvmStatic
    fun parseGroupIdAndRecipient(groupUser: String?): Pair<ArrayList<Long>?, ArrayList<String>?>? {
        if (StringUtils.isEmpty(groupUser)) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "parseGroupIdAndRecipientFromServer"), "MESSAGE", "parseGroupIdAndRecipientFromServer : groupUser is empty")
            return null
        }
        // Every bracket is removed, not only the outer ones, e.g. "[group:12,336]" becomes
        // "group:12,336".
        val trimmedGroupUser =
            groupUser?.replace("\\[".toRegex(), "")?.replace("\\]".toRegex(), "")
        if (StringUtils.isEmpty(trimmedGroupUser)) {
            STWLoggerHelper.LOGGER.d(Pair.create("RecipientUtil", "parseGroupIdAndRecipientFromServer"), "MESSAGE", "parseGroupIdAndRecipientFromServer : groupUser is empty")
            return null
        }
        // Trailing empty items after a final comma are dropped; empty items in the middle are kept
        // as phone numbers.
        val receivedRecipientArray = trimmedGroupUser?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        var groupIdsArray:ArrayList<Long>? = null
        var phoneNumbersArray:ArrayList<String>? = null
        if (receivedRecipientArray != null) {
            // Each lazily created list stays null when no item of its kind appears, so callers
            // must check both halves of the pair.
            for (receivedRecipient in receivedRecipientArray) { //recipient is group
                if (receivedRecipient.contains("group:")) {
                    // Keeps only digits and '-' from the item, e.g. "group:-12" gives -12; an item
                    // with no digits makes toLong throw.
                    val groupId = receivedRecipient.replace("[^\\d-]".toRegex(), "").toLong()
                    if (groupIdsArray == null) {
                        groupIdsArray = arrayListOf()
                    }
                    groupIdsArray.add(groupId)
                    //recipient is contact
                } else {
                    if (phoneNumbersArray == null) {
                        phoneNumbersArray = arrayListOf()
                    }
                    phoneNumbersArray.add(receivedRecipient)
                }
            }
        }
        return Pair.create(groupIdsArray, phoneNumbersArray)
    }

    /**
     * this method is used to retrieve contact and phone items from groupAddedUserPair which contain
     * group IDs and phone numbers
     *
     * @return Pair first: the ContactItem of each found group
     * @return second: the PhoneItem of each recipient phone number,
     * Note: if there is no PhoneItem for a specific phone number, the second list contains a null
     * phone item for it, so it has one entry per phone number
     */
    @JvmStatic
    fun retrieveGroupContactAndRecipient(context: Context?, groupAddedUserPair: Pair<out List<Long>?, out List<String>?>?): Pair<ArrayList<ContactItem?>?, ArrayList<PhoneItem?>?>? {
        if (groupAddedUserPair == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientUtil", "retrieveGroupContactAndRecipient"), "CONTACT", "groupAddedUserPair argument is null")
            return null
        }
        var contactsList: ArrayList<ContactItem?>? = null
        var phoneNumbersList: ArrayList<PhoneItem?>? = null
        val recipientPhoneNumbers = retrievePhoneNumbers(groupAddedUserPair.second)
        if (recipientPhoneNumbers != null) {
            for (phoneNumber in recipientPhoneNumbers) {
                val recipientPhoneItem = findPhoneItem(context, phoneNumber)
                if (phoneNumbersList == null) {
                    phoneNumbersList = arrayListOf()
                }
                // A null PhoneItem is added too, so this list has one entry per phone number in
                // the same order.
                phoneNumbersList.add(recipientPhoneItem)
            }
        }

        groupAddedUserPair.first?.let { groupIds ->
            for (groupId in groupIds) {
                val contact = STWContactManager
                    .getInstance()
                    .getContactByGroupId(context, groupId.toString())
                // Groups with no matching contact are left out, so contactsList can be shorter
                // than the id list.
                if (contact != null) {
                    if (contactsList == null)
                        contactsList = arrayListOf()

                    contactsList!!.add(contact)
                }
            }
        }

        return Pair.create<ArrayList<ContactItem?>?, ArrayList<PhoneItem?>?>(contactsList, phoneNumbersList)
    }

    /**
     * this method is used to retrieve the phone numbers from a given recipient contact's Fdqn list
     * Note: we use the fdqn coming from server that has the phoneNumber@domain format
     *
     * @param recipientFqdnList the phoneNumber fdqn list that has the phoneNumber@domain format
     * @return the phone numbers retrieved from the fdqn list
     */
    @JvmStatic
    fun retrievePhoneNumbers(recipientFqdnList: List<String>?): ArrayList<String>? {
        if (recipientFqdnList == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("RecipientUtil", "retrievePhoneNumberFromRecipientWithFQDNList"), "CONTACT", "retrievePhoneNumberFromRecipientWithFQDNList : recipientFqdnList is null")
            return null
        }
        var phoneNumbers: ArrayList<String>? = null
        for (fdqn in recipientFqdnList) {
            // Keeps the text before the first '@', e.g. "336@domain" gives "336"; an item with no
            // '@' is kept whole.
            val phoneNumber = fdqn.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            if (phoneNumbers == null) phoneNumbers = arrayListOf()
            phoneNumbers.add(phoneNumber)
        }
        return phoneNumbers
    }
}
