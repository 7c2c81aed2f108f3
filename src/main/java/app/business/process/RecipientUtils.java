/*
 * Turns a set of recipient models into a string array for addressing. Group recipients become
 * "group:" followed by their group id, single recipients become their international number, and
 * elements of any other type are skipped.
 */
package app.business.process;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class RecipientUtils {
    public static final String[] toRecipientArray(HashSet hashSet) {
        ArrayList arrayList = new ArrayList();
        // A null set gives an empty array, not null.
        if (hashSet != null) {
            Iterator<RecipientModel> it = hashSet.iterator();
            while (it.hasNext()) {
                RecipientModel next = it.next();
                if (next instanceof MyBusinessGroupRecipient) {
                    StringBuilder sb = new StringBuilder();
                    // A group with id 42 yields "group:42".
                    sb.append("group:");
                    sb.append(((MyBusinessGroupRecipient) next).getGroupId());
                    arrayList.add(sb.toString());
                } else if (next instanceof MyBusinessSingleRecipient) {
                    arrayList.add(((MyBusinessSingleRecipient) next).getInternationalNumber());
                }
            }
        }
        // Array order follows the set's iteration order, which HashSet does not define.
        return (String[]) arrayList.toArray(new String[0]);
    }
}
