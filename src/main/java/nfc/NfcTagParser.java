/*
 * Turns text read from an NFC tag, a JSON array of strings, into the phones and contact groups it
 * names. Entries starting with "#" are group names and all others are phone numbers. Both lists
 * are gathered first and only then looked up through STWContactManager, keeping matches in array
 * order. The result pairs phone items with group items.
 */
package nfc;

import app.util.StringUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class NfcTagParser {


    public static long delayMs;


    public static Pair<List<PhoneItem>, List<ContactItem>> parseDestinations(Context context, String text) {

        // Null or empty text returns null instead of a pair, so callers must check for null before
        // reading it.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        List<PhoneItem> phoneItems = null;
        List<ContactItem> groups = null;
        try {
            // A parse or lookup exception is logged at debug level and the results found before it
            // are still returned; text that is not a JSON array gives a pair of two nulls.
            JSONArray jsonTargetArray = new JSONArray(text);

            if (jsonTargetArray.length() > 0) {
                List<String> groupsNames = null;
                List<String> phonesNumbers = null;

                for (int i = 0; i < jsonTargetArray.length(); i++) {
                    String targetName = jsonTargetArray.getString(i);
                    // Empty entries are skipped.
                    if (!StringUtils.isEmpty(targetName)) {
                        if (targetName.startsWith("#")) {
                            // replace removes every "#", not just the leading one, so "#Team#A"
                            // becomes "TeamA".
                            targetName = targetName.replace("#", "");
                            if (groupsNames == null) {
                                groupsNames = new ArrayList<>();
                            }
                            groupsNames.add(targetName);
                        } else {
                            // Every "+" is removed, so "+33612345678" is looked up as
                            // "33612345678".
                            targetName = targetName.replace("+", "");
                            if (phonesNumbers == null) {
                                phonesNumbers = new ArrayList<>();
                            }
                            phonesNumbers.add(targetName);
                        }
                    }
                }

                if (groupsNames != null && !groupsNames.isEmpty()) {
                    for (String name : groupsNames) {
                        ContactItem group = STWContactManager.getInstance().getContactByGroupName(context, name);
                        // Names with no match are dropped silently; a list stays null when nothing
                        // matched, so either side of the pair can be null while the other is not.
                        if (group != null) {
                            if (groups == null) {
                                groups = new ArrayList<>();
                            }
                            groups.add(group);
                        }
                    }
                }
                if (phonesNumbers != null && !phonesNumbers.isEmpty()) {
                    for (String number : phonesNumbers) {
                        // An entry that was only "+" is empty after stripping and is skipped here.
                        if (!TextUtils.isEmpty(number)) {
                            PhoneItem phone = STWContactManager.getInstance().getPhoneByNumber(context, number);
                            if (phone != null) {
                                if (phoneItems == null) {
                                    phoneItems = new ArrayList<>();
                                }
                                phoneItems.add(phone);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.d(Pair.create("NFCManager", "parseNfcTagDestinations"), "APPLICATION|NFC_TAG", "Exception treating NFC : " + e.getMessage());
        }

        // A pair is returned even when both lists are null.
        return Pair.create(phoneItems, groups);
    }
}
