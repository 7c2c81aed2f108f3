/*
 * Counts contacts by their type and turns the two counts into a localized summary string.
 */
package app.contacts5;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;

import java.util.List;

import com.dormeren.smartms.ui.viewmodel.BaseViewModel;


public final class ContactsSummaryBuilder extends BaseViewModel {

    /**
     * Builds localized summary string showing internal and external contact counts.
     */
    public String buildSummary(Context context, List contacts) {
        int internalCount = 0;
        int externalCount = 0;
        // A type of 4 counts as external, and a null or any other type counts as internal.
        // Example: types 4, 1 and null give 1 external and 2 internal. Every element must be an
        // STWContact, or the cast throws.
        for (Object obj : contacts) {
            Integer type = ((STWContact) obj).getType();
            if (type != null && type.intValue() == 4) {
                externalCount++;
            } else {
                internalCount++;
            }
        }
        String result = "";
        // When both counts are non-zero, the two parts are joined as "external, internal".
        if (internalCount != 0 && externalCount != 0) {
            // plural resource for the external contact count
            String externalStr = context.getResources().getQuantityString(2131886080, externalCount, externalCount);
            // string resource for the internal contact count
            int i = 2132017441;
            result = externalStr + ", " + context.getString(i, String.valueOf(internalCount));
        }
        if (internalCount != 0 && externalCount == 0) {
            result = context.getString(2132017441, String.valueOf(internalCount));
        }
        // The plural string alone is returned only when there are no internal contacts but some
        // external ones. An empty list leaves both counts at 0 and returns the empty string.
        return (internalCount != 0 || externalCount == 0) ? result : context.getResources().getQuantityString(2131886080, externalCount, externalCount);
    }
}
