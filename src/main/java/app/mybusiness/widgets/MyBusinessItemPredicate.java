/*
 * One Predicate class in which mode selects the test and operand supplies its context. Modes 0 and
 * 1 take a Pair of contacts (first) and phone items (second) and report whether a value appears in
 * none of them. Mode 1 builds mode-2 instances, which compare a single contact's group id.
 */
package app.mybusiness.widgets;

import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView;

import java.util.List;
import java.util.function.Predicate;

public final class MyBusinessItemPredicate implements Predicate {
    public final int mode;
    public final Object operand;

    public MyBusinessItemPredicate(Object obj, int mode) {
        this.mode = mode;
        this.operand = obj;
    }

    @Override
    public final boolean test(Object obj) {
        boolean result = false;
        switch (mode) {
            case 0: {
                String str = (String) obj;
                Pair pair = (Pair) operand;
                int defaultValue = MyBusinessProcessItemView.DEFAULT_VALUE;
                // True when no phone item in pair.second has this international number; an empty
                // list gives true.
                return ((List) pair.second).stream().noneMatch(new PhoneNumberPredicate(str, 0));
            }
            case 1: {
                Long groupId = (Long) obj;
                Pair pair = (Pair) operand;
                int defaultValue = MyBusinessProcessItemView.DEFAULT_VALUE;
                // True when no contact in pair.first belongs to this group id, checked by a mode-2
                // predicate per contact.
                return ((List) pair.first).stream().noneMatch(new MyBusinessItemPredicate(groupId, 2));
            }
            default: {
                ContactItem contactItem = (ContactItem) obj;
                Long groupId = (Long) operand;
                int defaultValue = MyBusinessProcessItemView.DEFAULT_VALUE;
                // A null contact never matches; here the operand must be a non-null Long.
                if (contactItem != null && contactItem.getGroupId() == groupId.longValue()) {
                    result = true;
                }
                return result;
            }
        }
    }
}
