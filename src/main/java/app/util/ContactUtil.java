/*
 * Static helpers that turn contact and group items into lookups, recipient lists and UI resources.
 * Group expansion splits a group item's stored string on spaces (group ids) or commas (phone
 * numbers) and resolves each token through the STWContactManager singleton, keeping only the
 * tokens that resolve. The recipient builders flatten a phone list and a group list into one
 * sequence, phones first, then groups. retrieveMobileContactInfo reads a device contact through
 * the ContentResolver. For each contact row it runs nested queries for the name, photo, phones and
 * emails, and returns what it finds in a map keyed by fixed strings.
 */
package app.util;

import com.dormeren.smartms.R;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.template.security.SecureUriUtil;

import logging.LogHelper;
import app.process.util.ProcessQueryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class is abstract and holds only static members, so it serves as a namespace for these
 * helpers.
 */
public abstract class ContactUtil {
    /**
     * The map from retrieveMobileContactInfo uses these keys. KEY_CONTACT_PICTURE holds a Bitmap
     * or null; every other key holds a String.
     */
    private static final String KEY_CONTACT_FIRST_NAME = "CONTACT_FIRST_NAME";

    private static final String KEY_CONTACT_LAST_NAME = "CONTACT_LAST_NAME";

    private static final String KEY_CONTACT_DISPLAY_NAME = "CONTACT_DISPLAY_NAME";

    private static final String KEY_CONTACT_PHONE_NUMBER = "CONTACT_PHONE_NUMBER";

    private static final String KEY_CONTACT_EMAIL = "CONTACT_EMAIL";

    private static final String KEY_CONTACT_PICTURE = "CONTACT_PICTURE";

    /**
     * Prefix for group entries in getRecipientIds; for example, group id 9 becomes "group:9".
     */
    private static final String GROUP_MCC_NOTIFICATION_RECIPIENT = "group:";

    private static final String TAG = "ContactUtil";

    /**
     * Resolves each space-separated id in the group item into a group ContactItem. The result is
     * null when the id string is null or empty. Because the list is only created on the first
     * resolved id, it is also null when the item is not a group or when no id resolves. Callers
     * must test for null, not for an empty list. For example, "3 7" where only 7 is known yields a
     * one-element list.
     */
    public static ArrayList<ContactItem> getGroupContacts(Context context, ContactItem groupContact) {
        String groupsIds = groupContact.getGroupIds();
        LogHelper.logValue("getGroupsIds = ", groupsIds, LOGGER, create(TAG, "getGroupsByGroupId"), "CONTACT");
        ArrayList<ContactItem> groups = null;
        if (groupsIds == null) {
            LOGGER.w(create(TAG, "getGroupsByGroupId"), "CONTACT", "getGroupsInGroup : contactIds is null");
            return null;
        }
        if (StringUtils.isEmpty(groupsIds)) {
            LOGGER.w(create(TAG, "getGroupsByGroupId"), "CONTACT", "getmGroupOfGroupsIds : groupIds is  null");
            return null;
        }

        if (!StringUtils.isEmpty(groupsIds) && groupContact.isGroup()) {
            LOGGER.w(create(TAG, "getGroupsByGroupId"), "CONTACT", "contactIds = " + groupsIds);
            // A split on a single space gives an empty token for each extra space, and that empty
            // token is passed to the lookup unchanged.
            String[] array = groupsIds.split(" ");
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    ContactItem grp = STWContactManager.getInstance().getContactByGroupId(context, array[i]);
                    if (grp != null) {
                        if (groups == null) groups = new ArrayList<>();
                        groups.add(grp);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Resolves each comma-separated number in the group item into a PhoneItem. The result is null
     * for a null or non-group item, for an empty number string, or when no number resolves,
     * because the list is created lazily.
     */
    public static ArrayList<PhoneItem> getGroupPhones(Context context, ContactItem groupContact) {
        ArrayList<PhoneItem> numbers = null;
        if (groupContact != null && groupContact.isGroup()) {
            if (StringUtils.isEmpty(groupContact.getGroupPhoneNumbers())) {
                LOGGER.w(create(TAG, "getPhoneNumbersInGroup"), "CONTACT", "getPhoneNumbersInGroup : phoneNumbers is  null");
                return null;
            }

            if (!StringUtils.isEmpty(groupContact.getGroupPhoneNumbers())) {
                // Tokens are not trimmed, so the string "a, b" sends " b", with its leading space,
                // to getPhoneByNumber.
                String[] phoneNumbers = groupContact.getGroupPhoneNumbers().split(",");
                if (phoneNumbers != null && phoneNumbers.length > 0) {
                    for (int i = 0; i < phoneNumbers.length; i++) {
                        PhoneItem grp = STWContactManager.getInstance().getPhoneByNumber(context, phoneNumbers[i]);
                        if (grp != null) {
                            if (numbers == null) numbers = new ArrayList<>();
                            numbers.add(grp);
                        }
                    }
                }
            }
        } else {
            LOGGER.w(create(TAG, "getPhoneNumbersInGroup"), "CONTACT", "getPhoneNumbersInGroup : groupContact is null or not group");
            return null;
        }
        return numbers;
    }

    /**
     * Builds the default contact icon: the theme's primary color for the background and the
     * default-picture color for the text. Each color comes from
     * ProcessQueryHelper.resolveThemeColor, which takes a color resource alongside the attribute.
     */
    public static DefaultContactIconResources getDefaultIconResources(Context context) {
        final int bgColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.colorPrimary, R.color.smartms_colorPrimary);
        final int tintColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.defaulPictureColor, R.color.smartms_textColorDefaultContactIcon);
        return new DefaultContactIconResources.Builder()
                .textColor(tintColor)
                .backgroundColor(bgColor)
                .botResourceId(R.drawable.ic_smartcop)
                .build();
    }

    /**
     * Returns true when the contact found for the user's own phone lists this group's id among its
     * space-separated contact ids. Any missing link gives false: no user phone, no matching
     * contact, or an empty id string. The match is exact string equality, so group id 5 matches
     * the token "5" but not "05".
     */
    @SuppressWarnings("all")
    public static boolean isUserGroupMember(Context context, ContactItem groupContact) {
        if (groupContact == null) {
            return false;
        }
        PhoneItem phoneItem = STWAccountSettings.getInstance().getUserPhone(context);
        if (phoneItem != null) {
            ContactItem cItem = STWContactManager.getInstance().getSingleContactByPhoneItem(context,
                    phoneItem);
            if (cItem != null) {
                final String contactIds = cItem.getContactIds();
                if (!StringUtils.isEmpty(contactIds)) {
                    final String groupId = String.valueOf(groupContact.getGroupId());
                    for (String contactId : TextUtils.split(contactIds, " ")) {
                        if (contactId.equals(groupId)) {
                            // contains
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for an item equal to contactItem by ContactItem.equals, and only among items of the
     * same kind: a group matches only a group, and a single contact matches only a single contact.
     * The raw list is cast to List<ContactItem>, so its elements are expected to be ContactItem
     * instances. Null arguments return false after a debug log.
     */
    public static boolean isContactInList(List contacts, ContactItem contactItem) {
        if (contacts != null && contactItem != null) {
            for (ContactItem itemTemp : (List<ContactItem>) contacts) {
                if (itemTemp.isGroup() && contactItem.isGroup() && itemTemp.equals(contactItem)) {
                    // for group
                    return true;
                } else if (!itemTemp.isGroup() && !contactItem.isGroup()
                        && itemTemp.equals(contactItem)) {
                    // for phone
                    return true;
                }
            }
        } else {
            LOGGER.d(create(TAG, "isContactExistInContactList"), "CONTACT", "isContactExistInContactList : one or two of the argments are null ");
            return false;
        }
        return false;
    }


    /**
     * Fills an array sized to both lists combined, with null lists counting as zero. Phones come
     * first as international numbers, then groups as the prefix plus the group id. For example,
     * two phones and group 9 give [num1, num2, "group:9"].
     */
    @SuppressWarnings("all")
    public static String[] getRecipientIds(List<PhoneItem> phoneItems, List<ContactItem> groupItems) {
        int i = 0;
        String[] recipientIds = new String[(phoneItems != null ? phoneItems.size() : 0) + (groupItems != null ? groupItems.size() : 0)];
        if (phoneItems != null) {
            for (PhoneItem mPhoneItem : phoneItems) {
                recipientIds[i] = mPhoneItem.getInternationalNumber();
                i++;
            }
        }
        if (groupItems != null) {
            for (ContactItem group : groupItems) {
                recipientIds[i] = GROUP_MCC_NOTIFICATION_RECIPIENT + group.getGroupId();
                i++;
            }
        }
        return recipientIds;
    }

    /**
     * Uses the same order as getRecipientIds but builds typed recipients: STWRecipientSingle from
     * a number and its fqdn, and STWRecipientGroup from a group id and name. The list is created
     * up front, so null inputs give an empty list rather than null.
     */
    @SuppressWarnings("all")
    public static ArrayList toRecipients(List<PhoneItem> phoneItems, List<ContactItem> groupItems) {
        ArrayList recipients = new ArrayList<>();
        if (phoneItems != null) {
            for (PhoneItem phone : phoneItems) {
                recipients.add(new STWRecipientSingle(phone.getInternationalNumber(), phone.getFqdn()));
            }
        }
        if (groupItems != null) {
            for (ContactItem group : groupItems) {
                recipients.add(new STWRecipientGroup(group.getGroupId(), group.getGroupName()));
            }
        }
        return recipients;
    }

    /**
     * The URI is first passed through SecureUriUtil.safeUri and then queried. For each row, the
     * method looks up the name data row, opens the photo stream, and, when the row reports phone
     * numbers, reads the phone and email rows. Keys are put only for the parts that are reached,
     * so callers must handle missing keys. A null or empty cursor yields an empty map.
     */
    public static HashMap retrieveMobileContactInfo(Context context, Uri uriContact) {
        HashMap hashMap = new HashMap();

        LogHelper.logValue("uriContact = ", uriContact, LOGGER, create(TAG, "retrieveMobileContactInfo"), "CONTACT");
        Uri safeUri = SecureUriUtil.safeUri(null, uriContact);
        LogHelper.logValue("safeUri = ", safeUri, LOGGER, create(TAG, "retrieveMobileContactInfo"), "CONTACT");

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(safeUri, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            // Declared outside the row loop, so if a later row's name row lacks the given-name
            // column, it keeps the previous row's value.
            String firstName = "";
            while (cursor.moveToNext()) {
                // ID du contact.
                String idContact = null;
                int columnIndexId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                if (columnIndexId >= 0) {
                    idContact = cursor.getString(columnIndexId);
                }

                // Holds the selection arguments for the two placeholders, in order: the contact
                // id, then the structured-name mime type. It is not a column projection.
                String[] projection = new String[]{idContact, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                Cursor cursorName = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI, //Le Uri de la recherche
                        null, // la columns (optionnel)
                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", // la clause where
                        projection, // Selection args
                        null // Sort list (optionnel)
                );
                if (cursorName != null && cursorName.moveToFirst()) {
                    int columIndexfirstName = cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                    if (columIndexfirstName >= 0) {
                        firstName = cursorName.getString(columIndexfirstName);
                    }
                    String mi = null;
                    int columIndexMi = cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
                    if (columIndexMi >= 0) {
                        mi = cursorName.getString(columIndexMi);
                    }
                    String lastName = null;
                    int columIndexLastName = cursorName.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                    if (columIndexLastName >= 0) {
                        lastName = cursorName.getString(columIndexLastName);
                    }
                    String displayName = null;
                    // The display name is read from the outer contacts cursor, not from the name
                    // data row.
                    int columIndexDisplayName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    if (columIndexDisplayName >= 0) {
                        displayName = cursor.getString(columIndexDisplayName);
                    }

                    if (!StringUtils.isEmpty(firstName)) {
                        hashMap.put(KEY_CONTACT_FIRST_NAME, firstName);
                    } else {
                        hashMap.put(KEY_CONTACT_FIRST_NAME, "");
                    }
                    // A middle name is prepended only when a last name exists. Middle "J" and
                    // family "Smith" give "J Smith"; a middle name without a last name is dropped.
                    if (!StringUtils.isEmpty(lastName)) {
                        if (!StringUtils.isEmpty(mi)) {
                            lastName = mi + " " + lastName;
                        }
                        hashMap.put(KEY_CONTACT_LAST_NAME, lastName);
                    } else {
                        hashMap.put(KEY_CONTACT_LAST_NAME, "");
                    }
                    if (!StringUtils.isEmpty(displayName)) {
                        hashMap.put(KEY_CONTACT_DISPLAY_NAME, displayName);
                    } else {
                        hashMap.put(KEY_CONTACT_DISPLAY_NAME, "");
                    }

                    // The name cursor is closed on both branches, whether or not a row was found.
                    cursorName.close();
                } else if (cursorName != null) {
                    cursorName.close();
                }

                Bitmap bitmap = null;
                try {
                    // Builds the contact URI from the row id to open its photo stream. A null
                    // stream means the contact has no photo and is stored as a null picture. Only
                    // IOException is caught here.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(idContact));
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                    if (inputStream != null) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        hashMap.put(KEY_CONTACT_PICTURE, bitmap);
                        inputStream.close();
                    } else {
                        hashMap.put(KEY_CONTACT_PICTURE, null);
                    }
                } catch (IOException e) {
                    LOGGER.e(create(TAG, "retrieveMobileContactInfo"), e, "CONTACT", e.getMessage());
                }


                // HAS_PHONE_NUMBER is read as a string and parsed. Emails are queried only inside
                // this branch, so a contact without phone numbers gets neither a phone key nor an
                // email key.
                if (Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor cursorPhones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{idContact}, null);
                    if (cursorPhones != null) {
                        while (cursorPhones.moveToNext()) {
                            String phone = cursorPhones.getString(cursorPhones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Each phone row overwrites the same key, so the map keeps only the
                            // last number the cursor returns. The email loop below behaves the
                            // same way.
                            hashMap.put(KEY_CONTACT_PHONE_NUMBER, phone);
                        }
                        cursorPhones.close();
                    } else {
                        hashMap.put(KEY_CONTACT_PHONE_NUMBER, "");
                    }

                    Cursor cursorEmails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{idContact}, null);
                    if (cursorEmails != null) {
                        while (cursorEmails.moveToNext()) {
                            String email = cursorEmails.getString(cursorEmails.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                            hashMap.put(KEY_CONTACT_EMAIL, email);
                        }
                        cursorEmails.close();
                    } else {
                        hashMap.put(KEY_CONTACT_EMAIL, "");
                    }
                }
            }
            // The main cursor is closed after all rows are processed, or in the else branch when
            // it returned no rows.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return hashMap;
    }
}
