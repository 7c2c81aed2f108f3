package util;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.List;

/** Checks on lists of phones. */
public final class PhoneUtil {

    private PhoneUtil() {
    }

    /** True when at least one of the phones holds a valid phone number. */
    public static boolean hasValidPhone(List<PhoneItem> phones) {
        if (phones == null) return false;
        for (PhoneItem phone : phones) {
            if (phone != null && phone.isValidPhoneNumber()) return true;
        }
        return false;
    }
}
