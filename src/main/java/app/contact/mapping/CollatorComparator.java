/*
 * Orders contacts, contact directories or VoIP channels by display name through the supplied
 * Collator, so sorting follows the Collator's locale-sensitive rules rather than raw character
 * codes. The index chosen at construction fixes which type both arguments are cast to, so passing
 * objects of another kind fails with ClassCastException.
 */
package app.contact.mapping;

import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact;
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator {
    public final Collator collator;
    public final int index;

    public CollatorComparator(Collator collator2, int index2) {
        this.index = index2;
        this.collator = collator2;
    }

    @Override
    public final int compare(Object a, Object b) {
        Collator collator;
        String a2;
        String b2;
        // Index 0 reads STWContact names and index 1 reads STWContactDirectory names. Index 2,
        // index 3 and any other value all compare channel display names, so index 7 behaves
        // exactly like index 2.
        switch (this.index) {
            case 0:
                collator = this.collator;
                a2 = ((STWContact) a).getDisplayName();
                b2 = ((STWContact) b).getDisplayName();
                break;
            case 1:
                collator = this.collator;
                a2 = ((STWContactDirectory) a).getDisplayName();
                b2 = ((STWContactDirectory) b).getDisplayName();
                break;
            case 2:
                collator = this.collator;
                a2 = ((STWVoipChannel) a).getChannelDisplayName();
                b2 = ((STWVoipChannel) b).getChannelDisplayName();
                break;
            case 3:
                String a3 = ((STWVoipChannel) a).getChannelDisplayName();
                String b3 = ((STWVoipChannel) b).getChannelDisplayName();
                return this.collator.compare((Object) a3, (Object) b3);
            default:
                String a4 = ((STWVoipChannel) a).getChannelDisplayName();
                String b4 = ((STWVoipChannel) b).getChannelDisplayName();
                return this.collator.compare((Object) a4, (Object) b4);
        }
        // Reached only from cases 0 to 2, each of which sets collator, a2 and b2 before breaking.
        return collator.compare((Object) a2, (Object) b2);
    }
}
