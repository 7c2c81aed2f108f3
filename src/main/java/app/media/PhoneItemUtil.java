/*
 * Static helpers that look up phone records and compare phone numbers. retrievePhoneItem uses the
 * PhoneDataProvider singleton to fetch or create the record for a number and may write extra
 * values back. The other methods only compare: against the account user name, against the items'
 * international numbers, or by item equality. Blank or missing input makes each boolean check
 * return false rather than throw.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import account.AccountManager;

public abstract class PhoneItemUtil {

    /**
     * Returns null only when the provider gives no item; otherwise the fetched item is returned
     * whether or not it was updated.
     */
    public static PhoneItem retrievePhoneItem(Context context, String phoneNumber, String type) {

        PhoneItem phoneItem = PhoneDataProvider.getInstance().getOrCreatePhone(context, phoneNumber, null, false, false);

        if (phoneItem == null) {
            Logger.w(Pair.create("PhoneItemUtil", "retrievePhoneItem"), "PHONE|PHONE_DB_OPERATION", "phoneItem null");
            return null;
        }

        ContentValues phoneValues = new ContentValues();

        // Records pushed from the server, and calls with type OUTSIDE_SMARTMS, are left untouched;
        // for any other type a flag value of 1 and the type are queued for writing.
        if (!"OUTSIDE_SMARTMS".equals(type) && !phoneItem.isPushedFromServer()) {
            phoneValues.put("", 1);
            phoneValues.put("", type);
        }

        // The provider update runs only when the branch above added values, so the unchanged case
        // makes no write.
        if (phoneValues.size() > 0) {
            PhoneDataProvider.getInstance().updatePhone(context, phoneItem, phoneValues);
        }

        return phoneItem;
    }

    /**
     * The number must equal the account user name exactly, with no trimming; a blank number or a
     * blank user name both count as different.
     */
    public static boolean isCurrentUserPhone(Context context, String number) {

        if (StringUtil.isBlank(number)) {
            Logger.d(Pair.create("PhoneItemUtil", ""), "PHONE", "phone number is different from the current user phone number.");
            return false;
        }

        String currentUserNumber = AccountManager.INSTANCE.getUserName(context);

        if (StringUtil.isBlank(currentUserNumber)) {
            Logger.d(Pair.create("PhoneItemUtil", ""), "PHONE", "phone number is different from the current user phone number.");
            return false;
        }

        if (currentUserNumber.equals(number)) {
            Logger.d(Pair.create("PhoneItemUtil", ""), "PHONE", "phone number is the same as the current user phone number.");
            return true;
        } else {
            Logger.d(Pair.create("PhoneItemUtil", ""), "PHONE", "phone number is different from the current user phone number.");
            return false;
        }
    }

    /**
     * Compares each item's international number after trimming both sides, so " 123 " matches
     * "123"; null entries are skipped and no other normalisation is done.
     */
    public static boolean isPhoneNumberInList(String phoneNumber, ArrayList<PhoneItem> phoneItemsList) {
        if (StringUtil.isBlank(phoneNumber)) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhoneItemUtil", "isPhoneNumberInPhonesList"), "CONTACT", "phoneNumber is null");
            return false;
        }
        if (phoneItemsList == null || phoneItemsList.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhoneItemUtil", "isPhoneNumberInPhonesList"), "CONTACT", "phoneItemsList is empty or null");
            return false;
        }

        for (PhoneItem itemItem : phoneItemsList) {
            if (itemItem != null && StringUtil.equalsTrimmed(itemItem.getInternationalNumber(), phoneNumber)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Relies on PhoneItem.equals; a null item never matches, so the result is false even when the
     * list holds nulls.
     */
    public static boolean containsPhoneItem(List<PhoneItem> phoneItemsList, PhoneItem item) {
        if (phoneItemsList == null || phoneItemsList.isEmpty()) {
            return false;
        }

        for (PhoneItem itemItem : phoneItemsList) {
            if (item != null && item.equals(itemItem)) {
                return true;
            }
        }

        return false;
    }
}
