/*
 * Builds one comma-separated recipient label from four optional lists, appended in a fixed order:
 * contacts, phones, raw numbers, then groups. A section is preceded by ", " only when text already
 * exists, and the items inside a section are joined by ", ". When every list is null or empty, the
 * method logs a warning and returns null instead of an empty string.
 */
package app.util;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

public abstract class RecipientNameFormatter {
    public static String buildRecipientNames(Context context, List<ContactItem> contactItems, List<PhoneItem> phoneItems,
                                         List<String> numberItems, List<String> groups) {
        if ((contactItems == null || contactItems.isEmpty()) && (phoneItems == null || phoneItems.isEmpty())
                && (numberItems == null || numberItems.isEmpty()) && (groups == null || groups.isEmpty())) {
            STWLoggerHelper.LOGGER.w(Pair.create("ProcessUtil", "getMBRecipientNamesSeparatedByComma"), "CUSTOM_VIEW",
                    "Phone list and contact list are empty");
            return null;
        }

        StringBuilder nameString = new StringBuilder();

        // Each contact contributes its getGroupName() value, and no separator follows the last
        // index.
        if (contactItems != null && !contactItems.isEmpty()) {
            for (int i = 0 ; i < contactItems.size(); i++) {
                ContactItem thisContact = contactItems.get(i);
                nameString.append(thisContact.getGroupName());
                if (i != contactItems.size() - 1)
                    nameString.append(", ");
            }
        }

        if (phoneItems != null && !phoneItems.isEmpty()) {
            if (!StringUtils.isEmpty(nameString.toString()))
                nameString.append(", ");

            PhoneItem userPhone = STWAccountSettings.getInstance().getUserPhone(context);

            // The user's own phone is listed first
            if (phoneItems.contains(userPhone)) {
                // This moves the user's phone to index 0 by changing the caller's list, so the
                // list must be modifiable; an immutable list throws UnsupportedOperationException
                // here. Both contains and remove depend on PhoneItem.equals.
                phoneItems.remove(userPhone);
                phoneItems.add(0, userPhone);
            }

            for (int i = 0; i < phoneItems.size(); i++) {
                PhoneItem thisPhone = phoneItems.get(i);
                if (thisPhone != null) {
                    // A phone linked to a system contact shows "myself" when it is the user's own
                    // phone. Otherwise it shows the contact manager's display name, or the display
                    // number when that name is null. An unlinked phone always shows its display
                    // number.
                    if (!StringUtils.isEmpty(thisPhone.getSystemContactId())) {
                        if (thisPhone.equals(userPhone)) {
                            nameString.append(context.getString(R.string.myself));
                        } else {
                            String displayName = STWContactManager.getInstance().getDisplayName(context, thisPhone);
                            if (displayName == null)
                                displayName = thisPhone.getDisplayNumber();
                            nameString.append(displayName);
                        }
                    } else {
                        nameString.append(thisPhone.getDisplayNumber());
                    }

                    if (i != phoneItems.size() - 1)
                        nameString.append(", ");
                }
            }
        }

        if (numberItems != null && !numberItems.isEmpty()) {
            if (!StringUtils.isEmpty(nameString.toString()))
                nameString.append(", ");

            for (int i = 0; i < numberItems.size(); i++) {
                // Each raw number is converted to national format through PhoneNumberHelper before
                // it is appended.
                nameString.append(PhoneNumberHelper.toNationalFormat(context, numberItems.get(i)));
                if (i != numberItems.size() - 1)
                    nameString.append(", ");
            }
        }

        if (groups != null && !groups.isEmpty()) {
            if (!StringUtils.isEmpty(nameString.toString()))
                nameString.append(", ");

            for (int i = 0 ; i < groups.size(); i++) {
                // For example, contacts that yield "A" and groups ["x","y"], with no phones or
                // numbers, give "A, group:x, group:y".
                nameString.append("group:");
                nameString.append(groups.get(i));
                if (i != groups.size() - 1)
                    nameString.append(", ");
            }
        }

        return nameString.toString();
    }
}
