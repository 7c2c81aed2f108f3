/*
 * Predicate that matches a PhoneItem's international number against a stored string. Mode 0 treats
 * a null item as no match and compares with Objects.equals, so two nulls count as equal. Any other
 * mode calls equals on the stored string directly, which needs a non-null string and a non-null
 * item.
 */
package app.mybusiness.widgets;

import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

import java.util.Objects;
import java.util.function.Predicate;

public final class PhoneNumberPredicate implements Predicate {
    public final int mode;
    public final String number;

    public PhoneNumberPredicate(String str, int i) {
        this.mode = i;
        this.number = str;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        int i = this.mode;
        String str = this.number;
        PhoneItem phoneItem = (PhoneItem) obj;
        switch (i) {
            case 0:
                int defaultValue = MyBusinessProcessItemView.DEFAULT_VALUE;
                return phoneItem != null && Objects.equals(phoneItem.getInternationalNumber(), str);
            default:
                return str.equals(phoneItem.getInternationalNumber());
        }
    }
}
